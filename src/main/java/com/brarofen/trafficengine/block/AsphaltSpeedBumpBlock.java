/*
 * Defines a low, colourable asphalt speed bump that can hold water and links with neighbouring
 * bumps laid along the same line. Placement takes the player's facing, then checks the two side
 * neighbours to set the start and end link flags. Neighbour updates refresh whichever flag's side
 * changed, and a wrench turns the bump a quarter turn and rechecks both sides. One precomputed
 * stepped ramp shape per horizontal facing serves as both outline and collision.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.ColorableBlock;
import com.brarofen.trafficengine.registry.ModItemTags;
import com.brarofen.trafficengine.util.ColorValue;
import com.brarofen.trafficengine.util.PortingInteractions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class AsphaltSpeedBumpBlock extends ColorableBlock implements SimpleWaterloggedBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * Set when the neighbour on the start side, counter-clockwise from FACING, is a bump on the
     * same axis; END covers the opposite side.
     */
    public static final BooleanProperty START = BooleanProperty.create("connected_start");
    public static final BooleanProperty END = BooleanProperty.create("connected_end");
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /**
     * Indexed by the facing's 2D data value and built once at class load by createShapes.
     */
    private static final VoxelShape[] SHAPES = createShapes();

    public AsphaltSpeedBumpBlock() {
        super(Properties.of()
                .mapColor(MapColor.COLOR_GRAY)
                .strength(1.5f)
                .sound(SoundType.STONE)
                .requiresCorrectToolForDrops()
                .noOcclusion());
        // The default faces north, unlinked and dry; placement overwrites the facing, the water
        // flag and both links.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(START, false)
                .setValue(END, false)
                .setValue(WATERLOGGED, false));
    }

    /**
     * The start side is a quarter turn counter-clockwise from the facing, so a north-facing bump
     * starts on its west side and ends on its east side.
     */
    public Direction startDirection(BlockState state) {
        return state.getValue(FACING).getCounterClockWise();
    }

    /**
     * Only the axis is compared, so a neighbour facing the opposite way still links, while one
     * turned crosswise does not.
     */
    private boolean connects(BlockState neighbour, BlockState state) {
        return neighbour.is(this)
                && neighbour.getValue(FACING).getAxis() == state.getValue(FACING).getAxis();
    }

    /**
     * Recomputes both link flags from the current neighbours; needed after placement and after a
     * wrench turn, where the start side itself has moved.
     */
    private BlockState connections(BlockState state, LevelAccessor level, BlockPos pos) {
        Direction start = startDirection(state);
        return state
                .setValue(START, connects(level.getBlockState(pos.relative(start)), state))
                .setValue(END, connects(level.getBlockState(pos.relative(start.getOpposite())), state));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Waterlogs only when the clicked space holds a water source, since flowing water has a
        // different fluid type.
        BlockState state = defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection())
                .setValue(WATERLOGGED, context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER);
        return connections(state, context.getLevel(), context.getClickedPos());
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // A waterlogged bump schedules a water tick on each neighbour update so the held water
        // keeps spreading as the surroundings change.
        if (state.getValue(WATERLOGGED))
            level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        Direction start = startDirection(state);
        // Only the start and end sides affect the links; updates from above, below, front or back
        // return the state unchanged.
        if (direction == start)
            return state.setValue(START, connects(neighbour, state));
        if (direction == start.getOpposite())
            return state.setValue(END, connects(neighbour, state));
        return state;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The link flags do not change the shape; only the facing picks the entry.
        return SHAPES[state.getValue(FACING).get2DDataValue()];
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.getValue(FACING).get2DDataValue()];
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    /**
     * Acts only when the hand holds a wrench: the server turns the bump clockwise and relinks it,
     * while the client just returns success.
     */
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!player.getItemInHand(hand).is(ModItemTags.WRENCHES))
            return InteractionResult.PASS;
        if (!level.isClientSide)
            level.setBlockAndUpdate(pos, connections(rotate(state, Rotation.CLOCKWISE_90), level, pos));
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Item clicks go through use, and its result is passed to PortingInteractions.forItem for
        // the item-interaction form.
        return PortingInteractions.forItem(use(state, level, pos, player, hand, hit));
    }

    @Override
    public InteractionResult onSetColor(UseOnContext context) {
        // The client stops here with CONSUME, leaving the colour change to the parent's handling
        // on the server.
        if (context.getLevel().isClientSide)
            return InteractionResult.CONSUME;
        return super.onSetColor(context);
    }

    @Override
    public ColorValue getDefaultColor() {
        return ColorValue.WHITE;
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        Direction facing = state.getValue(FACING);
        Direction mirrored = mirror.mirror(facing);
        Direction start = startDirection(state);
        Direction newStart = mirrored.getCounterClockWise();
        // START and END swap when mirroring carries the old start side somewhere other than the
        // new facing's start side. For example, a north-facing bump under a mirror that flips
        // north and south faces south, whose start side is east, but its old west start stays
        // west, so the flags swap.
        boolean swap = mirror.mirror(start) != newStart;
        return state.setValue(FACING, mirrored)
                .setValue(START, swap ? state.getValue(END) : state.getValue(START))
                .setValue(END, swap ? state.getValue(START) : state.getValue(END));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, START, END, WATERLOGGED);
    }

    public static VoxelShape destructionShape(BlockState state) {
        // A slightly inset box 2.6 pixels high along the facing's axis, separate from the stepped
        // outline.
        return state.getValue(FACING).getAxis() == Direction.Axis.Z
                ? Block.box(0.0D, 0.0D, 0.2D, 16.0D, 2.6D, 15.8D)
                : Block.box(0.2D, 0.0D, 0.0D, 15.8D, 2.6D, 16.0D);
    }

    private static VoxelShape[] createShapes() {
        VoxelShape[] shapes = new VoxelShape[4];
        double height = 2.605;
        // A 22.5-degree slope over a 2.6-pixel rise gives 2.6 / tan(pi/8), about 6.28, so toe plus
        // ramp length is 6.5 and the toe sits about 0.22 pixels in from each edge.
        double rampLength = 2.6 / Math.tan(Math.PI / 8.0D);
        double toe = 6.5D - rampLength;
        // Three full-width slabs stand in for the ramp, topping out at a quarter, five eighths and
        // all of the 2.605 height, each upper slab inset on both sides by the same fraction of the
        // ramp length.
        VoxelShape north = Shapes.or(
                Block.box(0.0D, 0.0D, toe, 16.0D, height * 0.25D, 16.0D - toe),
                Block.box(0.0D, height * 0.25D, toe + rampLength * 0.25D, 16.0D, height * 0.625D, 16.0D - toe - rampLength * 0.25D),
                Block.box(0.0D, height * 0.625D, toe + rampLength * 0.625D, 16.0D, height, 16.0D - toe - rampLength * 0.625D));
        VoxelShape current = north.optimize();
        // Stepping north, east, south, west turns clockwise each time; each shape is stored at its
        // direction's 2D data value before being turned again, and the turn after west is
        // discarded.
        for (Direction direction : new Direction[]{Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            shapes[direction.get2DDataValue()] = current;
            // Turn the shape a quarter turn for the next direction
            VoxelShape rotated = Shapes.empty();
            for (AABB box : current.toAabbs())
                rotated = Shapes.or(rotated, Shapes.box(1.0D - box.maxZ, box.minY, box.minX, 1.0D - box.minZ, box.maxY, box.maxX));
            current = rotated.optimize();
        }
        return shapes;
    }
}

/*
 * Defines a lit, waterloggable chevron panel mounted on a central stem that can face any of eight
 * directions. Placement splits the player's yaw into 45-degree sectors to choose a facing and a
 * straight or diagonal form. Straight panels link sideways with matching panels, and every panel
 * extends its stem when a post-like block above accepts it. Neighbour updates keep these links
 * current, and withSingle does the same when SINGLE changes. Outline shapes are built once into
 * lookup tables indexed by size, upper link and facing, and a wrench click opens a settings screen
 * on the client.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.DiagonalVoxelShapes;
import com.brarofen.trafficengine.block.data.ITrafficPostLike;
import com.brarofen.trafficengine.client.ClientWrapper;
import com.brarofen.trafficengine.registry.ModItemTags;
import com.brarofen.trafficengine.util.PortingInteractions;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class ChevronPanelBlock extends HorizontalDirectionalBlock implements SimpleWaterloggedBlock, ITrafficPostLike {
    /**
     * Set when the block above is post-like and accepts a connection from below; it extends the
     * stem to the full block height.
     */
    public static final BooleanProperty UPPER_CONNECTION = BooleanProperty.create("upper_connection");
    /**
     * Turns the panel head 45 degrees clockwise and stops sideways links.
     */
    public static final BooleanProperty DIAGONAL = BooleanProperty.create("diagonal");
    public static final BooleanProperty ARROW_RIGHT = BooleanProperty.create("arrow_right");
    public static final BooleanProperty RED_WHITE = BooleanProperty.create("red_white");
    /**
     * Selects the smaller panel shape and keeps LEFT and RIGHT off.
     */
    public static final BooleanProperty SINGLE = BooleanProperty.create("single");
    /**
     * LEFT and RIGHT mark links to matching panels on the clockwise and counter-clockwise sides.
     */
    public static final BooleanProperty LEFT = BooleanProperty.create("left_connection");
    public static final BooleanProperty RIGHT = BooleanProperty.create("right_connection");
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        // A unit codec carries no fields and always decodes to this block instance.
        return MapCodec.unit(this);
    }

    /**
     * Both tables are indexed [size][upper][facing]: size 1 for a SINGLE panel, upper 1 when
     * UPPER_CONNECTION is set, and facing by its 2D data value.
     */
    private static final VoxelShape[][][] DIAGONAL_SHAPES = new VoxelShape[2][2][4];
    private static final VoxelShape[][][] SHAPES = new VoxelShape[2][2][4];

    static {
        for (int size = 0; size < 2; size++) {
            for (int upper = 0; upper < 2; upper++) {
                // A full panel spans 0 to 16 wide and 4 to 12 high; a single panel shrinks to 2 to
                // 14 in both directions.
                double min = size == 1 ? 2.0D : 0.0D;
                double max = 16.0D - min;
                double bottom = size == 1 ? 2.0D : 4.0D;
                double top = 16.0D - bottom;
                VoxelShape panel = box(min, bottom, 4.875D, max, top, 6.0D);
                // Arms and clamps sit at low and high; a full panel gives low 4.75, high 9.75 and
                // a stem stopping at 10.6, or at 16 when upper is 1.
                double low = bottom + 0.75D;
                double high = top - 2.25D;
                double stop = high + 0.85D;
                VoxelShape arms = Shapes.or(
                        box(7.4D, low + 0.1D, 6.0D, 8.6D, low + 0.75D, 7.3D),
                        box(7.4D, high + 0.1D, 6.0D, 8.6D, high + 0.75D, 7.3D));
                VoxelShape head = Shapes.or(panel, arms);
                VoxelShape stem = box(7.0D, 0.0D, 7.0D, 9.0D, upper == 1 ? 16.0D : stop, 9.0D);
                VoxelShape clamps = Shapes.or(
                        box(6.72D, low, 6.72D, 9.28D, low + 0.85D, 9.28D),
                        box(6.72D, high, 6.72D, 9.28D, high + 0.85D, 9.28D));
                VoxelShape straight = Shapes.or(head, stem, clamps).optimize();
                // Only the head turns for the diagonal form; the stem and clamps stay
                // axis-aligned.
                VoxelShape diagonal = Shapes.or(
                        DiagonalVoxelShapes.rotateClockwise45(head),
                        stem,
                        clamps).optimize();
                // Every horizontal facing gets its own rotated copy, so getShape is a plain array
                // lookup.
                for (Direction facing : Direction.Plane.HORIZONTAL) {
                    SHAPES[size][upper][facing.get2DDataValue()] = RailingGeometry.rotate(straight, facing);
                    DIAGONAL_SHAPES[size][upper][facing.get2DDataValue()] = RailingGeometry.rotate(diagonal, facing);
                }
            }
        }
    }

    public ChevronPanelBlock() {
        super(Properties.of()
                .mapColor(MapColor.METAL)
                .strength(1.5f)
                .sound(SoundType.METAL)
                .noOcclusion()
                .lightLevel(state -> 7));
        // Each state emits light level 7 from the properties above; the default sets ARROW_RIGHT
        // and RED_WHITE and leaves every link off.
        registerDefaultState(defaultBlockState()
                .setValue(UPPER_CONNECTION, false)
                .setValue(DIAGONAL, false)
                .setValue(FACING, Direction.NORTH)
                .setValue(ARROW_RIGHT, true)
                .setValue(RED_WHITE, true)
                .setValue(SINGLE, false)
                .setValue(LEFT, false)
                .setValue(RIGHT, false)
                .setValue(WATERLOGGED, false));
    }

    /**
     * A neighbour links only if it is a chevron panel facing the same way and is neither single
     * nor diagonal.
     */
    public static boolean connects(BlockState neighbor, Direction facing) {
        return neighbor.getBlock() instanceof ChevronPanelBlock
                && neighbor.getValue(FACING) == facing
                && !neighbor.getValue(SINGLE)
                && !neighbor.getValue(DIAGONAL);
    }

    /**
     * Returns the state unchanged when SINGLE already matches. Diagonal panels never link
     * sideways, so their side flags are cleared; otherwise turning SINGLE on clears both links and
     * turning it off rechecks the neighbours at pos.
     */
    public static BlockState withSingle(BlockState state, boolean single, BlockGetter level, BlockPos pos) {
        if (state.getValue(SINGLE) == single)
            return state;
        if (state.getValue(DIAGONAL))
            return state.setValue(SINGLE, single).setValue(LEFT, false).setValue(RIGHT, false);
        Direction facing = state.getValue(FACING);
        return state.setValue(SINGLE, single)
                .setValue(LEFT, !single && connects(level.getBlockState(pos.relative(facing.getClockWise())), facing))
                .setValue(RIGHT, !single && connects(level.getBlockState(pos.relative(facing.getCounterClockWise())), facing));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The exact yaw lets diagonals be chosen; without a player the horizontal direction's yaw
        // is a multiple of 90, which always lands in an even, straight sector.
        float rotation = context.getPlayer() == null ? context.getHorizontalDirection().toYRot() : context.getPlayer().getYRot();
        // Eight 45-degree sectors: even ones are straight, odd ones diagonal
        int sector = Math.floorMod((int) Math.floor((rotation + 22.5F) / 45.0F), 8);
        // Yaw 45 gives floor(67.5 / 45) = 1, a diagonal north panel; yaw -90 gives floor(-1.5) =
        // -2, which floorMod turns into sector 6, a straight west panel.
        Direction facing = switch (sector / 2) {
            case 0 -> Direction.NORTH;
            case 1 -> Direction.EAST;
            case 2 -> Direction.SOUTH;
            default -> Direction.WEST;
        };
        boolean diagonal = (sector & 1) != 0;
        BlockPos pos = context.getClickedPos();
        // The upper link and water flag are set for both forms, but side links only for straight
        // panels.
        return defaultBlockState()
                .setValue(UPPER_CONNECTION, connectsAbove(context.getLevel().getBlockState(pos.above())))
                .setValue(DIAGONAL, diagonal)
                .setValue(FACING, facing)
                .setValue(LEFT, !diagonal && connects(context.getLevel().getBlockState(pos.relative(facing.getClockWise())), facing))
                .setValue(RIGHT, !diagonal && connects(context.getLevel().getBlockState(pos.relative(facing.getCounterClockWise())), facing))
                .setValue(WATERLOGGED, context.getLevel().getFluidState(pos).getType() == Fluids.WATER);
    }

    private static boolean connectsAbove(BlockState above) {
        return above.getBlock() instanceof ITrafficPostLike post && post.canConnect(above, Direction.DOWN);
    }

    @Override
    public BlockState updateShape(BlockState state, Direction side, BlockState neighbor, LevelAccessor level,
            BlockPos pos, BlockPos neighborPos) {
        if (state.getValue(WATERLOGGED))
            level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        // The upper link is refreshed before the diagonal check so diagonal panels still follow
        // posts above.
        if (side == Direction.UP)
            state = state.setValue(UPPER_CONNECTION, connectsAbove(neighbor));
        if (state.getValue(DIAGONAL))
            return state.setValue(LEFT, false).setValue(RIGHT, false);
        Direction facing = state.getValue(FACING);
        // As in placement, LEFT watches the clockwise side and RIGHT the counter-clockwise side,
        // and a SINGLE panel keeps both off.
        if (side == facing.getClockWise())
            return state.setValue(LEFT, !state.getValue(SINGLE) && connects(neighbor, facing));
        if (side == facing.getCounterClockWise())
            return state.setValue(RIGHT, !state.getValue(SINGLE) && connects(neighbor, facing));
        return state;
    }

    @Override
    public VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // An empty occlusion shape keeps the panel from hiding the faces of neighbouring blocks.
        return Shapes.empty();
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Same indexing as the static tables: the DIAGONAL flag picks the table, then SINGLE,
        // UPPER_CONNECTION and facing.
        return (state.getValue(DIAGONAL) ? DIAGONAL_SHAPES : SHAPES)[state.getValue(SINGLE) ? 1 : 0]
                [state.getValue(UPPER_CONNECTION) ? 1 : 0][state.getValue(FACING).get2DDataValue()];
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(UPPER_CONNECTION, DIAGONAL, FACING, ARROW_RIGHT, RED_WHITE, SINGLE, LEFT, RIGHT, WATERLOGGED);
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        if (mirror == Mirror.NONE)
            return state;
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)))
                .setValue(ARROW_RIGHT, !state.getValue(ARROW_RIGHT))
                .setValue(LEFT, state.getValue(RIGHT))
                .setValue(RIGHT, state.getValue(LEFT))
                .setValue(FACING, state.getValue(DIAGONAL)
                        ? mirror.mirror(state.getValue(FACING)).getCounterClockWise()
                        : mirror.mirror(state.getValue(FACING)));
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        return PortingInteractions.forItem(use(state, level, pos, player, hand, hit));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Empty-hand clicks are routed through use with the main hand, which passes unless that
        // hand holds a wrench.
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!player.getItemInHand(hand).is(ModItemTags.WRENCHES))
            return InteractionResult.PASS;
        // Only the client opens the settings screen; the server changes nothing, and both sides
        // report success.
        if (level.isClientSide)
            ClientWrapper.showChevronPanelSettings(level, pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public boolean canAttach(BlockState state, BlockPos pos, Direction side) {
        // Only the top and bottom accept attachments from post-like blocks.
        return side.getAxis().isVertical();
    }

    @Override
    public boolean isPathfindable(BlockState state, PathComputationType type) {
        // Pathfinding never treats the panel as passable, for any computation type.
        return false;
    }
}

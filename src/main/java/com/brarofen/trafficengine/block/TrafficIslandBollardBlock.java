/*
 * A waterloggable bollard block that faces one of four horizontal directions and stores a
 * keep-right flag and a lit flag in its state. Placement sets LIT from the level's day time. From
 * then on, a server-side tick scheduled every 100 ticks checks the time again and writes LIT only
 * when it changes; the state's light level of 8 follows that flag. Holding a wrench-tagged item
 * cycles KEEP_RIGHT, or rotates the bollard a quarter turn while sneaking. The outline is one of
 * four precomputed shapes, picked by facing.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.registry.ModItemTags;
import com.brarofen.trafficengine.util.PortingInteractions;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class TrafficIslandBollardBlock extends HorizontalDirectionalBlock implements SimpleWaterloggedBlock {
    /**
     * Cycled by a wrench use and inverted by any real mirror, so it is the only state that records
     * which side traffic passes on.
     */
    public static final BooleanProperty KEEP_RIGHT = BooleanProperty.create("keep_right");
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /**
     * Coordinates are in pixels (0 to 16 per block). All four shapes share the base plate. East
     * and west swap the post's x and z extents, and the thin top plate sits at mirrored offsets
     * (4.4 to 5.6 against 10.4 to 11.6, which sum to 16) on the side given by facing.
     */
    private static final VoxelShape NORTH = Shapes.or(Block.box(3.2, 0, 3.2, 12.8, 0.8, 12.8),
            Block.box(4.8, 0.8, 5.52, 11.2, 10.4, 10.48), Block.box(4, 5.6, 4.4, 12, 12.8, 5.6));
    private static final VoxelShape SOUTH = Shapes.or(Block.box(3.2, 0, 3.2, 12.8, 0.8, 12.8),
            Block.box(4.8, 0.8, 5.52, 11.2, 10.4, 10.48), Block.box(4, 5.6, 10.4, 12, 12.8, 11.6));
    private static final VoxelShape EAST = Shapes.or(Block.box(3.2, 0, 3.2, 12.8, 0.8, 12.8),
            Block.box(5.52, 0.8, 4.8, 10.48, 10.4, 11.2), Block.box(10.4, 5.6, 4, 11.6, 12.8, 12));
    private static final VoxelShape WEST = Shapes.or(Block.box(3.2, 0, 3.2, 12.8, 0.8, 12.8),
            Block.box(5.52, 0.8, 4.8, 10.48, 10.4, 11.2), Block.box(4.4, 5.6, 4, 5.6, 12.8, 12));

    public TrafficIslandBollardBlock() {
        // Light level is derived per state: 8 when LIT is true, otherwise 0. noOcclusion is needed
        // because the shape covers only part of the block.
        super(BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_YELLOW)
                .strength(1.5f)
                .sound(SoundType.METAL)
                .requiresCorrectToolForDrops()
                .noOcclusion()
                .lightLevel(state -> state.getValue(LIT) ? 8 : 0));
        // KEEP_RIGHT true survives placement because getStateForPlacement overrides only FACING,
        // LIT and WATERLOGGED.
        registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(KEEP_RIGHT, true)
                .setValue(LIT, false)
                .setValue(WATERLOGGED, false));
    }

    // Lit from dusk (tick 12000) until shortly before dawn (tick 23000) of each day.
    public static boolean shouldIlluminate(long dayTime) {
        // floorMod keeps the result in 0..23999 even for negative input. For example 36500 maps to
        // 12500 and is lit, while 47000 maps to 23000 and is not, because the upper bound is
        // exclusive.
        long timeOfDay = Math.floorMod(dayTime, 24000L);
        return timeOfDay >= 12000L && timeOfDay < 23000L;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing is the opposite of the placer's horizontal direction, so the bollard faces the
        // player. Only source water has type Fluids.WATER, so placing into flowing water leaves
        // the block dry.
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(LIT, shouldIlluminate(context.getLevel().getDayTime()))
                .setValue(WATERLOGGED, context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // The check on oldState keeps one tick chain per bollard. State changes within this block,
        // such as the LIT write in tick, do not start a second chain.
        if (!level.isClientSide && !oldState.is(this))
            level.scheduleTick(pos, this, 100);
    }

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Writing only on a mismatch avoids a block update every 100 ticks. The unconditional
        // reschedule keeps the loop alive, so the light can lag the clock by up to 100 ticks.
        boolean shouldIlluminate = shouldIlluminate(level.getDayTime());
        if (state.getValue(LIT) != shouldIlluminate)
            level.setBlockAndUpdate(pos, state.setValue(LIT, shouldIlluminate));
        level.scheduleTick(pos, this, 100);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Delegates to use and converts its InteractionResult with PortingInteractions.forItem.
        return PortingInteractions.forItem(use(state, level, pos, player, hand, hitResult));
    }

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // PASS lets any other item use its own interaction on the block.
        if (!player.getItemInHand(hand).is(ModItemTags.WRENCHES))
            return InteractionResult.PASS;
        if (!level.isClientSide) {
            // Only the server writes the new state. Sneaking goes through rotate, which changes
            // FACING alone, so KEEP_RIGHT is kept. sidedSuccess returns SUCCESS on the client and
            // CONSUME on the server.
            BlockState toggled = player.isShiftKeyDown()
                    ? rotate(state, Rotation.CLOCKWISE_90)
                    : state.cycle(KEEP_RIGHT);
            level.setBlockAndUpdate(pos, toggled);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // FACING holds only horizontal values, so default is reached only by NORTH.
        return switch (state.getValue(FACING)) {
            case EAST -> EAST;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            default -> NORTH;
        };
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighbourState,
            LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // While waterlogged, any neighbour change schedules a water tick so the contained water
        // can flow out. The state itself is returned unchanged.
        if (state.getValue(WATERLOGGED))
            level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        return state;
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        // A waterlogged bollard reports still source water.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        // The block has no configurable fields, so the codec always yields this same instance.
        return MapCodec.unit(this);
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // Any mirror other than NONE inverts KEEP_RIGHT as well as facing, because a mirrored
        // keep-right bollard points traffic to the left.
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)))
                .setValue(KEEP_RIGHT, mirror == Mirror.NONE ? state.getValue(KEEP_RIGHT) : !state.getValue(KEEP_RIGHT));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Every property used in setValue above must be registered here, or setting it would fail.
        builder.add(FACING, KEEP_RIGHT, LIT, WATERLOGGED);
    }
}

/*
 * Stone block whose height grows in 2-pixel steps with a LAYERS count of 1 to 8, and which can
 * hold source water. Placement reads the block already at the clicked position: if it is this
 * block, the count rises by one, and canBeReplaced lets the same item target a stack that is not
 * yet full. Every shape query reads the same SHAPES table by layer count, so outline, collision
 * and support always agree. Placing and removing report old and new states to
 * RailingGeometry.supportChanged.
 */
package com.brarofen.trafficengine.block;

import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Thin height wedge: stacking up to eight levels climbs to a full block.
 */
public class SidewalkSlopeBlock extends Block implements SimpleWaterloggedBlock {
    public static final IntegerProperty LAYERS = BlockStateProperties.LAYERS;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /**
     * Indexed directly by LAYERS, so slot 0 stays null; LAYERS is limited to 1–8, so it is never
     * read.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[9];

    static {
        for (int i = 1; i <= 8; i++) {
            // Layer i is i*2 of 16 pixels tall: for example, 3 layers give 6 pixels, and 8 layers
            // give 16, a full cube.
            SHAPES[i] = Block.box(0, 0, 0, 16, i * 2, 16);
        }
    }

    public SidewalkSlopeBlock() {
        super(BlockBehaviour.Properties.of()
                .mapColor(MapColor.STONE)
                .strength(1.5f)
                .sound(SoundType.STONE)
                .requiresCorrectToolForDrops());
        // Every property set on the default state must also be registered in createBlockStateDefinition below.
        registerDefaultState(stateDefinition.any().setValue(LAYERS, 1).setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LAYERS, WATERLOGGED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        // Adding to an existing stack of 5 gives 6, and a stack of 8 stays at 8 through Math.min.
        // Any other block at the position yields a fresh single layer.
        int layers = state.is(this) ? Math.min(8, state.getValue(LAYERS) + 1) : 1;
        // Flowing water has a separate fluid type, so only a water source waterlogs the new state.
        boolean water = context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER;
        return defaultBlockState().setValue(LAYERS, layers).setValue(WATERLOGGED, water);
    }

    public boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        // Refuses when the stack is full or when the held item does not place this same block, so
        // other blocks cannot overwrite a partial stack.
        if (state.getValue(LAYERS) >= 8 || !(context.getItemInHand().getItem() instanceof BlockItem item)
                || item.getBlock() != this) {
            return false;
        }
        // When replacingClickedOnBlock holds, the stack only grows if the clicked face is
        // Direction.UP.
        return !context.replacingClickedOnBlock() || context.getClickedFace() == Direction.UP;
    }

    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.getValue(LAYERS)];
    }

    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.getValue(LAYERS)];
    }

    public VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        return SHAPES[state.getValue(LAYERS)];
    }

    /**
     * Light is blocked according to the layered shape rather than as a full cube, so low stacks
     * block less light.
     */
    public boolean useShapeForLightOcclusion(BlockState state) {
        return true;
    }

    public boolean isPathfindable(BlockState state, PathComputationType type) {
        // This holds only for PathComputationType.LAND and only up to 4 layers, i.e. shapes no taller
        // than 8 pixels.
        return type == PathComputationType.LAND && state.getValue(LAYERS) < 5;
    }

    @Override
    public BlockState updateShape(
            BlockState state,
            Direction direction,
            BlockState neighbour,
            LevelAccessor level,
            BlockPos pos,
            BlockPos neighbourPos
    ) {
        // Scheduling a water tick lets the held water react to the neighbour change, as placed
        // water would.
        if (state.getValue(WATERLOGGED)) {
            level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        return super.updateShape(state, direction, neighbour, level, pos, neighbourPos);
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        // A waterlogged state reports a still, non-falling water source.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        RailingGeometry.supportChanged(level, pos, oldState, state);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The check skips a change to another state of this block, such as an added layer, because
        // onPlace already reports that change.
        super.onRemove(state, level, pos, newState, movedByPiston);
        if (!newState.is(this)) RailingGeometry.supportChanged(level, pos, state, newState);
    }
}

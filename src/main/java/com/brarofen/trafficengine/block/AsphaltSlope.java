/*
 * Bare asphalt from one to eight layers, with shape, support shape and light occlusion following
 * the layer count. Using its own item on a slope adds a layer. It can hold water. On placement,
 * and on real removal, it tells RailingGeometry that the support at its position changed. The
 * package-level helpers shape, scheduleWater and fluid are reused by PaintedAsphaltSlope, so bare
 * and painted slopes share height and water handling.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.RoadType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Layered bare asphalt: each layer is 2 pixels, eight make a full block. Its own item on the top
 * face adds a layer.
 */
public class AsphaltSlope extends AsphaltBlock implements SimpleWaterloggedBlock {
    public static final IntegerProperty LAYERS = BlockStateProperties.LAYERS;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /**
     * Indexed directly by LAYERS, which runs from 1 to 8. Slot 0 is never filled and never read.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[9];

    static {
        // Each layer adds 2 pixels. For example, 3 layers give a box 6 pixels tall, and 8 layers
        // give the full 16.
        for (int i = 1; i <= 8; i++) SHAPES[i] = Block.box(0, 0, 0, 16, i * 2, 16);
    }

    public AsphaltSlope(RoadType roadType) {
        super(roadType);
        // A freshly placed slope is one dry layer.
        registerDefaultState(stateDefinition.any().setValue(LAYERS, 1).setValue(WATERLOGGED, false));
    }

    /**
     * The shape of a slope with the given layers; the painted slopes share it.
     */
    static VoxelShape shape(BlockState state) {
        return SHAPES[state.getValue(LAYERS)];
    }

    /**
     * A water tick is scheduled for a waterlogged slope; the painted slopes share it.
     */
    static void scheduleWater(BlockState state, LevelAccessor level, BlockPos pos) {
        // The water tick is scheduled only while waterlogged, so the held water reacts to
        // neighbour changes the way vanilla waterlogged blocks do.
        if (state.getValue(WATERLOGGED)) level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
    }

    static FluidState fluid(BlockState state) {
        // A waterlogged slope reports a still water source; otherwise it reports empty fluid.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : Fluids.EMPTY.defaultFluidState();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LAYERS, WATERLOGGED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The existing state at the clicked spot decides the layer count. For example, using the
        // item on a 5-layer slope gives 6.
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        // Placing into an existing slope adds a layer; anywhere else starts with one.
        int layers = state.is(this) ? Math.min(8, state.getValue(LAYERS) + 1) : 1;
        // Only a water source counts, since flowing water has a different fluid type. When a layer
        // is added to a waterlogged slope, that slope itself reports a water source, so the water
        // is kept.
        boolean water = context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER;
        return defaultBlockState().setValue(LAYERS, layers).setValue(WATERLOGGED, water);
    }

    @Override
    public boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        // Replacement is allowed only on a slope below 8 layers, and only when the held item
        // places this very block. Any other item, or a full slope, places beside it instead.
        if (state.getValue(LAYERS) >= 8 || !(context.getItemInHand().getItem() instanceof BlockItem item)
                || item.getBlock() != this) {
            return false;
        }
        // A click on this slope adds a layer only through its top face. When the placement
        // position was reached from another block, any face is allowed.
        return !context.replacingClickedOnBlock() || context.getClickedFace() == Direction.UP;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state);
    }

    @Override
    public VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        return shape(state);
    }

    @Override
    public boolean useShapeForLightOcclusion(BlockState state) {
        // Light is blocked by the partial shape, so a low slope does not darken neighbours like a
        // full block.
        return true;
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level,
            BlockPos pos, BlockPos neighbourPos) {
        // Water is scheduled before the usual update, so a waterlogged slope keeps its water
        // flowing after any neighbour change.
        scheduleWater(state, level, pos);
        return super.updateShape(state, direction, neighbour, level, pos, neighbourPos);
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        return fluid(state);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Called for every placement, including a layer added to an existing slope. Both old and
        // new states are passed, so railings can follow the new height.
        RailingGeometry.supportChanged(level, pos, oldState, state);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        // A change to another state of this same block is skipped, because onPlace of the new
        // state already reports it. Only real removal, or replacement by another block, is
        // reported here.
        if (!newState.is(this)) RailingGeometry.supportChanged(level, pos, state, newState);
    }
}

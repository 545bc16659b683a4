/*
 * The painted form of AsphaltSlope: a RoadBlock that reuses AsphaltSlope's LAYERS and WATERLOGGED
 * property objects and its shape, water-tick and fluid helpers. A painted slope of n layers
 * therefore has the same height, support and water as a bare one. It has no placement or
 * layer-adding code of its own. Like the bare slope, it reports support changes to RailingGeometry
 * when placed and when really removed.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.RoadBlock;
import com.brarofen.trafficengine.block.data.RoadType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A painted layered slope; the "<type>_slope_pattern_<n>" blocks. It has no item: the brush makes
 * it from an AsphaltSlope and keeps its layers and water.
 */
public class PaintedAsphaltSlope extends RoadBlock implements SimpleWaterloggedBlock {
    /**
     * The same property objects as the bare slope's, so layers and water can be copied between
     * bare and painted states directly.
     */
    public static final IntegerProperty LAYERS = AsphaltSlope.LAYERS;
    public static final BooleanProperty WATERLOGGED = AsphaltSlope.WATERLOGGED;

    public PaintedAsphaltSlope(RoadType roadType) {
        super(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F).requiresCorrectToolForDrops(), roadType);
        // The defaults, one layer and dry, match AsphaltSlope.
        registerDefaultState(defaultBlockState().setValue(LAYERS, 1).setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // RoadBlock's properties are kept. ConnectedRoadSlopeBlock builds on this method and adds
        // STYLE on top.
        super.createBlockStateDefinition(builder);
        builder.add(LAYERS, WATERLOGGED);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Height follows LAYERS through the shared table: 2 pixels per layer.
        return AsphaltSlope.shape(state);
    }

    @Override
    public VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        return AsphaltSlope.shape(state);
    }

    @Override
    public boolean useShapeForLightOcclusion(BlockState state) {
        // Light is blocked by the partial shape, not a full cube.
        return true;
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level,
            BlockPos pos, BlockPos neighbourPos) {
        // Water is scheduled first, as on the bare slope, so a waterlogged painted slope keeps its
        // water active.
        AsphaltSlope.scheduleWater(state, level, pos);
        return super.updateShape(state, direction, neighbour, level, pos, neighbourPos);
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        return AsphaltSlope.fluid(state);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Also runs when a bare slope is swapped for this one, with the bare state as the old
        // state, so railings see the change.
        RailingGeometry.supportChanged(level, pos, oldState, state);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        // Changes to another state of this same block are skipped, since onPlace of the new state
        // reports them. Only real removal or replacement is reported here.
        if (!newState.is(this)) RailingGeometry.supportChanged(level, pos, state, newState);
    }
}

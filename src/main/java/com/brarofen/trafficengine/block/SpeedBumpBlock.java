/*
 * Low bump that faces one of the four horizontal directions, taken from the placer's facing when
 * it is put down. The facing only selects between two fixed shapes by axis: north and south share
 * SHAPE_NS, east and west share SHAPE_EW. The codec serialises no fields and always decodes to
 * this same instance.
 */
package com.brarofen.trafficengine.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class SpeedBumpBlock extends HorizontalDirectionalBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    // Low bump built from three stacked slabs, each narrower than the one below.
    private static final double HEIGHT = 1.4497474683058327;

    /**
     * Spans the full width along x while narrowing in z around the block centre: z runs 4–12 for
     * the bottom slab, 4.875–11.125 for the middle and 6.1875–9.8125 for the top. Each slab starts
     * at the height where the one below it ends.
     */
    private static final VoxelShape SHAPE_NS = Shapes.or(
            Block.box(0.0, 0.0, 4.0, 16.0, 0.36243686707645817, 12.0),
            Block.box(0.0, 0.36243686707645817, 4.875, 16.0, 0.9060921676911454, 11.125),
            Block.box(0.0, 0.9060921676911454, 6.1875, 16.0, 1.4497474683058327, 9.8125)
    );

    /**
     * The same three slabs as SHAPE_NS with x and z swapped.
     */
    private static final VoxelShape SHAPE_EW = Shapes.or(
            Block.box(4.0, 0.0, 0.0, 12.0, 0.36243686707645817, 16.0),
            Block.box(4.875, 0.36243686707645817, 0.0, 11.125, 0.9060921676911454, 16.0),
            Block.box(6.1875, 0.9060921676911454, 0.0, 9.8125, 1.4497474683058327, 16.0)
    );

    public SpeedBumpBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
        // FACING must also be registered in createBlockStateDefinition below.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    public VoxelShape getShape(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        Direction dir = pState.getValue(FACING);
        // A facing on axis Direction.Axis.Z gets SHAPE_NS and every other facing
        // gets SHAPE_EW, so outline and collision always match.
        return dir.getAxis() == Direction.Axis.Z ? SHAPE_NS : SHAPE_EW;
    }

    /**
     * This must keep the same axis test as getShape, or the collision box would no longer match
     * the outline.
     */
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction dir = state.getValue(FACING);
        return dir.getAxis() == Direction.Axis.Z ? SHAPE_NS : SHAPE_EW;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext pContext) {
        // A placer facing north gets SHAPE_NS, whose ridge runs east–west, so the bump lies across
        // the placer's line of travel.
        return this.defaultBlockState().setValue(FACING, pContext.getHorizontalDirection());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> pBuilder) {
        pBuilder.add(FACING);
    }

    /**
     * The unit codec stores none of the constructor's properties.
     */
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return MapCodec.unit(this);
    }
}

/*
 * Defines a roadside fence block that builds on TrafficConeBlock's state and placement and adds a
 * horizontal FACING property. A static block builds one outline and one taller collision shape,
 * rotates each with RailingGeometry for every horizontal facing, and caches them. Shape queries
 * then only look up the cached shape by the facing's index. Placement, rotation and mirroring set
 * or remap FACING.
 */
package com.brarofen.trafficengine.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Portable roadside fence, waterloggable and oriented toward the placing player. */
public class RoadBarrierFenceBlock extends TrafficConeBlock {
    /** Horizontal direction the fence faces. */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    // Two base feet, one at each end of the fence.
    private static final VoxelShape FEET = Shapes.or(
            Block.box(0.0, 0.0, 3.3, 2.55, 1.24, 12.7),
            Block.box(13.45, 0.0, 3.3, 16.0, 1.24, 12.7));
    /**
     * Indexed by Direction.get2DDataValue(), which is 0 to 3 for the horizontal directions, so
     * four slots cover every FACING value.
     */
    private static final VoxelShape[] OUTLINES = new VoxelShape[4];
    private static final VoxelShape[] COLLISIONS = new VoxelShape[4];

    static {
        // The outline is the feet, posts up to 15.75 pixels and two rails at 5 to 8.68 and 11.62
        // to 15.30; optimize() merges the boxes into one shape.
        VoxelShape outline = Shapes.or(FEET, posts(15.75),
                Block.box(1.18, 5.0, 6.82, 14.82, 8.68, 9.18),
                Block.box(1.18, 11.62, 6.82, 14.82, 15.30, 9.18)).optimize();
        // Collision reaches 1.5 blocks high, above the visible outline.
        VoxelShape collision = Shapes.or(FEET, posts(24.0),
                Block.box(0.0, 5.0, 6.82, 16.0, 24.0, 9.18)).optimize();
        // Fills every array slot once at class load, before any shape query reads them.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            OUTLINES[facing.get2DDataValue()] = RailingGeometry.rotate(outline, facing);
            COLLISIONS[facing.get2DDataValue()] = RailingGeometry.rotate(collision, facing);
        }
    }

    /**
     * The posts start at 1.18, below the feet's 1.24 top, so posts and feet overlap. top is in
     * pixels, so 24.0 gives 1.5 blocks.
     */
    private static VoxelShape posts(double top) {
        return Shapes.or(
                Block.box(0.0, 1.18, 6.58, 1.42, top, 9.42),
                Block.box(14.58, 1.18, 6.58, 16.0, top, 9.42));
    }

    public RoadBarrierFenceBlock() {
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(WATERLOGGED, false));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return OUTLINES[state.getValue(FACING).get2DDataValue()];
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return COLLISIONS[state.getValue(FACING).get2DDataValue()];
    }

    @Override
    public boolean skipRendering(BlockState state, BlockState neighbor, Direction side) {
        // Hides side faces across the fence's axis when the neighbour is this block on the same
        // axis. For a north-facing fence, the east and west faces are skipped beside a north- or
        // south-facing fence.
        Direction.Axis axis = state.getValue(FACING).getAxis();
        if (side.getAxis().isHorizontal() && side.getAxis() != axis && neighbor.is(this)
                && neighbor.getValue(FACING).getAxis() == axis) {
            return true;
        }
        return super.skipRendering(state, neighbor, side);
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // Turns the mirror into a rotation for the current facing and reuses rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Added after super's properties so the inherited WATERLOGGED property stays in the state
        // definition.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Uses the opposite of the player's direction, so a player looking north places a
        // south-facing fence.
        return super.getStateForPlacement(context)
                .setValue(FACING, context.getHorizontalDirection().getOpposite());
    }
}

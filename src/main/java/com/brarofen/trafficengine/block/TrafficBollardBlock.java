/*
 * Gives the traffic cone's block behaviour a bollard's shapes: a base plate, a collar and a thin
 * post for the outline, with a separate collision box.
 */
package com.brarofen.trafficengine.block;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;

public class TrafficBollardBlock extends TrafficConeBlock {
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(4.0, 0.0, 4.0, 12.0, 1.0, 12.0),
            Block.box(6.0, 1.0, 6.0, 10.0, 2.0, 10.0),
            Block.box(6.7, 2.0, 6.7, 9.3, 16.0, 9.3));
    /**
     * Collision is a 4-pixel square column 24 pixels high, taller than the 16-pixel post and as
     * wide as the collar, so the wider base plate has no collision outside it.
     */
    private static final VoxelShape COLLISION = Block.box(6.0, 0.0, 6.0, 10.0, 24.0, 10.0);

    @Override
    public VoxelShape getShape(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        return SHAPE;
    }

    @Override
    public VoxelShape getCollisionShape(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        return COLLISION;
    }
}

/*
 * Gives the traffic cone's block behaviour a barrel's shapes: a detailed outline and a separate,
 * taller collision box.
 */
package com.brarofen.trafficengine.block;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;

public class TrafficBarrelBlock extends TrafficConeBlock {
    /**
     * Outline: a thin base plate, the body up to 13.85 pixels, and a small box on top.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(3.0, 0.0, 3.0, 13.0, 1.12, 13.0),
            barrelBody(1.12, 13.85), Block.box(5.7, 13.85, 7.57, 10.3, 15.83, 8.43))
            .optimize();

    /**
     * Collision runs the body from the ground to 24 pixels, a fence's height, so entities cannot
     * jump over it.
     */
    private static final VoxelShape COLLISION = barrelBody(0.0, 24.0);

    private static VoxelShape barrelBody(double minY, double maxY) {
        // Overlapping boxes, wide in x, square, and wide in z, approximate a round cross-section.
        return Shapes.or(
                Block.box(3.9, minY, 6.1, 12.1, maxY, 9.9),
                Block.box(4.35, minY, 4.35, 11.65, maxY, 11.65),
                Block.box(6.1, minY, 3.9, 9.9, maxY, 12.1)).optimize();
    }

    @Override
    public VoxelShape getShape(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        return SHAPE;
    }

    @Override
    public VoxelShape getCollisionShape(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        return COLLISION;
    }
}

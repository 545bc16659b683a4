/*
 * Gives a small, quickly broken orange block one fixed cone-shaped outline, whatever its state.
 */
package com.brarofen.trafficengine.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The traffic cone, and the base of the other waterloggable roadside equipment. */
public class TrafficConeBlock extends WaterloggableBlock {
    /** A square foot and a cone narrowing in three steps. */
    private static final VoxelShape SHAPE = Shapes.or(
            box(2.0, 0.0, 2.0, 14.0, 1.0, 14.0),
            box(4.5, 1.0, 4.5, 11.5, 6.0, 11.5),
            box(5.5, 6.0, 5.5, 10.5, 11.0, 10.5),
            box(6.5, 11.0, 6.5, 9.5, 15.0, 9.5)).optimize();

    /**
     * Strength 0.5 makes it break almost at once, and noOcclusion stops it hiding the faces of
     * blocks next to it.
     */
    public TrafficConeBlock() {
        super(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(0.5F)
                .sound(SoundType.BAMBOO).noOcclusion());
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same shape serves every state, waterlogged or not: a foot 12 pixels square, with the
        // tip ending one pixel below the block top.
        return SHAPE;
    }
}

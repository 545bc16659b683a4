package com.brarofen.trafficengine.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A low kerb that separates a bike lane; it may also stand diagonally. */
public class BikeLaneSeparatorBlock extends Block {
    public static final BooleanProperty DIAGONAL = BooleanProperty.create("diagonal");
    private static final VoxelShape STRAIGHT = box(5, 0, 0, 11, 3, 16);

    public BikeLaneSeparatorBlock(Properties properties) {
        super(properties);
    }

    /** Break particles always use the straight kerb, also for a diagonal one. */
    public static VoxelShape destructionShape(BlockState state) {
        return STRAIGHT;
    }
}

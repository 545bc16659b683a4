package com.brarofen.trafficengine.block.entity;

import com.brarofen.trafficengine.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds no data; it exists so that its block gets a server ticker.
 */
public class EmptyBlockEntity extends BlockEntity {
    public EmptyBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.EMPTY_BLOCK_ENTITY.get(), pos, state);
    }
}

package com.brarofen.trafficengine.block.entity;

import com.brarofen.trafficengine.registry.ModBlockEntities;
import com.brarofen.trafficengine.util.SignTextureLimits;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the designs of a traffic sign's faces as encoded PNG textures (the back one only on
 * double-sided signs). A design arrives with the placed item's block-entity data; one that fails
 * the size and header checks is dropped.
 */
public class TrafficSignBlockEntity extends SyncedBlockEntity {
    public static final int TEXTURE_SIZE = 32;

    private byte[] texture = new byte[0];
    private byte[] backTexture = new byte[0];

    public TrafficSignBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TRAFFIC_SIGN_BLOCK_ENTITY.get(), pos, state);
    }

    private static byte[] checked(byte[] png) {
        return SignTextureLimits.validPng(png, TEXTURE_SIZE, TEXTURE_SIZE) ? png : new byte[0];
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        texture = checked(tag.getByteArray("texture"));
        backTexture = checked(tag.getByteArray("back_texture"));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        tag.putByteArray("texture", texture);
        tag.putByteArray("back_texture", backTexture);
    }
}

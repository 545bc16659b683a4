package com.brarofen.trafficengine.block.entity;

import com.brarofen.trafficengine.data.TrafficSignClientTexture;
import com.brarofen.trafficengine.registry.ModBlockEntities;
import com.brarofen.trafficengine.util.SignTextureLimits;

import java.util.Arrays;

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
    private static final int TEXTURE_SIZE = 32;

    private byte[] texture = new byte[0];
    private byte[] backTexture = new byte[0];
    /** Made on the client from the PNGs when first drawn; released when a design changes or the sign goes. */
    private TrafficSignClientTexture clientTexture;
    private TrafficSignClientTexture backClientTexture;

    public TrafficSignBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TRAFFIC_SIGN_BLOCK_ENTITY.get(), pos, state);
    }

    private static byte[] checked(byte[] png) {
        return SignTextureLimits.validPng(png, TEXTURE_SIZE, TEXTURE_SIZE) ? png : new byte[0];
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        byte[] front = checked(tag.getByteArray("texture"));
        byte[] back = checked(tag.getByteArray("back_texture"));
        if (!Arrays.equals(front, texture) || !Arrays.equals(back, backTexture)) disposeClientTextures();
        texture = front;
        backTexture = back;
    }

    public TrafficSignClientTexture getClientTexture() {
        if (clientTexture == null) clientTexture = new TrafficSignClientTexture(texture);
        return clientTexture;
    }

    public TrafficSignClientTexture getBackClientTexture() {
        if (backClientTexture == null) backClientTexture = new TrafficSignClientTexture(backTexture);
        return backClientTexture;
    }

    private void disposeClientTextures() {
        if (clientTexture != null) clientTexture.dispose();
        if (backClientTexture != null) backClientTexture.dispose();
        clientTexture = backClientTexture = null;
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        disposeClientTextures();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        tag.putByteArray("texture", texture);
        tag.putByteArray("back_texture", backTexture);
    }
}

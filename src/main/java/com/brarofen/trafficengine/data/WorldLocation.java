/*
 * A mutable holder whose three public fields can be changed directly. toNbt writes the keys
 * "dimension", "pos" and "face", and loadFromNbt reads back exactly those keys.
 */
package com.brarofen.trafficengine.data;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** The dimension, position and signal face (0 front, 1 rear) of a linked signal. */
public class WorldLocation {
    public ResourceLocation dimension;
    public BlockPos pos;
    public int signalFace;

    public WorldLocation(ResourceLocation dimension, BlockPos pos, int signalFace) {
        this.dimension = dimension;
        this.pos = pos;
        this.signalFace = signalFace;
    }

    public BlockPos getLocationBlockPos() {
        return pos;
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putString("dimension", dimension.toString());
        // BlockPos.asLong packs the position into one long, and BlockPos.of reverses it on load.
        tag.putLong("pos", pos.asLong());
        tag.putInt("face", signalFace);
        return tag;
    }

    public static WorldLocation loadFromNbt(CompoundTag tag) {
        // A missing "face" key reads as 0, the front face.
        return new WorldLocation(ResourceLocation.parse(tag.getString("dimension")),
                BlockPos.of(tag.getLong("pos")), tag.getInt("face"));
    }
}

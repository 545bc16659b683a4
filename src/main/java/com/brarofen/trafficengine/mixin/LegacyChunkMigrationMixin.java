/*
 * Hooks the start of ChunkSerializer.read so that every saved chunk tag passes through
 * SignPostMigration.chunk before the game decodes it into a ProtoChunk. The injection only looks
 * at the arguments and never cancels, so the read then goes on as usual.
 */
package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.util.SignPostMigration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;
import net.minecraft.world.level.chunk.storage.RegionStorageInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Renames retired and old-namespace blocks in a saved chunk's palettes before the chunk is read.
 */
@Mixin(ChunkSerializer.class)
public class LegacyChunkMigrationMixin {
    /**
     * HEAD places this call ahead of all of read's own code, so the migration sees the tag before
     * any part of it is decoded.
     */
    @Inject(method = "read", at = @At("HEAD"))
    private static void trafficengine$migrateBlocks(ServerLevel level, PoiManager poiManager, RegionStorageInfo regionStorageInfo,
                                                    ChunkPos pos, CompoundTag tag, CallbackInfoReturnable<ProtoChunk> cir) {
        // Only changes made inside this same tag object reach the read, because an @Inject
        // callback cannot swap the argument for another tag.
        SignPostMigration.chunk(tag);
    }
}

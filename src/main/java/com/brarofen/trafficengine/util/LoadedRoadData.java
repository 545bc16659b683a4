/*
 * Reads chunks, block entities and block states only from chunks that are already fully loaded, so
 * a lookup returns null or air instead of loading a chunk. chunk picks the chunk, and blockEntity
 * and blockState send every Level through it; other BlockGetter views are queried directly.
 */
package com.brarofen.trafficengine.util;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public final class LoadedRoadData {
    private LoadedRoadData() {
    }

    public static LevelChunk chunk(Level world, BlockPos pos) {
        if (world instanceof ServerLevel server) {
            // Shifting right by 4 turns block coordinates into chunk coordinates and rounds down,
            // so x = -1 gives chunk -1, not 0; getChunkNow gives null for a chunk that isn't
            // loaded.
            return server.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        }
        // A Level that is neither a ServerLevel nor client side never yields a chunk.
        if (!world.isClientSide) return null;
        // The false argument stops the client from creating the chunk, and only a full LevelChunk
        // is returned.
        ChunkAccess chunk = world.getChunkSource().getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, false);
        return chunk instanceof LevelChunk full ? full : null;
    }

    public static BlockEntity blockEntity(BlockGetter world, BlockPos pos) {
        BlockEntity entity;
        if (world instanceof Level level) {
            LevelChunk chunk = chunk(level, pos);
            // Reads the chunk's own block entity map, so a position in an unloaded chunk gives
            // null.
            entity = chunk == null ? null : chunk.getBlockEntities().get(pos);
        } else if (world instanceof LevelChunk chunk) {
            entity = chunk.getBlockEntities().get(pos);
        } else {
            entity = world.getBlockEntity(pos);
        }
        // A block entity marked removed counts as absent.
        return entity != null && !entity.isRemoved() ? entity : null;
    }

    public static BlockState blockState(BlockGetter world, BlockPos pos) {
        if (world instanceof Level level) {
            LevelChunk chunk = chunk(level, pos);
            // An unloaded chunk reads as air.
            return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
        }
        return world.getBlockState(pos);
    }
}

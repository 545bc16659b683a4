// Stand-in for the host (Minecraft 1.21.1): reads a saved chunk's block sections (palette + packed indices) into a ProtoChunk.
package net.minecraft.world.level.chunk.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ProtoChunk;

public class ChunkSerializer {
    /**
     * Reads only block sections and ignores the POI manager and storage info; Minecraft also
     * restores biomes, light, block entities, heightmaps and chunk status.
     */
    public static ProtoChunk read(ServerLevel level, PoiManager poiManager, RegionStorageInfo regionStorageInfo, ChunkPos pos, CompoundTag tag) {
        ProtoChunk chunk = new ProtoChunk(pos, level);
        ListTag sections = tag.getList("sections", Tag.TAG_COMPOUND);
        for (int s = 0; s < sections.size(); s++) {
            CompoundTag section = sections.getCompound(s), blocks = section.getCompound("block_states");
            ListTag palette = blocks.getList("palette", Tag.TAG_COMPOUND);
            if (palette.isEmpty()) continue;
            BlockState[] states = new BlockState[palette.size()];
            for (int i = 0; i < states.length; i++) states[i] = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), palette.getCompound(i));
            long[] data = blocks.getLongArray("data");
            // one state fills the section; else indices of max(4, bits for the palette) bits, never split across longs
            int bits = Math.max(4, 32 - Integer.numberOfLeadingZeros(states.length - 1)), perLong = 64 / bits;
            for (int i = 0; i < 4096; i++) {
                int index = states.length == 1 ? 0 : (int) (data[i / perLong] >>> (i % perLong) * bits & (1L << bits) - 1);
                BlockPos at = new BlockPos(pos.getMinBlockX() + (i & 15), section.getByte("Y") * 16 + (i >> 8), pos.getMinBlockZ() + (i >> 4 & 15));
                chunk.setBlockState(at, states[index], false);
            }
        }
        return chunk;
    }
}

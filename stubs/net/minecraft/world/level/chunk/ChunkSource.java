// Stand-in for the host (Minecraft 1.21.1): a level's chunks; in the host every chunk is loaded and FULL.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public abstract class ChunkSource implements AutoCloseable {
    public abstract Level getLevel();

    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        return getLevel().getChunk(x, z);
    }

    public LevelChunk getChunk(int x, int z, boolean load) {
        return getLevel().getChunk(x, z);
    }

    public LevelChunk getChunkNow(int x, int z) {
        return getLevel().getChunk(x, z);
    }

    public boolean hasChunk(int x, int z) {
        return true;
    }

    @Override
    public void close() {
    }
}

// Stand-in for the host (Minecraft 1.21.1): the client level's chunks.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.ChunkSource;

public class ClientChunkCache extends ChunkSource {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    @Override
    public ClientLevel getLevel() { return level; }
}

// Stand-in for the host (Minecraft 1.21.1): the server level's chunks; changed positions are sent to the watching client levels when the server broadcasts.
package net.minecraft.server.level;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;
    private final Set<BlockPos> changed = new LinkedHashSet<>();
    private final List<ClientLevel> watchers = new ArrayList<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    @Override
    public ServerLevel getLevel() { return level; }

    public void blockChanged(BlockPos pos) {
        changed.add(pos.immutable());
    }

    public void hostWatch(ClientLevel client) {
        watchers.add(client);
    }

    public void broadcastChanges() {
        if (changed.isEmpty()) return;
        List<BlockPos> positions = new ArrayList<>(changed);
        changed.clear();
        for (BlockPos pos : positions) {
            BlockState state = level.getBlockState(pos);
            ClientboundBlockEntityDataPacket packet = null;
            if (state.hasBlockEntity()) {
                BlockEntity entity = level.getBlockEntity(pos);
                // Only a ClientboundBlockEntityDataPacket is forwarded, while the game sends
                // whatever packet getUpdatePacket returns.
                if (entity != null && entity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket data) packet = data;
            }
            // Every registered client level gets every change, wherever it is, while the game
            // sends only to players tracking that chunk.
            for (ClientLevel client : watchers) {
                client.setServerVerifiedBlockState(pos, state, 19);
                if (packet != null) client.hostHandleBlockEntityData(packet);
            }
        }
    }
}

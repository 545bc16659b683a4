// Stand-in for the host (Minecraft 1.21.1): the client's copy of a level, updated by the server's block changes and block-entity data.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import java.util.ArrayList;
import java.util.List;

/**
 * Client level with its own chunk cache and player list; sky darkening follows day time alone,
 * ignoring Minecraft's rain and thunder dimming.
 */
public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    private final List<LocalPlayer> players = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, true, registryAccess, new GameRules());
    }

    @Override
    public MinecraftServer getServer() { return null; }

    @Override
    public ClientChunkCache getChunkSource() { return chunkSource; }

    @Override
    public List<LocalPlayer> players() { return players; }

    public boolean hasChunk(int x, int z) { return chunkSource.hasChunk(x, z); }

    @Override
    public float getShade(Direction direction, boolean shade) {
        // Minecraft gives every face 0.9 in dimensions with constant ambient light, such as the
        // Nether; not here.
        if (!shade) return 1.0F;
        return switch (direction) {
            case DOWN -> 0.5F;
            case UP -> 1.0F;
            case NORTH, SOUTH -> 0.8F;
            case WEST, EAST -> 0.6F;
        };
    }

    public int getSkyDarken() {
        double sun = Math.cos(2.0 * Math.PI * ((dayTime % 24000L) - 6000L) / 24000.0);
        return (int) Math.round(11.0 * Math.max(0.0, Math.min(1.0, 0.5 - sun * 2.0)));
    }

    public void setGameTime(long time) { gameTime = time; }

    public void setDayTime(long time) { dayTime = time; }

    public void setServerVerifiedBlockState(BlockPos pos, BlockState state, int flags) {
        setBlock(pos, state, flags);
    }

    public void hostHandleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity entity = getBlockEntity(packet.getPos());
        if (entity == null || entity.getType() != packet.getType()) return;
        if (!packet.getTag().isEmpty()) entity.loadWithComponents(packet.getTag(), registryAccess());
    }

    public void tick() {
        tickBlockEntities();
    }
}

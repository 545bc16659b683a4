// Stand-in for the host (Minecraft 1.21.1): the integrated server: its levels, players, game rules and the tick that fires the Architectury tick events.
package net.minecraft.server;

import dev.architectury.event.events.common.TickEvent;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final GameRules gameRules = new GameRules();
    private final PlayerList playerList = new PlayerList(this);
    private int tickCount;

    public void hostAddLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    private final RegistryAccess.Frozen registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);

    public RegistryAccess.Frozen registryAccess() { return registryAccess; }

    public GameRules getGameRules() { return gameRules; }

    public PlayerList getPlayerList() { return playerList; }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        TickEvent.SERVER_PRE.invoker().tick(this);
        tickCount++;
        tickChildren(hasTimeLeft);
        TickEvent.SERVER_POST.invoker().tick(this);
        // Block changes go to clients only here, after SERVER_POST. The game sends them during
        // each level's own tick, so changes made in SERVER_POST handlers reach clients a tick
        // earlier with this stub.
        for (ServerLevel level : levels.values()) level.getChunkSource().broadcastChanges();
    }

    protected void tickChildren(BooleanSupplier hasTimeLeft) {
        for (ServerLevel level : levels.values()) {
            TickEvent.SERVER_LEVEL_PRE.invoker().tick(level);
            level.tick(hasTimeLeft);
            TickEvent.SERVER_LEVEL_POST.invoker().tick(level);
        }
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) player.tick();
    }

    public void hostStopped() {
    }
}

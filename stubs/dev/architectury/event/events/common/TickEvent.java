// Stand-in for Architectury: server and server-level tick events, fired by the host's server tick.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Architectury's player tick events, PLAYER_PRE and PLAYER_POST, are absent here.
 */
public interface TickEvent<T> {
    Event<Server> SERVER_PRE = new Event<>(Server.class);
    Event<Server> SERVER_POST = new Event<>(Server.class);
    Event<ServerLevelTick> SERVER_LEVEL_PRE = new Event<>(ServerLevelTick.class);
    Event<ServerLevelTick> SERVER_LEVEL_POST = new Event<>(ServerLevelTick.class);

    void tick(T instance);

    interface Server extends TickEvent<MinecraftServer> {}

    interface LevelTick<T extends Level> extends TickEvent<T> {}

    interface ServerLevelTick extends LevelTick<ServerLevel> {}
}

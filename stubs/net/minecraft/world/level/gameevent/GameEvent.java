// Stand-in for the host (Minecraft 1.21.1): game events (vibrations); only ids are kept.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

public record GameEvent(String name, int notificationRadius) {
    public static final Holder<GameEvent> BLOCK_ACTIVATE = register("block_activate");
    public static final Holder<GameEvent> BLOCK_DEACTIVATE = register("block_deactivate");
    public static final Holder<GameEvent> BLOCK_OPEN = register("block_open");
    public static final Holder<GameEvent> BLOCK_CLOSE = register("block_close");
    public static final Holder<GameEvent> BLOCK_DESTROY = register("block_destroy");
    public static final Holder<GameEvent> BLOCK_PLACE = register("block_place");

    /**
     * Uses direct holders outside any registry, unlike Minecraft, which registers each event.
     */
    private static Holder<GameEvent> register(String name) {
        return Holder.direct(new GameEvent(name, 16));
    }
}

// Stand-in for the host (Minecraft 1.21.1): game modes.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR;

    public boolean isCreative() { return this == CREATIVE; }

    public boolean isBlockPlacingRestricted() { return this == ADVENTURE || this == SPECTATOR; }
}

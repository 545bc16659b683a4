// Stand-in for the host (Minecraft 1.21.1): a player's abilities.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
}

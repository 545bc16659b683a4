// Stand-in for the host (Minecraft 1.21.1): the two light layers.
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}

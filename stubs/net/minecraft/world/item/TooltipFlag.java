// Stand-in for the host (Minecraft 1.21.1): whether tooltips show advanced details.
package net.minecraft.world.item;

public interface TooltipFlag {
}

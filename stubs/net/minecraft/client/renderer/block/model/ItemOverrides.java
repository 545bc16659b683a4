// Stand-in for the host (Minecraft 1.21.1): a model's item overrides (none are modelled).
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
    public static final ItemOverrides EMPTY = new ItemOverrides();
}

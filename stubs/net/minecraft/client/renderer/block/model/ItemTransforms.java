// Stand-in for the host (Minecraft 1.21.1): a model's item display transforms (none are modelled).
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms();
}

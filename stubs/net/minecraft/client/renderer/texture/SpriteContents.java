// Stand-in for the host (Minecraft 1.21.1): a sprite's name and size.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/**
 * A sprite's name and pixel size, without image data.
 */
public class SpriteContents {
    private final ResourceLocation name;
    private final int width;
    private final int height;

    public SpriteContents(ResourceLocation name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public ResourceLocation name() { return name; }

    public int width() { return width; }

    public int height() { return height; }
}

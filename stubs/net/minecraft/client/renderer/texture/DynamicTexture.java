// Stand-in for the host (Minecraft 1.21.1): a texture holding its pixels in memory.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Nothing is uploaded here, unlike Minecraft, whose constructor uploads pixels.
 */
public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }

    @Override
    public void load(ResourceManager resourceManager) {}

    public NativeImage getPixels() { return pixels; }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            releaseId();
            pixels = null;
        }
    }
}

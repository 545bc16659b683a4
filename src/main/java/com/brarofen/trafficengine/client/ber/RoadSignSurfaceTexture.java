/*
 * Uploads the CPU-built road sign atlas as a mipmapped texture at a fixed location. It is
 * registered with the texture manager on first use and guarded by a static flag.
 */
package com.brarofen.trafficengine.client.ber;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.TextureUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

final class RoadSignSurfaceTexture extends AbstractTexture {
    static final ResourceLocation LOCATION = ResourceLocation.fromNamespaceAndPath("trafficengine", "dynamic/road_sign_surfaces");
    private static boolean registered;

    static void ensureRegistered() { if (!registered) { Minecraft.getInstance().getTextureManager().register(LOCATION, new RoadSignSurfaceTexture()); registered = true; } }

    @Override public void load(ResourceManager resources) {
        int[][] levels = RoadSignSurface.pixels();
        // Allocates every mip level before any upload; levels holds LEVELS + 1 arrays, with level
        // 0 at full size.
        TextureUtil.prepareImage(getId(), RoadSignSurface.LEVELS, RoadSignSurface.WIDTH, RoadSignSurface.HEIGHT);
        for (int level = 0; level < levels.length; level++) {
            int width = RoadSignSurface.WIDTH >> level, height = RoadSignSurface.HEIGHT >> level;
            try (NativeImage image = new NativeImage(width, height, false)) {
                int[] pixels = levels[level];
                for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) {
                    int argb = pixels[y * width + x];
                    // Swaps the red and blue bytes, because the ints are built as ARGB while
                    // setPixelRGBA takes alpha, blue, green, red packing.
                    image.setPixelRGBA(x, y, argb & 0xff00ff00 | argb >>> 16 & 255 | (argb & 255) << 16);
                }
                image.upload(level, 0, 0, 0, 0, width, height, true, true, true, false);
            }
        }
        // Turns on linear filtering with mipmaps, so the padded colours blend at the shape
        // borders.
        setFilter(true, true);
    }
}

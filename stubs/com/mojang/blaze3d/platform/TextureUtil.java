// Stand-in for the host (Minecraft 1.21.1): texture storage set-up, accepted without effect.
package com.mojang.blaze3d.platform;

public class TextureUtil {
    public static void prepareImage(int textureId, int mipmapLevel, int width, int height) {}
}

// Stand-in for the host (Minecraft 1.21.1): render state calls are accepted; nothing is drawn.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

public class RenderSystem {
    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void defaultBlendFunc() {}

    public static void depthMask(boolean flag) {}

    public static void enablePolygonOffset() {}

    public static void disablePolygonOffset() {}

    public static void polygonOffset(float factor, float units) {}

    public static void setShader(Supplier<ShaderInstance> shader) {}
}

// Stand-in for the host (Minecraft 1.21.1): GUI item lighting set-up, accepted without effect.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void setupFor3DItems() {}

    public static void setupForFlatItems() {}
}

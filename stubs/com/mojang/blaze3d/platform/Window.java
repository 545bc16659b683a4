// Stand-in for the host (Minecraft 1.21.1): a 1280x720 window at GUI scale 3.
package com.mojang.blaze3d.platform;

public final class Window {
    private double guiScale = 3.0;

    public double getGuiScale() { return guiScale; }
}

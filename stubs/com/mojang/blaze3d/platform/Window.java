// Stand-in for the host (Minecraft 1.21.1): a 1280x720 window at GUI scale 3.
package com.mojang.blaze3d.platform;

public final class Window {
    private double guiScale = 3.0;

    public double getGuiScale() { return guiScale; }

    public void setGuiScale(double scale) { guiScale = scale; }

    public int getGuiScaledWidth() { return (int) Math.ceil(1280 / guiScale); }

    public int getGuiScaledHeight() { return (int) Math.ceil(720 / guiScale); }
}

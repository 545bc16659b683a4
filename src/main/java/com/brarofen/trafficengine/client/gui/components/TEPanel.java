package com.brarofen.trafficengine.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

/** Flat workbench surfaces: rectangles with their four corner pixels cut off. */
public final class TEPanel {
    private TEPanel() {
    }

    public static void fillRounded(GuiGraphics graphics, int x, int y, int width, int height, int argb) {
        graphics.fill(x + 1, y, x + width - 1, y + height, argb);
        graphics.fill(x, y + 1, x + 1, y + height - 1, argb);
        graphics.fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    /** A rounded fill inside a one-pixel rounded border. */
    public static void surface(GuiGraphics graphics, int x, int y, int width, int height, int fill, int border) {
        fillRounded(graphics, x, y, width, height, border);
        fillRounded(graphics, x + 1, y + 1, width - 2, height - 2, fill);
    }

    /** The standard inset panel. */
    public static void draw(GuiGraphics graphics, int x, int y, int width, int height) {
        surface(graphics, x, y, width, height, 0xFF1C2226, 0xFF47545B);
    }

    /** A one-pixel frame just inside the box, without its corner pixels. */
    public static void outline(GuiGraphics graphics, int x, int y, int width, int height, int argb) {
        graphics.fill(x + 1, y, x + width - 1, y + 1, argb);
        graphics.fill(x + 1, y + height - 1, x + width - 1, y + height, argb);
        graphics.fill(x, y + 1, x + 1, y + height - 1, argb);
        graphics.fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }
}

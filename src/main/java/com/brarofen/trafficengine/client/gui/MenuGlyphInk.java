/*
 * Declares how a glyph reports its vertical ink span and supplies two scanners: one over a
 * rectangle of a bitmap font image, one over a 16-row unihex glyph. Both find the first and last
 * rows with any set pixel, and both return a zero-height Ink when no row has one.
 */
package com.brarofen.trafficengine.client.gui;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.gui.font.providers.UnihexProvider;

/** Vertical ink bounds of a glyph, measured from its non-empty pixel rows. */
public interface MenuGlyphInk {

    record Ink(float top, float bottom) {}

    Ink trafficengine$ink();

    static Ink bitmap(NativeImage image, int x, int y, int width, int height, float scale, int ascent) {
        int top = height, bottom = -1;
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                // One inked pixel is enough to mark a row, so the scan moves on to the next row.
                if (image.getLuminanceOrAlpha(x + column, y + row) != 0) {
                    top = Math.min(top, row);
                    bottom = row;
                    break;
                }
            }
        }
        // Rows are scaled and shifted by 7 minus ascent; with ascent 7, scale 1 and inked rows 2
        // to 5 the result is Ink(2, 6).
        float line = 7 - ascent;
        return bottom < top ? new Ink(0f, 0f) : new Ink(line + top * scale, line + (bottom + 1) * scale);
    }

    static Ink unihex(UnihexProvider.LineData data) {
        int top = 16, bottom = -1;
        for (int row = 0; row < 16; row++) {
            if (data.line(row) != 0) {
                top = Math.min(top, row);
                bottom = row;
            }
        }
        // Unihex rows are halved, so inked rows 4 to 11 give Ink(2, 6).
        return bottom < top ? new Ink(0f, 0f) : new Ink(top * .5f, (bottom + 1) * .5f);
    }
}

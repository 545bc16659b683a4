/*
 * Draws a preview of straight lane lines with plain GUI fills. It sizes the lanes to fit across
 * the box and places each row with RoadPaintPlan.rowOffset. A single row may be shifted sideways,
 * clamped so its stripes stay inside the box. Each row is then drawn as one solid stripe, a dashed
 * run (style 1), or a double stripe (style 2) along the length.
 */
package com.brarofen.trafficengine.client.gui;

import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.item.RoadPaintPlan;
import com.brarofen.trafficengine.item.RoadStrokeGeometry;

import net.minecraft.client.gui.GuiGraphics;

public final class RoadLinePreview {
    /**
     * ARGB value of yellow paint, shared with RoadAreaPreview for centre markings.
     */
    static final int YELLOW = PaintColor.YELLOW.getTextureColor().getAsARGB();

    private RoadLinePreview() {
    }

    public static void straight(GuiGraphics graphics, int x, int y, int width, int height,
                                int style, int lanes, int pattern, int row, boolean vertical,
                                int tint, int spacingBlocks, boolean yellowCenter) {
        lanes = RoadPaintPlan.normalizeWidth(lanes);
        // Span runs across the lines and length runs along them; vertical swaps the two box
        // dimensions.
        int span = vertical ? width : height;
        int length = vertical ? height : width;
        double spacing = RoadPaintPlan.normalizeCurveSpacing(spacingBlocks) / 4.0D;
        // For several lanes, laneSpan is the largest value that fits all rows into span minus 8,
        // capped at 16. Example: span 60, 3 lanes, spacing 1.0 gives 52 / 3 ≈ 17.3, which is
        // capped to 16.
        double laneSpan = lanes == 1 ? (vertical ? width : 16)
                : Math.min(16.0D, (span - 8.0D) / (1.0D + (lanes - 1) * spacing));
        int thickness = Math.max(1, (int) Math.round(laneSpan * RoadStrokeGeometry.lineWidth(style)));
        int rowGap = Math.max(1, (int) Math.round(laneSpan * spacing));
        int gap = Math.max(1, (int) Math.round(laneSpan * 0.1875D));
        // Only a single row is shifted. Its offset is scaled by laneSpan when vertical and by a
        // fixed 42 when horizontal.
        int shift = lanes > 1 ? 0 : (int) Math.round(
                RoadStrokeGeometry.positionOffset(row) * (vertical ? laneSpan : 42.0D));
        // This is the farthest the row may move before its outer edge comes within 2 pixels of the
        // border. It allows for row offset, the double-line gap and half the thickness, and is
        // never below 0.
        int edge = Math.max(0, span / 2 - (int) Math.ceil(RoadPaintPlan.rowOffset(lanes - 1,
                lanes, rowGap)) - (style == 2 ? gap : 0) - thickness / 2 - 2);
        shift = Math.max(-edge, Math.min(edge, shift));
        boolean yellowRow = yellowCenter && RoadPaintPlan.hasCenterRow(lanes);
        for (int lane = 0; lane < lanes; lane++) {
            // Only the middle row, index lanes / 2, turns yellow, and only when the plan says a
            // centre row exists.
            int color = yellowRow && lane == lanes / 2 ? YELLOW : tint;
            int offset = span / 2 + (int) Math.round(RoadPaintPlan.rowOffset(lane,
                    lanes, rowGap)) + shift;
            if (style == 2) {
                // A double line is two stripes placed gap pixels either side of the row offset.
                stripe(graphics, x, y, 4, length - 4, offset - gap, thickness,
                        vertical, color);
                stripe(graphics, x, y, 4, length - 4, offset + gap, thickness,
                        vertical, color);
            } else if (style == 1) {
                // The drawable length, minus a 4-pixel end margin on each side, is cut into 12
                // units. Dashes are 2 units long, repeating every 4 units, or every 6 when pattern
                // is 4. A 4-unit cycle starts dashes at units 0, 4 and 8; a 6-unit cycle starts
                // them at 0 and 6.
                double unit = (length - 8) / 12.0D;
                int cycle = 2 + (pattern == 4 ? 4 : 2);
                for (int firstUnit = 0; firstUnit + 2 <= 12; firstUnit += cycle) {
                    int a = 4 + (int) Math.round(firstUnit * unit);
                    int b = 4 + (int) Math.round((firstUnit + 2) * unit);
                    stripe(graphics, x, y, a, b, offset, thickness, vertical, color);
                }
            } else {
                stripe(graphics, x, y, 4, length - 4, offset, thickness, vertical, color);
            }
        }
    }

    private static void stripe(GuiGraphics graphics, int x, int y, int a, int b,
                               int offset, int thickness, boolean vertical, int color) {
        // The stripe spans thickness pixels starting half of it before offset. Thickness 3 at
        // offset 10 covers 9 to 11.
        int first = offset - thickness / 2;
        int second = first + thickness;
        if (vertical) {
            graphics.fill(x + first, y + a, x + second, y + b, color);
        } else {
            graphics.fill(x + a, y + first, x + b, y + second, color);
        }
    }
}

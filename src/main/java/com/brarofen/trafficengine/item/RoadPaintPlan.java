/*
 * Plans which cells a road paint stroke covers and holds the limits on its size. between walks a
 * Bresenham line in X and Z from start to end and interpolates Y along it. It widens each position
 * into parallel rows LINE_SPACING apart across the main direction. The other helpers clamp inputs
 * into the supported ranges, and Markings merges side and centre geometry per cell.
 */
package com.brarofen.trafficengine.item;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public final class RoadPaintPlan {
    public static final int MAX_CELLS = 1024;
    public static final int MAX_DISTANCE = 256;
    public static final int MAX_WIDTH = 7;
    public static final int DEFAULT_AUTO_STYLE = 3;
    public static final int LINE_SPACING = 4;
    public static final int MIN_CURVE_SPACING = 2;
    public static final int MAX_CURVE_SPACING = 6;

    public record Cell(int x, int y, int z) {
    }

    public record Markings(Map<Cell, float[]> sides, Map<Cell, float[]> center) {
        public static final Markings EMPTY = new Markings(Map.of(), Map.of());

        /**
         * Merges centre geometry after the side geometry, keeping sides first. Returns an empty
         * map when the total would exceed MAX_CELLS or any cell appears in both maps.
         */
        Map<Cell, float[]> worldGeometry() {
            if (center.isEmpty()) return sides;
            if (sides.size() + center.size() > MAX_CELLS) return Map.of();
            Map<Cell, float[]> geometry = new LinkedHashMap<>(sides);
            for (var entry : center.entrySet()) {
                if (geometry.putIfAbsent(entry.getKey(), entry.getValue()) != null) return Map.of();
            }
            return geometry;
        }
    }

    public static boolean hasCenterRow(int lines) {
        // True for odd line counts of 3 or more, such as 3, 5 and 7.
        return lines >= 3 && (lines & 1) == 1;
    }

    private RoadPaintPlan() {
    }

    public static int normalizeWidth(int width) {
        return Math.max(1, Math.min(MAX_WIDTH, width));
    }

    public static int normalizeCurveSpacing(int spacing) {
        // Non-positive spacing falls back to LINE_SPACING; other values are clamped to 2..6.
        return spacing <= 0 ? LINE_SPACING : Math.max(MIN_CURVE_SPACING, Math.min(MAX_CURVE_SPACING, spacing));
    }

    /**
     * Rows sit symmetrically about zero: width 3 with spacing 4 gives -4, 0 and 4, and width 2
     * gives -2 and 2.
     */
    public static double rowOffset(int row, int width, double spacing) {
        return (row - (width - 1) * 0.5d) * spacing;
    }

    public static int normalizePosition(boolean batch, int width, int shape, int position) {
        // Batch painting forces slot 0 for shaped or multi-row strokes; otherwise the slot is
        // clamped to 0..2.
        if (batch && (shape > 0 || normalizeWidth(width) > 1)) return 0;
        return Math.max(0, Math.min(2, position));
    }

    public static List<Cell> between(Cell start, Cell end, int width) {
        long spanX = (long) end.x - start.x;
        long spanZ = (long) end.z - start.z;
        long spanY = (long) end.y - start.y;
        // Rejects purely vertical strokes, horizontal spans over MAX_DISTANCE on either axis,
        // heights over 64 and widths outside 1..MAX_WIDTH; spans are taken in long so extreme
        // coordinates cannot overflow.
        if ((spanX == 0L && spanZ == 0L && spanY != 0L)
                || Math.max(Math.abs(spanX), Math.abs(spanZ)) > MAX_DISTANCE
                || Math.abs(spanY) > 64L
                || width < 1 || width > MAX_WIDTH) return List.of();
        LinkedHashSet<Cell> cells = new LinkedHashSet<>();

        int dx = (int) Math.abs(spanX);
        int dz = (int) Math.abs(spanZ);
        int sx = spanX < 0L ? -1 : 1;
        int sz = spanZ < 0L ? -1 : 1;
        int x = start.x;
        int z = start.z;
        int error = dx - dz;
        int steps = Math.max(1, Math.max(dx, dz));
        int step = 0;
        // True when the line runs mostly along Z, so rows are spread across X.
        boolean alongX = dz >= dx;

        while (true) {
            // Y follows the line linearly as the rounded step/steps share of the height
            // difference; steps is at least 1, so a single-cell stroke does not divide by zero.
            int y = start.y + (int) Math.round((double) spanY * step / steps);
            add(cells, x, y, z, width, alongX);
            // Exceeding MAX_CELLS aborts the whole plan with an empty list.
            if (cells.size() > MAX_CELLS) return List.of();
            if (x == end.x && z == end.z) break;
            int previousX = x;
            int previousZ = z;
            int twiceError = 2 * error;
            boolean stepX = twiceError > -dz;
            boolean stepZ = twiceError < dx;
            if (stepX) {
                error -= dz;
                x += sx;
            }
            if (stepZ) {
                error += dx;
                z += sz;
            }
            // Fill the corner on diagonal steps so the line stays connected.
            if (stepX && stepZ) add(cells, x, y, previousZ, width, alongX);
            step++;
        }
        return List.copyOf(cells);
    }

    private static void add(LinkedHashSet<Cell> cells, int x, int y, int z, int width, boolean alongX) {
        for (int line = 0; line < width; line++) {
            // Row offsets are truncated to whole blocks; with LINE_SPACING 4 they are already
            // whole numbers.
            int offset = (int) rowOffset(line, width, LINE_SPACING);
            cells.add(new Cell(x + (alongX ? offset : 0), y, z + (alongX ? 0 : offset)));
        }
    }
}

/*
 * Builds the outline edges of a plate drawn as a bitmask grid, where bit x of rows[y] marks a
 * filled cell. A horizontal edge run is emitted where a filled cell has an empty cell above or
 * below, and a vertical run where it has an empty cell to the left or right. Each edge has
 * endpoints in 0..1, a texture coordinate at the centre of its first cell, and a fixed shade per
 * side.
 */
package com.brarofen.trafficengine.data;

import java.util.ArrayList;
import java.util.List;

public final class SignPlateEdges {
    public record Edge(float x0, float y0, float x1, float y1, float u, float v, float shade) {}

    private SignPlateEdges() {
    }

    /**
     * Both size and rows.length must be at most 32, because row bits and the column masks built by
     * column() are ints.
     */
    public static List<Edge> fromMask(int[] rows, int size) {
        int height = rows.length;
        List<Edge> out = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            int above = y == 0 ? 0 : rows[y - 1];
            int below = y + 1 == height ? 0 : rows[y + 1];
            // Cells that are filled with nothing above become top edges (side -1), and cells with
            // nothing below become bottom edges (side 1).
            appendRuns(out, rows[y] & ~above, y, -1, false, size, height);
            appendRuns(out, rows[y] & ~below, y, 1, false, size, height);
        }

        int previous = 0;
        // Keeps a rolling window of previous, current and next columns, so each column mask is
        // built only once.
        int current = column(rows, 0);
        for (int x = 0; x < size; x++) {
            int next = x + 1 == size ? 0 : column(rows, x + 1);
            appendRuns(out, current & ~previous, x, -1, true, height, size);
            appendRuns(out, current & ~next, x, 1, true, height, size);
            previous = current;
            current = next;
        }
        return List.copyOf(out);
    }

    private static int column(int[] rows, int x) {
        int mask = 0;
        for (int y = 0; y < rows.length; y++) mask |= (rows[y] >>> x & 1) << y;
        return mask;
    }

    private static void appendRuns(
            List<Edge> out,
            int mask,
            int boundary,
            int side,
            boolean vertical,
            int axisSize,
            int boundaries
    ) {
        while (mask != 0) {
            int start = Integer.numberOfTrailingZeros(mask);
            // end is the first clear bit after start: for mask 0b01110, start is 1, and ~(mask >>>
            // 1) has 3 trailing zeros, so end is 4.
            int end = start + Integer.numberOfTrailingZeros(~(mask >>> start));
            // Java masks shift distances to 5 bits, so -1 << 32 would stay -1 and never clear the
            // mask; a run that ends at bit 32 therefore clears it directly.
            mask = end == 32 ? 0 : mask & (-1 << end);
            float startPosition = start / (float) axisSize;
            float endPosition = end / (float) axisSize;
            // A far-side edge sits on the cell's outer boundary (boundary + 1), while depth
            // samples the cell's centre.
            float edge = (boundary + (side > 0 ? 1 : 0)) / (float) boundaries;
            float uvPosition = (start + 0.5F) / axisSize;
            float depth = (boundary + 0.5F) / boundaries;

            if (vertical) {
                // The two sides list their endpoints in opposite directions, and the shade is 0.8
                // for vertical edges, 1 for top edges and 0.7 for bottom edges.
                out.add(side < 0
                        ? new Edge(edge, endPosition, edge, startPosition, 1F - depth, uvPosition, 0.8F)
                        : new Edge(edge, startPosition, edge, endPosition, 1F - depth, uvPosition, 0.8F));
            } else {
                out.add(side < 0
                        ? new Edge(startPosition, edge, endPosition, edge, 1F - uvPosition, depth, 1F)
                        : new Edge(endPosition, edge, startPosition, edge, 1F - uvPosition, depth, 0.7F));
            }
        }
    }
}

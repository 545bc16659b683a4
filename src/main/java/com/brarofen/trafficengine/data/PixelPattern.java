/*
 * A 16×16 one-bit grid stored as four longs. At construction the set pixels are split once into
 * non-overlapping rectangles, and roadVertices turns those into quads in unit space, rotated by
 * quarter turns. Equality and the cached hash depend only on the bits.
 */
package com.brarofen.trafficengine.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PixelPattern {
    public static final int SIZE = 16;
    /**
     * The shared pattern with no set pixels, which of returns for every null, wrong-length or
     * all-zero input.
     */
    public static final PixelPattern EMPTY = new PixelPattern(new long[4]);

    public record Rect(int x, int y, int width, int height) {}

    private final long[] bits;
    private final List<Rect> rectangles;
    private final int hash;

    /**
     * Greedy scan in row-major order: at each unused set pixel, extend right as far as possible,
     * then extend down while the whole width stays set and unused, and mark the block used. Every
     * set pixel ends up in exactly one rectangle.
     */
    private PixelPattern(long[] bits) {
        this.bits = bits;
        this.hash = Arrays.hashCode(bits);
        boolean[] used = new boolean[SIZE * SIZE];
        List<Rect> parts = new ArrayList<>();
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                if (used[y * SIZE + x] || !pixel(x, y)) continue;
                int width = 1;
                while (x + width < SIZE && !used[y * SIZE + x + width] && pixel(x + width, y)) width++;
                int height = 1;
                grow: while (y + height < SIZE) {
                    for (int i = 0; i < width; i++) {
                        if (used[(y + height) * SIZE + x + i] || !pixel(x + i, y + height)) break grow;
                    }
                    height++;
                }
                for (int dy = 0; dy < height; dy++) {
                    for (int dx = 0; dx < width; dx++) used[(y + dy) * SIZE + x + dx] = true;
                }
                parts.add(new Rect(x, y, width, height));
            }
        }
        // The list is unmodifiable, so rectangles() can hand it out directly.
        this.rectangles = List.copyOf(parts);
    }

    public static PixelPattern of(long[] input) {
        if (input == null || input.length != 4) return EMPTY;
        if ((input[0] | input[1] | input[2] | input[3]) == 0L) return EMPTY;
        // The input is cloned, so later changes by the caller cannot alter this pattern or
        // desynchronise its rectangles and hash.
        return new PixelPattern(input.clone());
    }

    public boolean pixel(int x, int y) {
        int index = y * SIZE + x;
        // index >>> 6 picks the long and index & 63 the bit: pixel (3, 1) is index 19, which is
        // bit 19 of bits[0]. There is no bounds check, so x and y must be in 0..15.
        return (bits[index >>> 6] & (1L << (index & 63))) != 0L;
    }

    public boolean isEmpty() {
        return rectangles.isEmpty();
    }

    public long[] bits() {
        // Returns a copy so callers cannot change the internal array.
        return bits.clone();
    }

    public List<Rect> rectangles() {
        return rectangles;
    }

    /**
     * Emits 12 floats per rectangle: four (x, y, z) corners in the order (x0,z0), (x0,z1),
     * (x1,z1), (x1,z0), with x and z in 0..1. Each quarter turn maps (x, z) to (1 - z, x), and
     * turns & 3 also turns -1 into 3.
     */
    public float[] roadVertices(float y, int turns) {
        float[] values = new float[rectangles.size() * 12];
        int out = 0;
        for (Rect rect : rectangles) {
            float x0 = rect.x / (float) SIZE;
            float x1 = (rect.x + rect.width) / (float) SIZE;
            float z0 = rect.y / (float) SIZE;
            float z1 = (rect.y + rect.height) / (float) SIZE;
            for (int vertex = 0; vertex < 4; vertex++) {
                float x = vertex < 2 ? x0 : x1;
                float z = vertex == 0 || vertex == 3 ? z0 : z1;
                for (int turn = 0; turn < (turns & 3); turn++) {
                    float oldX = x;
                    x = 1.0F - z;
                    z = oldX;
                }
                values[out++] = x;
                values[out++] = y;
                values[out++] = z;
            }
        }
        return values;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof PixelPattern other && Arrays.equals(bits, other.bits);
    }

    @Override
    public int hashCode() {
        return hash;
    }
}

/*
 * A square brush of side 1..maximum that reports the flattened indices of the pixels it covers in
 * a square grid. stroke walks a Bresenham line and calls stamp at each point, and stamp clips the
 * square to the grid. The int parameter named size in stamp and stroke is the grid width, not the
 * brush size.
 */
package com.brarofen.trafficengine.data;

import java.util.function.IntConsumer;

public final class PixelBrush {
    private final int maximum;
    private int size = 1;

    public PixelBrush(int maximum) {
        // A maximum below 1 becomes 1, so setSize always has a valid range.
        this.maximum = Math.max(1, maximum);
    }

    public int size() {
        return size;
    }

    public void setSize(int value) {
        size = Math.max(1, Math.min(maximum, value));
    }

    public int start(int center) {
        // For even sizes the centre sits right of the middle: size 4 at centre 5 gives start 4,
        // covering 4..7.
        return center - (size - 1) / 2;
    }

    public void stamp(int x, int y, int size, IntConsumer pixel) {
        int left = start(x);
        int top = start(y);
        // Rows and columns are clipped to [0, grid size), so a brush at an edge yields only the
        // pixels inside.
        for (int py = Math.max(0, top); py < Math.min(size, top + this.size); py++) {
            for (int px = Math.max(0, left); px < Math.min(size, left + this.size); px++) {
                pixel.accept(py * size + px);
            }
        }
    }

    public void stroke(int x0, int y0, int x1, int y1, int size, IntConsumer pixel) {
        int deltaX = Math.abs(x1 - x0);
        int deltaY = -Math.abs(y1 - y0);
        int stepX = x0 < x1 ? 1 : -1;
        int stepY = y0 < y1 ? 1 : -1;
        // Error term of the all-octant integer line algorithm; both endpoints are stamped and the
        // loop ends exactly at (x1, y1).
        int error = deltaX + deltaY;
        while (true) {
            stamp(x0, y0, size, pixel);
            if (x0 == x1 && y0 == y1) return;
            int doubled = error * 2;
            if (doubled >= deltaY) {
                error += deltaY;
                x0 += stepX;
            }
            if (doubled <= deltaX) {
                error += deltaX;
                y0 += stepY;
            }
        }
    }
}

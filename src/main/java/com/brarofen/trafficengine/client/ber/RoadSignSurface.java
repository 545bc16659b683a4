/*
 * Builds the pixel data of the road sign surface atlas on the CPU and maps slots and sign
 * positions into it. pixels renders each slot's shape by 4x4 supersampling through sample and
 * inside, pads transparent texels with nearby colour through dilate, and halves the image level by
 * level with average. frame and panel turn a theme, style or panel number into a slot. u, v,
 * position and texel turn slot-relative positions into atlas coordinates and quad edges.
 */
package com.brarofen.trafficengine.client.ber;

/**
 * 512x256 texture atlas of 64px slots, 8 per row:
 *   0-2 green casing styles, 3-5 blue, 6-8 brown, 9-11 light grey;
 *   12-15 panel variants;
 *   16 a white square.
 * Each slot is supersampled as a rounded rectangle, transparent texels are filled with the
 * nearest colour, and four further mip levels are built.
 */
final class RoadSignSurface {
    static final int TILE = 64, WIDTH = TILE * 8, HEIGHT = 256, LEVELS = 4, WHITE = 16;
    /**
     * Shape space runs from 0 to 16 (TILE / 4) in each slot, and texel t maps to t / 2 - 8. The
     * shape therefore covers texels 16 to 48, and PAD is the 8-unit margin around it.
     */
    static final double PAD = 8, CORNER = 5;
    private static final int[] BACKGROUNDS = {0xff176b48, 0xff174c9b, 0xff784a2d, 0xffcdd1cb};
    private static final int[] PANELS = {0xffd6d9d3, 0xff174c9b, 0xff784a2d, 0xff176b48};

    /**
     * Clamps theme to 0..3 and style to 0..2; theme 1 with style 2 gives slot 5.
     */
    static int frame(int theme, int style) { return Math.max(0, Math.min(3, theme)) * 3 + Math.max(0, Math.min(2, style)); }
    /**
     * Panel numbers 1..4 map to slots 12..15; anything outside that range clamps to the nearest
     * end.
     */
    static int panel(int panel) { return 12 + Math.max(0, Math.min(3, panel - 1)); }
    // Atlas coordinates of a texel within a slot.
    static float u(int slot, double x) { return (float) ((slot % 8 * TILE + x) / WIDTH); }
    /**
     * Slot 12, for example, sits in column 4, row 1, so its origin is u 0.5, v 0.25.
     */
    static float v(int slot, double y) { return (float) ((slot / 8 * TILE + y) / HEIGHT); }
    // Edge positions and texels for the four split columns of a casing quad; joined sides
    // collapse onto the boundary and sample the slot's middle.
    static double position(int column, double start, double end, boolean top, boolean bottom) {
        double inset = Math.min(CORNER, (end - start) / 2);
        return switch (column) { case 0 -> top ? start : start - PAD; case 1 -> top ? start : start + inset; case 2 -> bottom ? end : end - inset; default -> bottom ? end : end + PAD; };
    }
    static double texel(int column, boolean top, boolean bottom) {
        // These texels equal (shape coordinate + 8) * 2 for the matching positions: 0 for the
        // outer margin, 26 for the corner inset of 5, 38 and 64 on the far side, and 32, the slot
        // middle, for a joined side.
        return switch (column) { case 0 -> top ? TILE / 2.0 : 0; case 1 -> top ? TILE / 2.0 : (PAD + CORNER) * 2; case 2 -> bottom ? TILE / 2.0 : TILE - (PAD + CORNER) * 2; default -> bottom ? TILE / 2.0 : TILE; };
    }

    static int[][] pixels() {
        int[][] levels = new int[LEVELS + 1][];
        int[] base = levels[0] = new int[WIDTH * HEIGHT];
        for (int slot = 0; slot <= WHITE; slot++) {
            int ox = slot % 8 * TILE, oy = slot / 8 * TILE;
            for (int y = 0; y < TILE; y++) for (int x = 0; x < TILE; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int sy = 0; sy < 4; sy++) for (int sx = 0; sx < 4; sx++) {
                    int color = sample(slot, (x + (sx + .5) / 4) / 2 - 8, (y + (sy + .5) / 4) / 2 - 8);
                    int sa = color >>> 24; a += sa; r += (color >> 16 & 255) * sa; g += (color >> 8 & 255) * sa; b += (color & 255) * sa;
                }
                // A fully transparent texel takes the shape's outside colour at zero alpha;
                // otherwise alpha is the rounded mean of the 16 samples.
                int color = a == 0 ? sample(slot, -1, -1) & 0xffffff : r / a << 16 | g / a << 8 | b / a;
                base[(oy + y) * WIDTH + ox + x] = (a + 8) / 16 << 24 | color;
            }
        }
        // The padding lets bilinear sampling at the shape border blend toward nearby colour, and
        // each smaller level is padded again after halving.
        dilate(base, WIDTH, HEIGHT, TILE);
        for (int level = 1; level <= LEVELS; level++) {
            int width = WIDTH >> level, height = HEIGHT >> level, sourceWidth = width * 2;
            int[] source = levels[level - 1], target = levels[level] = new int[width * height];
            for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) {
                int i = y * 2 * sourceWidth + x * 2;
                target[y * width + x] = average(source[i], source[i + 1], source[i + sourceWidth], source[i + sourceWidth + 1]);
            }
            dilate(target, width, height, TILE >> level);
        }
        return levels;
    }

    /** Copies the nearest colored texel's colour across each transparent run, first along rows, then along columns. */
    private static void dilate(int[] pixels, int width, int height, int tile) {
        for (int slot = 0; slot < WHITE; slot++) {
            int ox = slot % 8 * tile, oy = slot / 8 * tile;
            for (int y = oy; y < oy + tile; y++) {
                int first = -1, last = -1;
                for (int x = ox; x < ox + tile; x++) if (pixels[y * width + x] >>> 24 != 0) { if (first < 0) first = x; last = x; }
                if (first < 0) continue;
                for (int x = ox; x < first; x++) pixels[y * width + x] = pixels[y * width + first] & 0xffffff;
                for (int x = last + 1; x < ox + tile; x++) pixels[y * width + x] = pixels[y * width + last] & 0xffffff;
            }
            int first = -1, last = -1;
            // The covered row range is read from the centre column, which the row pass has already
            // filled wherever a row had any coverage. Each column then copies its first and last
            // covered rows outward.
            for (int y = oy; y < oy + tile; y++) if (pixels[y * width + ox + tile / 2] >>> 24 != 0) { if (first < 0) first = y; last = y; }
            if (first < 0) continue;
            for (int x = ox; x < ox + tile; x++) {
                for (int y = oy; y < first; y++) pixels[y * width + x] = pixels[first * width + x] & 0xffffff;
                for (int y = last + 1; y < oy + tile; y++) pixels[y * width + x] = pixels[last * width + x] & 0xffffff;
            }
        }
    }

    /** Alpha-weighted 2x2 box filter. */
    static int average(int a, int b, int c, int d) {
        int aa = a >>> 24, ab = b >>> 24, ac = c >>> 24, ad = d >>> 24, aTotal = aa + ab + ac + ad;
        if (aTotal == 0) return a & 0xffffff;
        int color = (aTotal + 2) / 4 << 24;
        for (int shift = 0; shift <= 16; shift += 8) {
            int value = (a >>> shift & 255) * aa + (b >>> shift & 255) * ab + (c >>> shift & 255) * ac + (d >>> shift & 255) * ad;
            // Channels are weighted by alpha and rounded: one opaque texel with red 255 among
            // three transparent ones gives red 255 and alpha (255 + 2) / 4 = 64.
            color |= (value + aTotal / 2) / aTotal << shift;
        }
        return color;
    }

    private static int sample(int slot, double x, double y) {
        if (slot == WHITE) return x < 0 || x > TILE / 4.0 || y < 0 || y > TILE / 4.0 ? 0xffffff : -1;
        boolean panel = slot >= 12;
        int type = panel ? 1 : slot % 3;
        int fill = panel ? PANELS[slot - 12] : BACKGROUNDS[slot / 3];
        // Casing style 0 is a plain fill, style 1 has a white border 1.3 wide, and style 2 has an
        // edge 0.8 wide plus a lighter band out to 2.8. Panels get a border 0.6 wide, in its own
        // colour only for slot 12.
        int edge = panel ? slot == 12 ? 0xff17252e : -1 : type == 1 ? -1 : type == 2 ? 0xff53616b : fill;
        double cornerRadius = panel ? .8 : 4;
        // Outside the rounded outline the edge colour is kept, but alpha is zero.
        if (!inside(x, y, 0, cornerRadius)) return edge & 0xffffff;
        if (panel) return inside(x, y, .6, Math.max(0, cornerRadius - .6)) ? fill : edge;
        if (type == 0) return fill;
        if (type == 1) return inside(x, y, 1.3, cornerRadius - 1.3) ? fill : edge;
        if (!inside(x, y, .8, cornerRadius - .8)) return edge;
        return inside(x, y, 2.8, cornerRadius - 2.8) ? fill : 0xffa8b4bc;
    }

    private static boolean inside(double x, double y, double inset, double radius) {
        if (x < inset || y < inset || x > TILE / 4.0 - inset || y > TILE / 4.0 - inset) return false;
        double cx = Math.max(inset + radius, Math.min(TILE / 4.0 - inset - radius, x));
        double cy = Math.max(inset + radius, Math.min(TILE / 4.0 - inset - radius, y));
        // Clamping the point into the rectangle shrunk by the radius gives the nearest corner
        // centre. With inset 0, radius 4 and point (0.5, 0.5), it clamps to (4, 4); the squared
        // distance 24.5 exceeds 16, so the corner is cut.
        return (x - cx) * (x - cx) + (y - cy) * (y - cy) <= radius * radius;
    }

}

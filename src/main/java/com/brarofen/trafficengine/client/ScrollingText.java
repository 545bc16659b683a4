/*
 * Works out which whole glyphs of a scrolling line fit a viewport at a given game time, and where
 * to draw them. measure splits text by code point and records each glyph's end offset and width,
 * plus the width of the whole string. clip turns the time into a scroll position and keeps the run
 * of glyphs inside the viewport. The Font overload caches measurements per text up to 192 entries
 * and drops them when a different font instance arrives. The ToIntFunction overload measures again
 * on every call.
 */
package com.brarofen.trafficengine.client;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.ToIntFunction;

import net.minecraft.client.gui.Font;

/** Marquee window over text split by code point, using cached per-glyph advances. */
public final class ScrollingText {
    /**
     * The Font cache evicts its least recently used line once this many texts are held.
     */
    private static final int CACHE_LIMIT = 192;

    public record Window(String text, float x) {}
    private record Line(int width, int[] ends, int[] advances) {}
    private static final Window EMPTY = new Window("", 0.0f);
    private static final Map<String, Line> LINES = new LinkedHashMap<>(32, 0.75f, true);
    private static Font lastFont;

    private ScrollingText() {}

    public static void invalidate() {
        LINES.clear();
        lastFont = null;
    }

    /** Returns the visible slice of the scrolling text and the x offset to draw it at. */
    public static Window window(String text, Font font, float viewport, double gameTime, int speed) {
        if (text.isEmpty() || viewport <= 0) return EMPTY;
        // Widths depend on the font, so a new font instance (compared by identity) flushes every
        // cached line.
        if (lastFont != font) { LINES.clear(); lastFont = font; }
        Line line = LINES.get(text);
        if (line == null) {
            line = measure(text, font::width);
            if (LINES.size() == CACHE_LIMIT) LINES.remove(LINES.keySet().iterator().next());
            LINES.put(text, line);
        }
        return clip(text, line, viewport, gameTime, speed);
    }

    public static Window window(String text, ToIntFunction<String> width, float viewport,
                                double gameTime, int speed) {
        if (text.isEmpty() || viewport <= 0) return EMPTY;
        return clip(text, measure(text, width), viewport, gameTime, speed);
    }

    private static Line measure(String text, ToIntFunction<String> width) {
        int glyphs = text.codePointCount(0, text.length());
        int[] ends = new int[glyphs];
        int[] advances = new int[glyphs];
        int offset = 0;
        for (int i = 0; i < glyphs; i++) {
            int end = offset + Character.charCount(text.codePointAt(offset));
            ends[i] = end;
            advances[i] = width.applyAsInt(text.substring(offset, end));
            offset = end;
        }
        // The cycle length uses the width of the whole string, not the sum of the glyph advances.
        return new Line(width.applyAsInt(text), ends, advances);
    }

    private static Window clip(String text, Line line, float viewport, double time, int speed) {
        // One cycle runs from the text starting at the right edge until it is fully off the left,
        // plus a 12-unit gap.
        float cycle = line.width + viewport + 12;
        // Speed is clamped to 1..3; e.g. width 100, viewport 50 gives cycle 162, and time 100 at
        // speed 2 gives 50, so x = 0.
        float x = viewport - (float) ((time * Math.max(1, Math.min(3, speed)) * 0.25) % cycle);
        int start = 0, end = 0;
        float drawX = x;
        for (int i = 0; i < line.ends.length; i++) {
            int next = line.ends[i];
            float advance = line.advances[i];
            // A glyph that starts left of zero is dropped whole, even if partly visible, and drawX
            // moves past its advance.
            if (x < 0) { start = next; drawX = x + advance; }
            else if (x + advance > viewport) break;
            x += advance;
            end = next;
        }
        // Once every glyph has scrolled off the left, start equals end and the slice is empty.
        return new Window(text.substring(Math.min(start, end), end), drawX);
    }
}

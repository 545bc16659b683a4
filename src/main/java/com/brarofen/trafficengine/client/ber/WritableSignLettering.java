/*
 * Turns a sign string into a glyph sequence styled with the road sign font, plus its pixel width,
 * and keeps up to 1024 results in an insertion-ordered map used as a least-recently-used cache.
 * Each call compares the current language, the passed font and the MenuTextBounds revision counter
 * with the values from the previous call, and empties the cache when any of them differs.
 */
package com.brarofen.trafficengine.client.ber;

import com.brarofen.trafficengine.client.gui.MenuTextBounds;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

import net.minecraft.client.gui.Font;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Lays out sign lettering through Minecraft's own text pipeline in the road sign font, caching
 * the laid-out lines until the language, font or font revision changes.
 */
public final class WritableSignLettering {

    public record Line(FormattedCharSequence glyphs, int width) {}

    private static final Style STYLE = Style.EMPTY.withFont(
            ResourceLocation.fromNamespaceAndPath("trafficengine", "road_sign_bold"));
    private static final int MAX_LINES = 1024;
    /**
     * Keyed by the raw text. A hit is moved to the end of the map, so the first entry is always
     * the one used longest ago.
     */
    private static final Object2ObjectLinkedOpenHashMap<String, Line> LINES = new Object2ObjectLinkedOpenHashMap<>();
    private static Language language;
    private static Font font;
    private static int fontRevision = -1;

    private WritableSignLettering() {}

    public static Line layout(Font activeFont, String text) {
        Language activeLanguage = Language.getInstance();
        int activeRevision = MenuTextBounds.revision();
        // These are reference comparisons, so a reloaded font or language that is a new object
        // also clears the cache.
        if (activeLanguage != language || activeFont != font || activeRevision != fontRevision) {
            LINES.clear();
            language = activeLanguage;
            font = activeFont;
            fontRevision = activeRevision;
        }
        Line existing = LINES.getAndMoveToLast(text);
        if (existing != null) return existing;
        FormattedCharSequence glyphs = Component.literal(text).setStyle(STYLE).getVisualOrderText();
        Line line = new Line(glyphs, activeFont.width(glyphs));
        // Eviction happens before the put, so the map never grows past MAX_LINES; the 1025th
        // distinct string drops the least recently used line.
        if (LINES.size() == MAX_LINES) LINES.removeFirst();
        LINES.put(text, line);
        return line;
    }
}

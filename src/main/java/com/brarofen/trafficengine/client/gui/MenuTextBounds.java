/*
 * Computes the vertical ink extent and the pixel width of a caption given as a Component, a
 * FormattedCharSequence or a String, so the caption can be centred on its drawn pixels.
 * Per-caption results, per-glyph ink and wrapped layouts live in identity maps. All three maps are
 * cleared together in of when the font, its default font set, the language or the revision counter
 * changes. invalidate bumps that counter, and WritableSignLettering reads it to reset its own
 * cache. wrapped splits a caption into lines and merges their bounds through of, and centered
 * turns bounds into a draw position.
 */
package com.brarofen.trafficengine.client.gui;

import com.brarofen.trafficengine.mixin.MenuFontAccessor;
import com.brarofen.trafficengine.mixin.MenuGlyphAccessor;
import com.mojang.blaze3d.font.GlyphInfo;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Measures the ink bounds of the glyphs a menu caption is about to draw, so the caption can be
 * centred by its visible pixels rather than by its line box. Results are cached until the font,
 * font set, language or revision changes.
 */
public final class MenuTextBounds {

    /**
     * top and bottom bound the ink in unscaled font units. lineBreak is set when a Component's
     * text contains a newline.
     */
    public record Bounds(float top, float bottom, int width, boolean lineBreak) {}

    /**
     * Used when no glyph contributes ink, including when the font lacks the accessor; the real
     * width is still kept.
     */
    private static final Bounds FALLBACK = new Bounds(0f, 7f, 0, false);
    /**
     * Keyed by object identity, so equal captions built as separate objects get separate entries.
     */
    private static final IdentityHashMap<Object, Bounds> CACHE = new IdentityHashMap<>();
    private static final IdentityHashMap<Object, MenuGlyphInk.Ink> GLYPHS = new IdentityHashMap<>();
    private static Language lastLanguage;
    private static Font lastFont;
    private static FontSet lastSet;
    /**
     * volatile so the next lookup sees a bump made elsewhere. cachedRevision holds the value the
     * caches were built at.
     */
    private static volatile int revision;
    private static int cachedRevision;

    private MenuTextBounds() {}

    public static void invalidate() { revision++; }
    public static int revision() { return revision; }

    public static Bounds of(Font font, Object caption) {
        // Without the accessor on the font, glyph ink cannot be read and every caption falls back
        // to the 0 to 7 span.
        MenuFontAccessor access = font instanceof MenuFontAccessor value ? value : null;
        var primary = access == null ? null : access.trafficengine$fontSet(Style.DEFAULT_FONT);
        if (font != lastFont || primary != lastSet || revision != cachedRevision
                || lastLanguage != Language.getInstance()) {
            CACHE.clear();
            GLYPHS.clear();
            // Wrapped layouts are built from these bounds, so they are dropped with them.
            WRAPPED.clear();
            lastFont = font;
            lastSet = primary;
            cachedRevision = revision;
            lastLanguage = Language.getInstance();
        }
        Bounds existing = CACHE.get(caption);
        if (existing != null) return existing;

        FormattedCharSequence chars = caption instanceof Component component ? component.getVisualOrderText()
                : caption instanceof FormattedCharSequence formatted ? formatted
                : FormattedCharSequence.forward((String) caption, Style.EMPTY);
        // Only Components are checked for a newline; a FormattedCharSequence or String always
        // reports false.
        boolean lineBreak = caption instanceof Component component && component.visit(part -> part.indexOf('\n') >= 0
                ? Optional.of(Boolean.TRUE) : Optional.empty()).isPresent();
        // Running minimum top and maximum bottom. If nothing contributes, the top stays infinite,
        // which selects the fallback below.
        float[] vertical = {Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY};
        chars.accept((index, style, codepoint) -> {
            if (access != null && !Character.isWhitespace(codepoint)) {
                FontSet set = access.trafficengine$fontSet(style.getFont());
                GlyphInfo info = set.getGlyphInfo(codepoint, false);
                // Ink is cached per GlyphInfo object, so a glyph info seen again is not measured
                // again.
                MenuGlyphInk.Ink ink = GLYPHS.get(info);
                if (ink == null) {
                    // Order of preference: ink the glyph info reports itself, then the baked
                    // glyph's bounds shifted by GLYPH_ORIGIN, then a default 0 to 7 span.
                    if (info instanceof MenuGlyphInk source) {
                        ink = source.trafficengine$ink();
                    } else {
                        BakedGlyph glyph = set.getGlyph(codepoint);
                        if (glyph instanceof MenuGlyphAccessor glyphAccessor) {
                            ink = new MenuGlyphInk.Ink(glyphAccessor.trafficengine$top() - GLYPH_ORIGIN,
                                    glyphAccessor.trafficengine$bottom() - GLYPH_ORIGIN);
                        } else ink = new MenuGlyphInk.Ink(0f, 7f);
                    }
                    // The map is cleared outright rather than evicted entry by entry, which caps
                    // it at 4096 glyphs.
                    if (GLYPHS.size() >= 4096) GLYPHS.clear();
                    GLYPHS.put(info, ink);
                }
                // Zero-height ink, as from an empty glyph, does not widen the span.
                if (ink.bottom() > ink.top()) {
                    vertical[0] = Math.min(vertical[0], ink.top());
                    vertical[1] = Math.max(vertical[1], ink.bottom());
                }
            }
            return true;
        });
        // The width covers the whole sequence, including whitespace that was skipped for ink.
        int width = font.width(chars);
        Bounds result = Float.isFinite(vertical[0])
                ? new Bounds(vertical[0], vertical[1], width, lineBreak)
                : new Bounds(FALLBACK.top(), FALLBACK.bottom(), width, lineBreak);
        if (CACHE.size() >= 1024) CACHE.clear();
        CACHE.put(caption, result);
        return result;
    }

    /** One wrapped line after Minecraft's own line break, with its measured width. */
    record WrappedLine(FormattedCharSequence text, int width) {}

    /** A caption wrapped at one width, with the combined ink bounds and the widest line. */
    record Wrapped(int width, List<WrappedLine> lines, float top, float bottom, int widest) {}

    private static final IdentityHashMap<FormattedText, List<Wrapped>> WRAPPED = new IdentityHashMap<>();

    /** Vertical origin that accessor glyph bounds are measured from. */
    private static final float GLYPH_ORIGIN = 0f;

    /** Splits a caption at a width and measures its lines, caching a few widths per caption. */
    static Wrapped wrapped(Font font, FormattedText caption, int width) {
        List<Wrapped> layouts = WRAPPED.get(caption);
        // Up to four widths are kept per caption, and the oldest is dropped first. The caption map
        // is cleared once it holds 256 captions.
        if (layouts != null) for (int i = 0; i < layouts.size(); i++) {
            Wrapped layout = layouts.get(i);
            if (layout.width() == width) return layout;
        } else {
            if (WRAPPED.size() >= 256) WRAPPED.clear();
            layouts = new ArrayList<>(2);
            WRAPPED.put(caption, layouts);
        }
        List<FormattedCharSequence> split = font.split(caption, width);
        List<WrappedLine> lines = new ArrayList<>(split.size());
        float top = Float.POSITIVE_INFINITY, bottom = Float.NEGATIVE_INFINITY;
        int widest = 0;
        for (int i = 0; i < split.size(); i++) {
            FormattedCharSequence line = split.get(i);
            Bounds ink = of(font, line);
            int y = i * font.lineHeight;
            top = Math.min(top, y + ink.top());
            bottom = Math.max(bottom, y + ink.bottom());
            widest = Math.max(widest, ink.width());
            lines.add(new WrappedLine(line, ink.width()));
        }
        if (layouts.size() == 4) layouts.remove(0);
        Wrapped layout = new Wrapped(width, List.copyOf(lines), top, bottom, widest);
        layouts.add(layout);
        return layout;
    }

    /**
     * The rounded top position at which the measured ink, drawn at {@code scale}, is vertically
     * centred within {@code height} starting at {@code top}.
     */
    public static int centered(int top, int height, float scale, Bounds bounds) {
        return Math.round(centeredExact(top, height, scale, bounds));
    }

    /** The unrounded value of {@link #centered}. */
    public static float centeredExact(int top, int height, float scale, Bounds bounds) {
        // With top 10, height 20, scale 2 and ink 1 to 6: the scaled ink height is 10, half the
        // slack is 5, minus 2 gives 13. The ink then falls at 15 to 25, centred in 10 to 30.
        return top + (height - (bounds.bottom() - bounds.top()) * scale) / 2f - bounds.top() * scale;
    }

}

// Stand-in for the host (Minecraft 1.21.1): measures and wraps text by the advance of each glyph of its font sets; drawn text is kept by the buffer source.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    public final int lineHeight = 9;
    private final Function<ResourceLocation, FontSet> fonts;

    public Font(Function<ResourceLocation, FontSet> fonts, boolean filterFishyGlyphs) { this.fonts = fonts; }

    private FontSet getFontSet(ResourceLocation name) { return fonts.apply(name); }

    /**
     * Always asks the font set with false and reads the plain advance, so bold text is as wide as
     * regular text and the filterFishyGlyphs flag has no effect; Minecraft passes that flag and
     * adds the bold offset for bold styles.
     */
    private float advance(Style style, int codepoint) {
        return getFontSet(style.getFont()).getGlyphInfo(codepoint, false).getAdvance();
    }

    /**
     * Every code point counts here, including a § prefix and the code after it, whereas Minecraft
     * reads such codes as formatting and measures only the visible text.
     */
    public int width(String text) { return width(FormattedCharSequence.forward(text, Style.EMPTY)); }

    public int width(FormattedText text) {
        float[] width = {0};
        text.visit((style, part) -> {
            part.codePoints().forEach(codepoint -> width[0] += advance(style, codepoint));
            return Optional.empty();
        }, Style.EMPTY);
        return (int) Math.ceil(width[0]);
    }

    public int width(FormattedCharSequence text) {
        float[] width = {0};
        text.accept((index, style, codepoint) -> {
            width[0] += advance(style, codepoint);
            return true;
        });
        return (int) Math.ceil(width[0]);
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        float width = 0;
        int end = 0;
        while (end < text.length()) {
            int codepoint = text.codePointAt(end);
            width += advance(Style.EMPTY, codepoint);
            if (width > maxWidth) break;
            end += Character.charCount(codepoint);
        }
        return text.substring(0, end);
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<Style> styles = new ArrayList<>();
        List<Integer> codepoints = new ArrayList<>();
        text.visit((style, part) -> {
            part.codePoints().forEach(codepoint -> {
                styles.add(style);
                codepoints.add(codepoint);
            });
            return Optional.empty();
        }, Style.EMPTY);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        do {
            float width = 0;
            int lastSpace = -1;
            int i = start;
            for (; i < codepoints.size() && codepoints.get(i) != '\n'; i++) {
                float advance = advance(styles.get(i), codepoints.get(i));
                if (width + advance > maxWidth && i > start) break;
                if (codepoints.get(i) == ' ') lastSpace = i;
                width += advance;
            }
            int end = i;
            int next = i;
            if (i < codepoints.size() && codepoints.get(i) == '\n') {
                next = i + 1;
            } else if (i < codepoints.size() && lastSpace > start) {
                end = lastSpace;
                next = lastSpace + 1;
            }
            lines.add(line(styles.subList(start, end), codepoints.subList(start, end)));
            start = next;
        } while (start < codepoints.size());
        return lines;
    }

    private static FormattedCharSequence line(List<Style> styles, List<Integer> codepoints) {
        List<Style> lineStyles = List.copyOf(styles);
        List<Integer> lineCodepoints = List.copyOf(codepoints);
        return sink -> {
            for (int i = 0; i < lineCodepoints.size(); i++) {
                if (!sink.accept(i, lineStyles.get(i), lineCodepoints.get(i))) return false;
            }
            return true;
        };
    }

    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource bufferSource, DisplayMode mode, int backgroundColor, int packedLight) {
        return drawInBatch(FormattedCharSequence.forward(text, Style.EMPTY), x, y, color, dropShadow, pose,
                bufferSource, mode, backgroundColor, packedLight);
    }

    public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource bufferSource, DisplayMode mode, int backgroundColor, int packedLight) {
        return drawInBatch(text.getVisualOrderText(), x, y, color, dropShadow, pose, bufferSource, mode,
                backgroundColor, packedLight);
    }

    /**
     * No glyphs are drawn: the plain code points, with position, colour and a copy of the pose, go
     * into the buffer source's text list, and only when that source is a BufferSource; shadow,
     * display mode, background and light are not rendered.
     */
    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource bufferSource, DisplayMode mode, int backgroundColor, int packedLight) {
        StringBuilder plain = new StringBuilder();
        text.accept((index, style, codepoint) -> {
            plain.appendCodePoint(codepoint);
            return true;
        });
        if (bufferSource instanceof MultiBufferSource.BufferSource source) {
            source.text().add(new MultiBufferSource.BufferSource.Text(plain.toString(), x, y, color, new Matrix4f(pose)));
        }
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }
}

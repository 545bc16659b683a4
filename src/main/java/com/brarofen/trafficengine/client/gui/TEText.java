/*
 * Draws GUI text so glyphs land on whole physical pixels at the current GUI scale. When the top
 * pose has positive axis scales and no rotation or shear, each draw snaps the matrix's translation
 * and scale, draws at the origin, then restores the four entries. layoutScale reports the
 * snapped-to-actual scale ratio, which the measuring and centring helpers apply to widths from
 * MenuTextBounds. drawWrapped tries one line first, then wraps and, if needed, shrinks the lines
 * to fit the box.
 */
package com.brarofen.trafficengine.client.gui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public final class TEText {
    private TEText() {
    }

    /**
     * Scales outside 0.5 to 1.5 pass unchanged. Others are rounded to a whole number of physical
     * pixels per unit, at least 1. Example: scale 0.9 at GUI scale 3 gives round(2.7) = 3, so 1.0.
     */
    static float pixelScale(float scale, double guiScale) {
        if (scale < 0.5f || scale > 1.5f) return scale;
        return (float) (Math.max(1L, Math.round(scale * guiScale)) / guiScale);
    }

    /**
     * Snapping rewrites only the diagonal and translation entries, so it is applied only when the
     * pose has no rotation or shear and no mirroring.
     */
    private static boolean aligned(Matrix4f pose) {
        return pose.m00() > 0.0f && pose.m11() > 0.0f && pose.m01() == 0.0f && pose.m10() == 0.0f;
    }

    public static float layoutScale(GuiGraphics graphics) {
        Matrix4f pose = graphics.pose().last().pose();
        // Local-unit sizes are multiplied by this ratio to match what snapping will draw. Example:
        // m00 0.9 at GUI scale 3 gives 1.0 / 0.9 ≈ 1.11; an unaligned pose gives 1.
        return aligned(pose) ? pixelScale(pose.m00(),
                Minecraft.getInstance().getWindow().getGuiScale()) / pose.m00() : 1.0f;
    }

    static void position(Matrix4f pose, float x, float y, double guiScale) {
        // The translation moves to where (x, y) would land, rounded to the nearest physical pixel.
        // Example: m30 10, x 5.3, m00 1, GUI scale 2 gives round(30.6) / 2 = 15.5.
        pose.m30((float) (Math.round((pose.m30() + x * pose.m00()) * guiScale) / guiScale));
        pose.m31((float) (Math.round((pose.m31() + y * pose.m11()) * guiScale) / guiScale));
        pose.m00(pixelScale(pose.m00(), guiScale));
        pose.m11(pixelScale(pose.m11(), guiScale));
    }

    public static float centeredY(GuiGraphics graphics, Font font, Object text,
                                  int y, int height) {
        return MenuTextBounds.centeredExact(y, height, layoutScale(graphics),
                MenuTextBounds.of(font, text));
    }

    public static int width(Font font, Object text) {
        return MenuTextBounds.of(font, text).width();
    }

    public static float centeredLinesY(GuiGraphics graphics, Font font,
                                       List<FormattedCharSequence> lines, int y, int height) {
        // With no lines, the midpoint of the box is returned using integer division of the height.
        if (lines.isEmpty()) return y + height / 2;
        float scale = layoutScale(graphics);
        // The line step is rounded so successive lines stay on whole units.
        int lineHeight = Math.round(font.lineHeight * scale);
        float bandTop = Float.POSITIVE_INFINITY;
        float bandBottom = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < lines.size(); i++) {
            MenuTextBounds.Bounds bounds = MenuTextBounds.of(font, lines.get(i));
            // The ink band reaches from the highest ink of any line to the lowest, each measured
            // with its line's offset.
            bandTop = Math.min(bandTop, i * lineHeight + bounds.top() * scale);
            bandBottom = Math.max(bandBottom, i * lineHeight + bounds.bottom() * scale);
        }
        // Returns the y of the first line that puts the whole ink band in the middle of the box.
        return y + (height - (bandBottom - bandTop)) / 2f - bandTop;
    }

    public static int drawString(GuiGraphics graphics, Font font, String text,
                                 float x, float y, int color, boolean shadow) {
        Matrix4f pose = graphics.pose().last().pose();
        // An unaligned pose falls back to the normal draw at rounded integer coordinates.
        if (!aligned(pose)) return graphics.drawString(font, text, Math.round(x),
                Math.round(y), color, shadow);
        // These four entries are saved because position overwrites them on the shared top matrix.
        float scaleX = pose.m00();
        float scaleY = pose.m11();
        float translateX = pose.m30();
        float translateY = pose.m31();
        position(pose, x, y, Minecraft.getInstance().getWindow().getGuiScale());
        try {
            return graphics.drawString(font, text, 0, 0, color, shadow);
        } finally {
            // The restore runs in finally so a failing draw does not leave later drawing with the
            // snapped matrix.
            pose.m00(scaleX).m11(scaleY).m30(translateX).m31(translateY);
        }
    }

    public static int drawString(GuiGraphics graphics, Font font, Component text,
                                 float x, float y, int color, boolean shadow) {
        return drawString(graphics, font, text.getVisualOrderText(), x, y, color, shadow);
    }

    public static int drawString(GuiGraphics graphics, Font font,
                                 FormattedCharSequence text, float x, float y,
                                 int color, boolean shadow) {
        Matrix4f pose = graphics.pose().last().pose();
        if (!aligned(pose)) return graphics.drawString(font, text, Math.round(x),
                Math.round(y), color, shadow);
        float scaleX = pose.m00();
        float scaleY = pose.m11();
        float translateX = pose.m30();
        float translateY = pose.m31();
        position(pose, x, y, Minecraft.getInstance().getWindow().getGuiScale());
        try {
            return graphics.drawString(font, text, 0, 0, color, shadow);
        } finally {
            pose.m00(scaleX).m11(scaleY).m30(translateX).m31(translateY);
        }
    }

    public static void drawCenteredString(GuiGraphics graphics, Font font, Component text,
                                          float centerX, float y, int color) {
        // Centring subtracts half of the width as it will appear after snapping.
        drawString(graphics, font, text, centerX - width(font, text)
                * layoutScale(graphics) / 2f, y, color, false);
    }

    public static void drawCenteredString(GuiGraphics graphics, Font font, String text,
                                          float centerX, float y, int color) {
        drawString(graphics, font, text, centerX - width(font, text)
                * layoutScale(graphics) / 2f, y, color, false);
    }

    public static void drawCenteredString(GuiGraphics graphics, Font font,
                                          FormattedCharSequence text, float centerX,
                                          float y, int color) {
        drawString(graphics, font, text, centerX - width(font, text)
                * layoutScale(graphics) / 2f, y, color, false);
    }

    public static void drawWrappedCentered(GuiGraphics graphics, Font font, Component text,
                                           int x, int y, int width, int height, int color) {
        drawWrapped(graphics, font, text, x, y, width, height, color, true);
    }

    public static void drawWrappedLeft(GuiGraphics graphics, Font font, Component text,
                                       int x, int y, int width, int height, int color) {
        drawWrapped(graphics, font, text, x, y, width, height, color, false);
    }

    private static void drawWrapped(GuiGraphics graphics, Font font, Component text,
                                    int x, int y, int width, int height, int color,
                                    boolean centered) {
        // A box with no width or no height draws nothing.
        if (width < 1 || height < 1) return;
        MenuTextBounds.Bounds bounds = MenuTextBounds.of(font, text);
        float scale = layoutScale(graphics);
        // Text with no width and no line break draws nothing.
        if (bounds.width() == 0 && !bounds.lineBreak()) return;
        // Fast path: unbroken text that fits the box at layout scale is drawn once, centred
        // vertically by its ink bounds.
        if (!bounds.lineBreak() && bounds.width() * scale <= width
                && (bounds.bottom() - bounds.top()) * scale <= height) {
            drawString(graphics, font, text, centered ? x + (width - bounds.width() * scale) / 2f : x,
                    MenuTextBounds.centeredExact(y, height, scale, bounds), color, false);
            return;
        }

        // The wrap width in font units is the box width over the scale, but never below a third of
        // the unwrapped width. Lines that are then too wide get shrunk below. Example: box 60,
        // scale 1, text 240 wraps at 80.
        int wrapWidth = Math.max((int) (width / scale),
                (int) Math.ceil(bounds.width() / 3.0D));
        MenuTextBounds.Wrapped wrapped = MenuTextBounds.wrapped(font, text, Math.max(1, wrapWidth));
        if (wrapped.lines().isEmpty()) return;
        // Ink height is held at 1 or more so the height ratio below cannot divide by zero.
        float inkHeight = Math.max(1f, wrapped.bottom() - wrapped.top());
        // fitScale never exceeds the layout scale and shrinks to fit both the widest line and the
        // ink height. In the example above it is min(1, 60 / 80) = 0.75 unless height is tighter.
        float fitScale = Math.min(scale, Math.min((float) width / Math.max(1, wrapped.widest()),
                height / inkHeight));
        // Places the first line so the shrunken ink block is centred in the box.
        float top = y + (height - inkHeight * fitScale) / 2f - wrapped.top() * fitScale;
        for (int i = 0; i < wrapped.lines().size(); i++) {
            MenuTextBounds.WrappedLine line = wrapped.lines().get(i);
            float lineX = centered ? x + (width - line.width() * fitScale) / 2f : x;
            float lineY = top + i * font.lineHeight * fitScale;
            // Unshrunk lines use the snapped path, while shrunken lines keep their exact
            // fractional scale.
            if (fitScale == scale) {
                drawString(graphics, font, line.text(), lineX, lineY, color, false);
            } else {
                drawFittedLine(graphics, font, line.text(), lineX, lineY, fitScale, color);
            }
        }
    }

    /**
     * Like drawString, but only the translation is snapped and the pose scale is multiplied by the
     * fit factor. If the pose is not aligned the line is not drawn.
     */
    private static void drawFittedLine(GuiGraphics graphics, Font font,
                                       FormattedCharSequence text, float x, float y,
                                       float scale, int color) {
        Matrix4f pose = graphics.pose().last().pose();
        if (!aligned(pose)) return;
        float scaleX = pose.m00();
        float scaleY = pose.m11();
        float translateX = pose.m30();
        float translateY = pose.m31();
        double guiScale = Minecraft.getInstance().getWindow().getGuiScale();
        pose.m30((float) (Math.round((translateX + x * scaleX) * guiScale) / guiScale));
        pose.m31((float) (Math.round((translateY + y * scaleY) * guiScale) / guiScale));
        pose.m00(scaleX * scale).m11(scaleY * scale);
        try {
            graphics.drawString(font, text, 0, 0, color, false);
        } finally {
            pose.m00(scaleX).m11(scaleY).m30(translateX).m31(translateY);
        }
    }

    public static void drawWordWrap(GuiGraphics graphics, Font font, FormattedText text,
                                    int x, int y, int width, int color) {
        float scale = layoutScale(graphics);
        // Splitting happens in font units, so the box width is divided by the layout scale, with a
        // floor of 1.
        List<FormattedCharSequence> lines = font.split(text, Math.max(1, (int) (width / scale)));
        for (FormattedCharSequence line : lines) {
            drawString(graphics, font, line, x, y, color, false);
            // Each line moves down by the font line height at layout scale, rounded to a whole
            // unit.
            y += Math.round(font.lineHeight * scale);
        }
    }
}

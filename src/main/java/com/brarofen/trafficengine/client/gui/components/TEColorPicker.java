package com.brarofen.trafficengine.client.gui.components;

import java.awt.Color;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * Hue, saturation and brightness picker: a saturation-brightness field with a hue strip on its
 * right. Clicks and drags report the picked RGB (no alpha) to the callback.
 */
public class TEColorPicker extends AbstractWidget {
    private static final int HUE_WIDTH = 12;
    private static final int GAP = 4;

    private final IntConsumer onPick;
    private float hue;
    private float saturation;
    private float brightness;
    /** Set by the click that starts a drag, so a drag keeps editing the part it started on. */
    private boolean draggingHue;

    public TEColorPicker(int x, int y, int width, int height, int initialRgb, Component message, IntConsumer onPick) {
        super(x, y, width, height, message);
        this.onPick = onPick;
        setColor(initialRgb);
    }

    /** Moves the picker to the colour without reporting it. */
    public void setColor(int rgb) {
        float[] hsb = Color.RGBtoHSB(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, null);
        // Greys carry no hue, so the strip keeps its position for them.
        if (hsb[1] > 0 && hsb[2] > 0) {
            hue = hsb[0];
        }
        saturation = hsb[1];
        brightness = hsb[2];
    }

    private int fieldWidth() {
        return width - HUE_WIDTH - GAP;
    }

    private int rgb() {
        return Color.HSBtoRGB(hue, saturation, brightness) & 0xFFFFFF;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        draggingHue = mouseX >= getX() + fieldWidth();
        pick(mouseX, mouseY);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        pick(mouseX, mouseY);
    }

    private void pick(double mouseX, double mouseY) {
        float row = clamp((float) (mouseY - getY()) / Math.max(1, height - 1));
        if (draggingHue) {
            hue = row;
        } else {
            saturation = clamp((float) (mouseX - getX()) / Math.max(1, fieldWidth() - 1));
            brightness = 1F - row;
        }
        onPick.accept(rgb());
    }

    private static float clamp(float value) {
        return Math.max(0F, Math.min(1F, value));
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        int field = fieldWidth();
        // One column per pixel: full brightness of that saturation at the top, black at the bottom.
        for (int column = 0; column < field; column++) {
            int top = Color.HSBtoRGB(hue, column / (float) Math.max(1, field - 1), 1F);
            graphics.fillGradient(x + column, y, x + column + 1, y + height, top, 0xFF000000);
        }
        int hueX = x + field + GAP;
        for (int row = 0; row < height; row++) {
            graphics.fill(hueX, y + row, hueX + HUE_WIDTH, y + row + 1,
                    Color.HSBtoRGB(row / (float) Math.max(1, height - 1), 1F, 1F));
        }
        int markerX = x + Math.round(saturation * (field - 1));
        int markerY = y + Math.round((1F - brightness) * (height - 1));
        TEPanel.outline(graphics, markerX - 3, markerY - 3, 7, 7, brightness > 0.5F ? 0xFF18201E : 0xFFF2F5F3);
        int hueY = y + Math.round(hue * (height - 1));
        graphics.fill(hueX - 1, hueY - 1, hueX + HUE_WIDTH + 1, hueY + 1, 0xFFF2F5F3);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}

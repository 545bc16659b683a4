package com.brarofen.trafficengine.client.gui.components;

import com.brarofen.trafficengine.client.gui.TEText;

import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.client.gui.components.AbstractSliderButton;

/** Primitive integer slider with the workbench track and no vanilla button sprite. */
public class TEIntegerSlider extends AbstractSliderButton {

    /** Values snap to {@code min + i * step}, clamped to {@code [min, max]}. */
    private final int min;
    private final int max;
    private final int step;
    private final IntFunction<Component> caption;
    private final IntConsumer change;

    public TEIntegerSlider(
            int x,
            int y,
            int width,
            int min,
            int max,
            int step,
            int initial,
            IntFunction<Component> caption,
            IntConsumer change
    ) {
        // Math.max keeps min == max from dividing by zero; an initial value outside the range
        // gives a fraction outside 0..1, clamped below.
        super(x, y, width, 20, Component.empty(), (initial - min) / (double) Math.max(1, max - min));
        this.min = min;
        this.max = max;
        this.step = step;
        this.caption = caption;
        this.change = change;
        this.value = Mth.clamp(this.value, 0.0, 1.0);
        // Runs after the fields are assigned because the override reads caption, min, max and
        // step.
        updateMessage();
    }

    public int intValue() {
        // Rounds to the nearest step counted from min, then clamps; e.g. min 0, max 10, step 3 at
        // fraction 0.95 gives round(9.5 / 3) = 3, so 9.
        return Mth.clamp(min + (int) Math.round((value * (max - min)) / step) * step, min, max);
    }

    /** Jumps to {@code integer}; if the position changes, fires the change callback and refreshes the caption. */
    public void setIntValue(int integer) {
        double next = (Mth.clamp(integer, min, max) - min) / (double) Math.max(1, max - min);
        // Exact comparison: setting the current position again fires nothing.
        if (next == value) {
            return;
        }
        value = next;
        // The change callback runs before the caption is refreshed.
        applyValue();
        updateMessage();
    }

    /** Recaptions without firing the change callback. */
    public void refreshCaption() {
        updateMessage();
    }

    @Override
    protected void updateMessage() {
        // Without a caption function the message stays the empty text set in the constructor.
        if (caption != null) {
            setMessage(caption.apply(intValue()));
        }
    }

    @Override
    protected void applyValue() {
        change.accept(intValue());
    }

    /* Does not call super: the frame, track and knob are drawn here instead of the vanilla sprite. */
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        TEPanel.surface(g, getX(), getY(), width, height, 0xFF1C2226,
                isHoveredOrFocused() ? 0xFFABE0D2 : 0xFF5B6970);
        // Maps the fraction onto the track between 4-pixel insets; e.g. width 108 at 0.5 puts the
        // knob 54 pixels from the left edge.
        int knob = getX() + 4 + (int) Math.round((width - 8) * value);
        g.fill(getX() + 4, getY() + height - 4, getX() + width - 4,
                getY() + height - 2, 0xFF5B6970);
        g.fill(getX() + 4, getY() + height - 4, knob, getY() + height - 2,
                0xFFF2C45C);
        // A 6x6 knob centered horizontally on the knob position.
        TEPanel.fillRounded(g, knob - 3, getY() + height - 6, 6, 6, 0xFFF2C45C);
        TEText.drawWrappedCentered(g,
                Minecraft.getInstance().font,
                getMessage(),
                getX() + 6,
                getY() + 1,
                width - 12,
                height - 6,
                active ? 0xFFF2F5F3 : 0xFFC3CDCE);
    }
}

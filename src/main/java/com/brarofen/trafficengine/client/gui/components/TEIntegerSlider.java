package com.brarofen.trafficengine.client.gui.components;

import com.brarofen.trafficengine.client.gui.TEText;

import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_357;

/** Primitive integer slider with the workbench track and no vanilla button sprite. */
public class TEIntegerSlider extends class_357 {

    /** Values snap to {@code min + i * step}, clamped to {@code [min, max]}. */
    private final int min;
    private final int max;
    private final int step;
    private final IntFunction<class_2561> caption;
    private final IntConsumer change;

    public TEIntegerSlider(
            int x,
            int y,
            int width,
            int min,
            int max,
            int step,
            int initial,
            IntFunction<class_2561> caption,
            IntConsumer change
    ) {
        // Math.max keeps min == max from dividing by zero; an initial value outside the range
        // gives a fraction outside 0..1, clamped below.
        super(x, y, width, 20, class_2561.method_43473(), (initial - min) / (double) Math.max(1, max - min));
        this.min = min;
        this.max = max;
        this.step = step;
        this.caption = caption;
        this.change = change;
        this.field_22753 = class_3532.method_15350(this.field_22753, 0.0, 1.0);
        // Runs after the fields are assigned because the override reads caption, min, max and
        // step.
        method_25346();
    }

    public int intValue() {
        // Rounds to the nearest step counted from min, then clamps; e.g. min 0, max 10, step 3 at
        // fraction 0.95 gives round(9.5 / 3) = 3, so 9.
        return class_3532.method_15340(min + (int) Math.round((field_22753 * (max - min)) / step) * step, min, max);
    }

    /** Jumps to {@code integer}; if the position changes, fires the change callback and refreshes the caption. */
    public void setIntValue(int integer) {
        double next = (class_3532.method_15340(integer, min, max) - min) / (double) Math.max(1, max - min);
        // Exact comparison: setting the current position again fires nothing.
        if (next == field_22753) {
            return;
        }
        field_22753 = next;
        // The change callback runs before the caption is refreshed.
        method_25344();
        method_25346();
    }

    /** Recaptions without firing the change callback. */
    public void refreshCaption() {
        method_25346();
    }

    @Override
    protected void method_25346() {
        // Without a caption function the message stays the empty text set in the constructor.
        if (caption != null) {
            method_25355(caption.apply(intValue()));
        }
    }

    @Override
    protected void method_25344() {
        change.accept(intValue());
    }

    /* Does not call super: the frame, track and knob are drawn here instead of the vanilla sprite. */
    public void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
        TEPanel.surface(g, method_46426(), method_46427(), field_22758, field_22759, 0xFF1C2226,
                method_25367() ? 0xFFABE0D2 : 0xFF5B6970);
        // Maps the fraction onto the track between 4-pixel insets; e.g. width 108 at 0.5 puts the
        // knob 54 pixels from the left edge.
        int knob = method_46426() + 4 + (int) Math.round((field_22758 - 8) * field_22753);
        g.method_25294(method_46426() + 4, method_46427() + field_22759 - 4, method_46426() + field_22758 - 4,
                method_46427() + field_22759 - 2, 0xFF5B6970);
        g.method_25294(method_46426() + 4, method_46427() + field_22759 - 4, knob, method_46427() + field_22759 - 2,
                0xFFF2C45C);
        // A 6x6 knob centered horizontally on the knob position.
        TEPanel.fillRounded(g, knob - 3, method_46427() + field_22759 - 6, 6, 6, 0xFFF2C45C);
        TEText.drawWrappedCentered(g,
                class_310.method_1551().field_1772,
                method_25369(),
                method_46426() + 6,
                method_46427() + 1,
                field_22758 - 12,
                field_22759 - 6,
                field_22763 ? 0xFFF2F5F3 : 0xFFC3CDCE);
    }
}

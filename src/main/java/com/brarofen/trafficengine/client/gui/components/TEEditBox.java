package com.brarofen.trafficengine.client.gui.components;

import com.brarofen.trafficengine.client.gui.TEText;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;

/** Primitive text field with the workbench frame and no vanilla widget texture. */
public class TEEditBox extends class_342 {

    private final class_327 fieldFont;

    private boolean centered;
    private class_2561 hint;

    public TEEditBox(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(font, x, y, width, height, message);
        fieldFont = font;
        method_1868(0xFFF2F5F3);
        method_1860(0xFFC3CDCE);
    }

    /** Draws the text horizontally centered while keeping the caret editable. */
    public TEEditBox centered() {
        centered = true;
        return this;
    }

    @Override
    public void method_47404(class_2561 hint) {
        this.hint = hint;
        super.method_47404(hint);
    }

    /**
     * Centered fields inset by half the spare width, never less than the fixed 4; e.g. width 100
     * with a 40-wide caption gives 30.
     */
    private int textInset(Object caption) {
        return centered ? Math.max(4, (field_22758 - TEText.width(fieldFont, caption)) / 2) : 4;
    }

    /** Vanilla sends clicks with the UNcentered location; map them back so the caret lands under the cursor. */
    @Override
    public void method_25348(double mouseX, double mouseY) {
        if (!centered) {
            super.method_25348(mouseX, mouseY);
            return;
        }
        // The flag is cleared only around the super call and restored in finally, so a throwing
        // handler cannot leave it cleared.
        method_1858(false);
        try {
            // Subtracting the inset for the current text undoes the horizontal shift applied when
            // drawing.
            super.method_25348(mouseX - textInset(method_1882()), mouseY);
        } finally {
            method_1858(true);
        }
    }

    protected int frameColor() {
        return method_25370() ? 0xFFABE0D2 : 0xFF47545B;
    }

    /**
     * Width less 4 on each side, floored at 0 for fields narrower than 8.
     */
    public int method_1859() {
        return Math.max(0, field_22758 - 8);
    }

    @Override
    public void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
        if (!method_1885()) {
            return;
        }
        TEPanel.surface(g, method_46426() - 1, method_46427() - 1, field_22758 + 2, field_22759 + 2, 0xFF1C2226,
                frameColor());
        method_1858(false);
        g.method_51448().method_22903();
        // The hint is measured instead of the text only when it is shown: set, unfocused and
        // empty.
        Object caption = hint != null && !method_25370() && method_1882().isEmpty() ? hint : method_1882();
        g.method_51448().method_46416(textInset(caption), TEText.centeredY(g, fieldFont, caption, 0, field_22759), 0);
        // Pop and flag restore sit in finally so the pose stack stays balanced if drawing throws.
        try {
            super.method_48579(g, mouseX, mouseY, partialTick);
        } finally {
            g.method_51448().method_22909();
            method_1858(true);
        }
    }

}

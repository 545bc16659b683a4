package com.brarofen.trafficengine.client.gui.components;

import com.brarofen.trafficengine.client.gui.TEText;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;

/** Search field drawn on the workbench surface instead of the vanilla border. */
public class TESearchBox extends class_342 {

    private final class_327 textFont;
    private class_2561 placeholder;

    public TESearchBox(class_327 font, int x, int y, int width, int height, class_2561 hint) {
        super(font, x, y, width, height, hint);
        textFont = font;
        method_47404(hint);
        method_1880(80);
        method_1868(0xFFF2F5F3);
        method_1860(0xFFC3CDCE);
        method_1858(false);
    }

    @Override
    public void method_47404(class_2561 hint) {
        super.method_47404(hint);
        // Kept here because the centering in render measures the placeholder.
        this.placeholder = hint;
    }

    @Override
    public void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
        // The frame extends 5 pixels beyond the widget bounds on every side.
        TEPanel.surface(g, method_46426() - 5, method_46427() - 5, field_22758 + 10, field_22759 + 10, 0xFF1C2226,
                method_25370() ? 0xFFABE0D2 : 0xFF5B6970);
        /* Vertically center the text, or the placeholder when empty, within the frame. */
        g.method_51448().method_22903();
        // Centers within the enlarged frame box, not the widget's own height.
        float textY = TEText.centeredY(g, textFont,
                method_1882().isEmpty() && placeholder != null ? placeholder : method_1882(), method_46427() - 5,
                field_22759 + 10);
        // Offset is relative to the widget top because super draws at that y.
        g.method_51448().method_46416(0, textY - method_46427(), 0);
        try {
            super.method_48579(g, mouseX, mouseY, partialTick);
        } finally {
            g.method_51448().method_22909();
        }
    }
}

/*
 * A search field capped at 80 characters that vanilla draws borderless on top of a surface frame 5
 * pixels larger on every side. The frame's outline brightens while the field is focused. Before
 * the vanilla text is drawn, the pose is shifted so the text is vertically centered inside that
 * larger frame.
 */
package com.brarofen.trafficengine.client.gui.components;

import com.brarofen.trafficengine.client.gui.TEText;

import net.minecraft.network.chat.Component;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;

/** Search field drawn on the workbench surface instead of the vanilla border. */
public class TESearchBox extends EditBox {

    private final Font textFont;
    private Component placeholder;

    public TESearchBox(Font font, int x, int y, int width, int height, Component hint) {
        super(font, x, y, width, height, hint);
        textFont = font;
        // This goes through the override below, so placeholder is set before the first render.
        setHint(hint);
        setMaxLength(80);
        setTextColor(0xFFF2F5F3);
        setTextColorUneditable(0xFFC3CDCE);
        // Without the border, vanilla draws only the text, and renderWidget supplies the frame.
        setBordered(false);
    }

    @Override
    public void setHint(Component hint) {
        super.setHint(hint);
        this.placeholder = hint;
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        TEPanel.surface(g, getX() - 5, getY() - 5, width + 10, height + 10, 0xFF1C2226,
                isFocused() ? 0xFFABE0D2 : 0xFF5B6970);
        /* Vertically center the text, or the placeholder when empty, within the frame. */
        g.pose().pushPose();
        // The empty field is measured by its placeholder, so the hint stays centered like typed
        // text.
        float textY = TEText.centeredY(g, textFont,
                getValue().isEmpty() && placeholder != null ? placeholder : getValue(), getY() - 5,
                height + 10);
        // centeredY returns an absolute y, so subtracting getY() turns it into the shift applied
        // to vanilla's drawing. The pop in finally keeps the pose balanced if the super call
        // throws.
        g.pose().translate(0, textY - getY(), 0);
        try {
            super.renderWidget(g, mouseX, mouseY, partialTick);
        } finally {
            g.pose().popPose();
        }
    }
}

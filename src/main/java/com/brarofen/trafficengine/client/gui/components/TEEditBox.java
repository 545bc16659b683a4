/*
 * An EditBox that draws its own frame through TEPanel.surface and then lets vanilla draw only the
 * text, with the border switched off and the pose translated so the text sits vertically centered
 * and, after centered(), horizontally centered too. Rendering and clicking share textInset, so the
 * shift applied to the drawn text is the same one removed from click positions. Both paths turn
 * the border off only for the super call and turn it back on in a finally block, so the field is
 * bordered again between calls.
 */
package com.brarofen.trafficengine.client.gui.components;

import com.brarofen.trafficengine.client.gui.TEText;

import net.minecraft.network.chat.Component;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;

/** Primitive text field with the workbench frame and no vanilla widget texture. */
public class TEEditBox extends EditBox {

    private final Font fieldFont;

    private boolean centered;
    private Component hint;

    public TEEditBox(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
        fieldFont = font;
        setTextColor(0xFFF2F5F3);
        setTextColorUneditable(0xFFC3CDCE);
    }

    /** Draws the text horizontally centered while keeping the caret editable. */
    public TEEditBox centered() {
        centered = true;
        return this;
    }

    @Override
    public void setHint(Component hint) {
        this.hint = hint;
        super.setHint(hint);
    }

    private int textInset(Object caption) {
        // Centered text starts half the free width in, but never closer than 4 to the edge. For
        // example, width 100 with a caption 40 wide gives (100-40)/2 = 30, while a caption 96 wide
        // gives 2, which is raised to 4.
        return centered ? Math.max(4, (width - TEText.width(fieldFont, caption)) / 2) : 4;
    }

    /** Vanilla sends clicks with the UNcentered location; map them back so the caret lands under the cursor. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        if (!centered) {
            super.onClick(mouseX, mouseY);
            return;
        }
        // This matches the unbordered state used while rendering, so vanilla maps the shifted
        // click against the same layout as the drawn text.
        setBordered(false);
        try {
            super.onClick(mouseX - textInset(getValue()), mouseY);
        } finally {
            setBordered(true);
        }
    }

    protected int frameColor() {
        return isFocused() ? 0xFFABE0D2 : 0xFF47545B;
    }

    public int getInnerWidth() {
        // This leaves 4 on each side, matching the minimum inset, and clamps to 0 for very narrow
        // fields.
        return Math.max(0, width - 8);
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!isVisible()) {
            return;
        }
        TEPanel.surface(g, getX() - 1, getY() - 1, width + 2, height + 2, 0xFF1C2226,
                frameColor());
        setBordered(false);
        g.pose().pushPose();
        // The hint is measured only when vanilla would show it instead of the value, so the
        // centering follows whichever text is actually drawn.
        Object caption = hint != null && !isFocused() && getValue().isEmpty() ? hint : getValue();
        g.pose().translate(textInset(caption), TEText.centeredY(g, fieldFont, caption, 0, height), 0);
        try {
            super.renderWidget(g, mouseX, mouseY, partialTick);
        } finally {
            g.pose().popPose();
            setBordered(true);
        }
    }

}

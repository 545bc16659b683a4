/*
 * A button whose look is chosen in renderWidget from three flags: active, primary and selected.
 * Hover counts only while the button is active. The label is wrapped and centred by TEText.
 */
package com.brarofen.trafficengine.client.gui.components;

import com.brarofen.trafficengine.client.gui.TEText;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Flat rounded workbench button with a selected look and a primary look. */
public class TEButton extends Button {
    private boolean primary;
    private boolean selected;

    public TEButton(int x, int y, int width, int height, Component message, Button.OnPress onPress) {
        this(x, y, width, height, message, onPress, false);
    }

    public TEButton(int x, int y, int width, int height, Component message, Button.OnPress onPress,
                    boolean primary) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        this.primary = primary;
    }

    /**
     * Returns this so the flag can be set inline when the button is built; setSelected does the
     * same without returning it.
     */
    public TEButton selected(boolean selected) {
        this.selected = selected;
        return this;
    }

    /**
     * Only turns the primary look on; no method in this class turns it off.
     */
    public TEButton primary() {
        this.primary = true;
        return this;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        boolean hovered = active && isHoveredOrFocused();
        // Inactive wins over primary, then selected, then the hover colour.
        int fill = !active ? 0xFF24282B : primary ? 0xFFF2C45C : selected ? 0xFF4B4028
                : hovered ? 0xFF46565D : 0xFF39454B;
        TEPanel.fillRounded(graphics, getX(), getY(), width, height, fill);
        // Because && binds first, the outline shows when hovered or when selected and active.
        // Selected and primary buttons share their outline colour with the primary fill.
        if (hovered || selected && active) {
            TEPanel.outline(graphics, getX(), getY(), width, height, selected || primary ? 0xFFF2C45C : 0xFFABE0D2);
        }
        renderLabel(graphics, !active ? 0xFFC3CDCE : primary ? 0xFF18201E : selected ? 0xFFF2C45C : 0xFFF2F5F3);
    }

    protected void renderLabel(GuiGraphics graphics, int textColor) {
        // The label box is inset 3 pixels on each side of the button.
        TEText.drawWrappedCentered(graphics, Minecraft.getInstance().font, getMessage(), getX() + 3, getY(),
                width - 6, height, textColor);
    }
}

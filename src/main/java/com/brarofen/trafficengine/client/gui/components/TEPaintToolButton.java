/*
 * A button of fixed height 22 whose single boolean chooses the eraser or pencil label and icon. It
 * reuses that translated label as its tooltip and, instead of text, draws a 16-pixel icon centred
 * in the button, tinted with the text colour passed to renderLabel.
 */
package com.brarofen.trafficengine.client.gui.components;

import com.brarofen.trafficengine.client.ModGuiIcons;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/** Drawn pencil/eraser paint-tool button. */
public final class TEPaintToolButton extends TEButton {
  private final ModGuiIcons icon;

  public TEPaintToolButton(int x, int y, int width, boolean eraser, Button.OnPress action) {
    super(x, y, width, 22,
        Component.translatable("gui.trafficengine.drawing." + (eraser ? "eraser" : "pencil")), action);
    this.icon = eraser ? ModGuiIcons.ERASE : ModGuiIcons.EDIT;
    setTooltip(Tooltip.create(getMessage()));
  }

  @Override
  protected void renderLabel(GuiGraphics g, int textColor) {
    int size = 16;
    // Centring example: a button 40 wide starts the icon at getX() + 12, and the 22 height puts it
    // at getY() + 3.
    TEWorkbenchIcons.draw(g, icon,
        getX() + (width - size) / 2, getY() + (height - size) / 2, textColor);
  }
}

/*
 * Draws a sprite with the shader colour set from an ARGB value, then resets that colour to white.
 */
package com.brarofen.trafficengine.client.gui.components;

import com.brarofen.trafficengine.client.ModGuiIcons;
import com.brarofen.trafficengine.client.gui.GuiIcon;

import net.minecraft.client.gui.GuiGraphics;

/** Draws the workbench's 16-pixel icons tinted with a label colour. */
final class TEWorkbenchIcons {
    private TEWorkbenchIcons() {
    }

    static void draw(GuiGraphics graphics, ModGuiIcons icon, int x, int y, int color) {
        GuiIcon sprite = icon.getSprite();
        // The alpha uses >>> so the top byte stays in 0..255.
        graphics.setColor((color >> 16 & 255) / 255F, (color >> 8 & 255) / 255F, (color & 255) / 255F,
                (color >>> 24) / 255F);
        graphics.blit(sprite.texture(), x, y, sprite.u(), sprite.v(), sprite.width(), sprite.height(),
                sprite.textureWidth(), sprite.textureHeight());
        // Without this reset, every later GUI draw would keep this icon's tint.
        graphics.setColor(1F, 1F, 1F, 1F);
    }
}

/*
 * Draws the shared window frame: a drop shadow, the bordered surface, a header band with a "TE"
 * badge and title, a wrapped subtitle, and a divider line under the header.
 */
package com.brarofen.trafficengine.client.gui;

import com.brarofen.trafficengine.client.gui.components.TEPanel;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class TEChrome {
    private TEChrome() {
    }

    public static void draw(GuiGraphics graphics, Font font, int x, int y, int width,
                            int height, Component subtitle) {
        // By default, 35 pixels on the right of the header are kept free of subtitle text.
        draw(graphics, font, x, y, width, height, subtitle, 35);
    }

    public static void draw(GuiGraphics graphics, Font font, int x, int y, int width,
                            int height, Component subtitle, int subtitleRightMargin) {
        TEPanel.fillRounded(graphics, x + 2, y + 3, width, height, 0x48000000);
        TEPanel.surface(graphics, x, y, width, height, 0xFF24282B, 0xFF5B6970);
        TEPanel.fillRounded(graphics, x + 1, y + 1, width - 2, 35, 0xFF2B3135);
        // The rounded header band is overdrawn from y + 8 down with a square fill, so its lower
        // corners join the body without rounding.
        graphics.fill(x + 1, y + 8, x + width - 1, y + 36, 0xFF2B3135);
        TEPanel.fillRounded(graphics, x + 8, y + 8, 24, 21, 0xFF4B4028);
        TEText.drawCenteredString(graphics, font, "TE", x + 20,
                TEText.centeredY(graphics, font, "TE", y + 8, 21), 0xFFF2C45C);
        TEText.drawString(graphics, font, "TRAFFIC ENGINE", x + 40,
                TEText.centeredY(graphics, font, "TRAFFIC ENGINE", y + 4, 12),
                0xFFF2C45C, false);
        // The subtitle wraps into a 17-pixel-tall box that starts 40 pixels in and stops short of
        // the right margin.
        TEText.drawWrappedLeft(graphics, font, subtitle, x + 40, y + 17,
                width - 40 - subtitleRightMargin, 17, 0xFFF2F5F3);
        graphics.fill(x + 8, y + 35, x + width - 8, y + 36, 0xFF47545B);
    }
}

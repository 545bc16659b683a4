package com.brarofen.trafficengine.client.gui;

import com.brarofen.trafficengine.client.gui.components.TEButton;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base of the settings screens: a centred window drawn by the screen itself. Subclasses draw their
 * window before {@code super.render}, so the vanilla background is not drawn over it.
 */
public abstract class TrafficEngineScreen extends Screen {
    protected int left;
    protected int top;
    protected int windowWidth;
    protected int windowHeight;

    protected TrafficEngineScreen(Component title) {
        super(title);
    }

    /** Centres a window of the given size, shrunk to the screen when the screen is smaller. */
    protected void layoutWindow(int width, int height) {
        windowWidth = Math.min(width, this.width);
        windowHeight = Math.min(height, this.height);
        left = (this.width - windowWidth) / 2;
        top = (this.height - windowHeight) / 2;
    }

    /** Adds the header's close button, inside the 35 pixels the chrome keeps free on the right. */
    protected void addCloseButton() {
        addRenderableWidget(new TEButton(left + windowWidth - 29, top + 8, 21, 21,
                Component.literal("\u00D7"), button -> onClose()));
    }

    protected void renderWindow(GuiGraphics graphics) {
        graphics.fill(0, 0, width, height, 0x700E100E);
        TEChrome.draw(graphics, font, left, top, windowWidth, windowHeight, title);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

/*
 * Shrinks the editor to fit windows smaller than its minimum size by laying it out in a virtual,
 * scaled coordinate space and dividing every mouse position by the same factor. init computes the
 * scale, swaps in the scaled width and height only while initEditor lays out widgets, then
 * restores the real size. Rendering must call beginWindow before finishWindow so the pose push and
 * pop pair up.
 */
package com.brarofen.trafficengine.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.client.gui.GuiGraphics;

/** Lays out and draws the editor in a scaled coordinate space so it fits smaller windows. */
public abstract class ScaledTrafficEngineScreen extends TrafficEngineScreen {
    private float uiScale = 1F;

    protected ScaledTrafficEngineScreen(Component title) {
        super(title);
    }

    @Override
    protected final void init() {
        int actualWidth = width;
        int actualHeight = height;
        // Example: a 456x356 window with preferred scale 1 gives min(1, min(0.75, 1.0)) = 0.75, so
        // layout sees a 608x475 screen.
        uiScale = Math.min(preferredScale(), Math.min(width / 608F, height / (float) minimumEditorHeight()));
        width = Math.round(width / uiScale);
        height = Math.round(height / uiScale);
        initEditor();
        // Restoring the real size matters because beginWindow fills the backdrop in unscaled space
        // before applying the scale.
        width = actualWidth;
        height = actualHeight;
    }

    /** Upper bound for the UI scale; windows too small for the editor scale down further. */
    protected float preferredScale() {
        return 1F;
    }

    protected int minimumEditorHeight() {
        return 356;
    }

    protected abstract void initEditor();

    protected void refreshEditor() {
        clearWidgets();
        // Re-running init also recomputes the scale, so a resized window gets a fresh layout.
        init();
    }

    protected void beginWindow(GuiGraphics graphics) {
        graphics.fill(0, 0, width, height, 0x700E100E);
        graphics.pose().pushPose();
        graphics.pose().scale(uiScale, uiScale, 1F);
        TEChrome.draw(graphics, font, left, top, windowWidth, windowHeight, title);
    }

    protected void finishWindow(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawing happens inside the scaled pose, so hover checks need the mouse position in
        // editor units.
        super.render(graphics, (int) (mouseX / uiScale), (int) (mouseY / uiScale), partialTick);
        graphics.pose().popPose();
    }

    protected double editorCoordinate(double coordinate) {
        return coordinate / uiScale;
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        return super.mouseClicked(x / uiScale, y / uiScale, button);
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        return super.mouseReleased(x / uiScale, y / uiScale, button);
    }

    @Override
    public boolean mouseDragged(double x, double y, int button, double dragX, double dragY) {
        // Drag deltas are distances in screen pixels, so they are divided by the scale as well.
        return super.mouseDragged(x / uiScale, y / uiScale, button, dragX / uiScale, dragY / uiScale);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double delta) {
        // Scroll amounts are not positions, so only x and y are converted.
        return super.mouseScrolled(x / uiScale, y / uiScale, horizontal, delta);
    }

    @Override
    public void mouseMoved(double x, double y) {
        super.mouseMoved(x / uiScale, y / uiScale);
    }
}

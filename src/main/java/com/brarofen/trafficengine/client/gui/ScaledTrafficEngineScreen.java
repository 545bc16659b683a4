package com.brarofen.trafficengine.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_332;

/** Lays out and draws the editor in a scaled coordinate space so it fits smaller windows. */
public abstract class ScaledTrafficEngineScreen extends TrafficEngineScreen {
    private float uiScale = 1F;

    protected ScaledTrafficEngineScreen(class_2561 title) {
        super(title);
    }

    @Override
    protected final void method_25426() {
        // The real size is saved so it can be restored after layout.
        int actualWidth = field_22789;
        int actualHeight = field_22790;
        // For example, a 456 by 356 window gives min(1, 0.75, 1) = 0.75, so the editor lays out as
        // 608 by about 475.
        uiScale = Math.min(preferredScale(), Math.min(field_22789 / 608F, field_22790 / (float) minimumEditorHeight()));
        field_22789 = Math.round(field_22789 / uiScale);
        field_22790 = Math.round(field_22790 / uiScale);
        // The editor lays out in scaled coordinates, and the real size is put back afterwards for
        // full-window drawing.
        initEditor();
        field_22789 = actualWidth;
        field_22790 = actualHeight;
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
        method_37067();
        method_25426();
    }

    protected void beginWindow(class_332 graphics) {
        // Runs before scaling, so it covers the real window.
        graphics.method_25294(0, 0, field_22789, field_22790, 0x700E100E);
        graphics.method_51448().method_22903();
        graphics.method_51448().method_22905(uiScale, uiScale, 1F);
        TEChrome.draw(graphics, field_22793, left, top, windowWidth, windowHeight, field_22785);
    }

    protected void finishWindow(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, (int) (mouseX / uiScale), (int) (mouseY / uiScale), partialTick);
        // Pops the scale pushed in beginWindow, so the two calls must always be paired.
        graphics.method_51448().method_22909();
    }

    protected double editorCoordinate(double coordinate) {
        return coordinate / uiScale;
    }

    @Override
    public boolean method_25402(double x, double y, int button) {
        return super.method_25402(x / uiScale, y / uiScale, button);
    }

    @Override
    public boolean method_25406(double x, double y, int button) {
        return super.method_25406(x / uiScale, y / uiScale, button);
    }

    @Override
    public boolean method_25403(double x, double y, int button, double dragX, double dragY) {
        return super.method_25403(x / uiScale, y / uiScale, button, dragX / uiScale, dragY / uiScale);
    }

    @Override
    public boolean method_25401(double x, double y, double horizontal, double delta) {
        // Only the position is unscaled; scroll amounts are passed through unchanged.
        return super.method_25401(x / uiScale, y / uiScale, horizontal, delta);
    }

    @Override
    public void method_16014(double x, double y) {
        super.method_16014(x / uiScale, y / uiScale);
    }
}

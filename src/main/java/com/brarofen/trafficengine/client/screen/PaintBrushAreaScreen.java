/*
 * Lets the player pick one of three area shapes and one of three paint styles (numbered 1 to 3)
 * for the paint brush, with a sample preview drawn in the parent's paint tint. The constructor
 * copies the parent's current area settings. Each button stores its value locally and calls
 * refreshEditor. The chosen shape and style are written back to the parent only in onClose, which
 * then returns to the parent screen.
 */
package com.brarofen.trafficengine.client.screen;

import com.brarofen.trafficengine.client.gui.RoadAreaPreview;
import com.brarofen.trafficengine.client.gui.ScaledTrafficEngineScreen;
import com.brarofen.trafficengine.client.gui.TEText;
import com.brarofen.trafficengine.client.gui.components.TEButton;
import com.brarofen.trafficengine.client.gui.components.TEPanel;
import com.brarofen.trafficengine.item.RoadAreaGeometry;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class PaintBrushAreaScreen extends ScaledTrafficEngineScreen {
    private static final String KEY = "gui.trafficengine.paint_brush.area.";
    private final PaintBrushScreen parent;
    private int shape;
    private int style;
    private int previewX;
    private int previewWidth;
    private RoadAreaGeometry.Result preview;

    public PaintBrushAreaScreen(PaintBrushScreen parent) {
        super(Component.translatable(KEY + "title"));
        this.parent = parent;
        shape = parent.areaShape;
        // The style buttons cover only 1 to 3, so a parent areaStyle of 0 would leave no button
        // selected; it falls back to 1 instead. The options screen sets areaStyle to 0 whenever a
        // line option is picked.
        style = parent.areaStyle > 0 ? parent.areaStyle : 1;
    }

    private Component text(String suffix) {
        return Component.translatable(KEY + suffix);
    }

    @Override
    protected float preferredScale() {
        return 0.94F;
    }

    @Override
    protected void initEditor() {
        layoutWindow(536, 330);
        addCloseButton();
        int x = left + 16;
        // The preview panel sits 348 px right of the window edge and leaves a 14 px right margin;
        // with a 536 px window it is 174 px wide.
        previewX = left + 348;
        previewWidth = windowWidth - 362;
        // Each pass adds one column: a shape button in the row at top+72 and a style button in the
        // row at top+132, spaced 106 px apart (offsets 0, 106, 212).
        for (int i = 0; i < 3; i++) {
            // Copies of the loop index are taken because the button lambdas can capture only
            // effectively final locals.
            int value = i;
            addRenderableWidget(new TEButton(x + i * 106, top + 72, 100, 22,
                    text("shape." + i), button -> {
                        shape = value;
                        refreshEditor();
                    }).selected(shape == value));
            int paintStyle = i + 1;
            addRenderableWidget(new TEButton(x + i * 106, top + 132, 100, 22,
                    text("style." + paintStyle), button -> {
                        style = paintStyle;
                        refreshEditor();
                    }).selected(style == paintStyle));
        }
        // The sample is built here, at layout time, so render does not rebuild it every frame.
        preview = RoadAreaPreview.sample(shape, style);
        addRenderableWidget(new TEButton(left + windowWidth - 106, top + windowHeight - 30, 90, 22,
                Component.translatable("gui.done"), button -> onClose()).primary());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float tick) {
        beginWindow(graphics);
        int x = left + 16;
        TEText.drawString(graphics, font, text("shape.title"), x, top + 54, 0xFFC3CDCE, false);
        TEText.drawString(graphics, font, text("style.title"), x, top + 114, 0xFFC3CDCE, false);
        TEText.drawString(graphics, font, text("color.title"), x, top + 182, 0xFFC3CDCE, false);
        graphics.fill(x, top + 202, x + 12, top + 214, parent.paintTint());
        TEText.drawString(graphics, font, parent.paintColor().getValueTranslation(), x + 20, top + 203, 0xFFF2F5F3, false);
        TEText.drawWordWrap(graphics, font, text("usage." + shape), x, top + 248, 314, 0xFFF2F5F3);
        TEText.drawString(graphics, font, Component.translatable("gui.trafficengine.paint_brush.usage.clear"), x,
                top + 280, 0xFFC3CDCE, false);

        TEPanel.draw(graphics, previewX, top + 46, previewWidth, 244);
        TEText.drawString(graphics, font, Component.translatable("gui.trafficengine.paint_brush.preview"),
                previewX + 10, top + 56, 0xFFF2C45C, false);
        RoadAreaPreview.draw(graphics, preview, previewX + 10, top + 80, previewWidth - 20, 174, parent.paintTint());
        TEText.drawCenteredString(graphics, font, Component.translatable(
                "gui.trafficengine.paint_brush.area.corners", RoadAreaGeometry.cornerCount(shape)),
                previewX + previewWidth / 2, top + 268, 0xFFC3CDCE);
        finishWindow(graphics, mouseX, mouseY, tick);
    }

    @Override
    public void onClose() {
        // This is the only place the choices reach the parent, so any path that closes this screen
        // must go through onClose.
        parent.areaShape = shape;
        parent.areaStyle = style;
        minecraft.setScreen(parent);
    }
}

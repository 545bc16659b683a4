/*
 * Edits the parent brush's line-painting settings: single or batch mode, whether a connecting line
 * is drawn and its style, path shape, dash gap, row count, curve spacing, centre-row colour and
 * line position. It shows a live preview and usage text alongside. Four predicates decide which
 * optional rows appear. initEditor caches them in the show fields, sizes the window from footerY
 * and stacks rows ROW_HEIGHT apart; render draws labels at matching offsets from the same cached
 * flags. Every option button goes through choice, which writes straight to the parent and calls
 * refreshEditor, so visibility and layout follow the new state.
 */
package com.brarofen.trafficengine.client.screen;

import com.brarofen.trafficengine.client.gui.RoadAreaPreview;
import com.brarofen.trafficengine.client.gui.RoadLinePreview;
import com.brarofen.trafficengine.client.gui.ScaledTrafficEngineScreen;
import com.brarofen.trafficengine.client.gui.TEText;
import com.brarofen.trafficengine.client.gui.components.TEButton;
import com.brarofen.trafficengine.client.gui.components.TEPanel;
import com.brarofen.trafficengine.item.RoadPaintPlan;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class PaintBrushOptionsScreen extends ScaledTrafficEngineScreen {
    private static final String KEY = "gui.trafficengine.paint_brush.";
    private static final int WINDOW_WIDTH = 536;
    private static final int CONTENT_TOP = 46;
    private static final int CONTROL_WIDTH = 314;
    private static final int ROW_HEIGHT = 44;
    private static final int LABEL_HEIGHT = 14;
    private static final int BUTTON_HEIGHT = 22;
    private static final int BUTTON_GAP = 6;
    /**
     * Two buttons share one control row: (314 - 6) / 2 = 154 px each.
     */
    private static final int PAIR_WIDTH = (CONTROL_WIDTH - BUTTON_GAP) / 2;
    /**
     * Display order of the line style ids and of the position ids, left to right.
     */
    private static final int[] STYLE_ORDER = {3, 1, 2, 0};
    private static final int[] POSITIONS = {1, 0, 2};

    private final PaintBrushScreen parent;
    private int controlsX;
    private int contentY;
    private int previewX;
    private int previewWidth;
    private int widthY;
    private boolean showDashGap;
    private boolean showPosition;
    private boolean showSpacing;
    private boolean showCenterColor;
    private RoadPaintPlan.Markings pathPreview;

    private final Component modeLabel = text("mode.title");
    private final Component connectionsLabel = text("connection.title");
    private final Component styleLabel = text("style.title");
    private final Component pathLabel = text("path.title");
    private final Component dashLabel = text("dash.title");
    private final Component widthLabel = text("rows");
    private final Component spacingLabel = text("curve_spacing");
    private final Component previewLabel = text("preview");
    private final Component positionLabel = text("position.title");
    private final Component usageLabel = text("usage.title");
    private final Component patternLabel = text("preview.pattern");
    private Component guide;
    private Component connectionCaption;

    public PaintBrushOptionsScreen(PaintBrushScreen parent) {
        super(Component.translatable(KEY + "options"));
        this.parent = parent;
    }

    private static Component text(String suffix) {
        return Component.translatable(KEY + suffix);
    }

    /**
     * Any option pick sets parent.areaStyle to 0, which switches the brush out of area painting.
     * The mode buttons test areaStyle == 0, so neither mode shows as selected while an area style
     * is set.
     */
    private TEButton choice(int x, int y, int width, Component caption,
                            boolean selected, Runnable action) {
        return addRenderableWidget(new TEButton(x, y, width, BUTTON_HEIGHT, caption, button -> {
            parent.areaStyle = 0;
            action.run();
            refreshEditor();
        }).selected(selected));
    }

    @Override
    protected float preferredScale() {
        return 0.94F;
    }

    @Override
    protected int minimumEditorHeight() {
        // Keeps the editor tall enough for the Done button at footerY plus a 20 px margin.
        return Math.max(super.minimumEditorHeight(), footerY() + BUTTON_HEIGHT + 20);
    }

    private boolean hasDashGap() {
        return parent.batchPainting && parent.lineStyle == 1;
    }

    private boolean hasSpacing() {
        return parent.batchPainting && parent.lineStyle >= 0 && parent.paintWidth > 1;
    }

    private boolean hasCenterColor() {
        return hasSpacing() && RoadPaintPlan.hasCenterRow(parent.paintWidth);
    }

    private boolean hasPosition() {
        // Position applies only to a visible line, either in single mode or in a straight, one-row
        // batch.
        return parent.lineStyle >= 0
                && (!parent.batchPainting || parent.pathShape == 0 && parent.paintWidth == 1);
    }

    private int widthOffset() {
        // Rows above the width row are mode, connection, style and path, plus dash when shown: 46
        // + 4*44 = 222, or 266 with dash.
        return CONTENT_TOP + (hasDashGap() ? 5 : 4) * ROW_HEIGHT;
    }

    private int previewBottom() {
        // The preview panel is taller for the 94 px multi-row preview, and otherwise 24 px taller
        // when the position row must fit.
        return previewHeight() == 94 ? 294 : (hasPosition() ? 272 : 248);
    }

    private int footerY() {
        // Because of precedence, the label height is added only in the branch without centre
        // colour. Example with no dash, spacing or position: 222 + 14 = 236 against 248 + 8 = 256,
        // so the footer sits at 256.
        int lastControl = widthOffset()
                + (hasCenterColor() ? 2 * ROW_HEIGHT : (hasSpacing() ? ROW_HEIGHT : 0) + LABEL_HEIGHT);
        return Math.max(lastControl, previewBottom() + 8);
    }

    @Override
    protected void initEditor() {
        // Flags are cached so render draws labels for exactly the rows laid out here, even if the
        // parent changes before the next refresh.
        showDashGap = hasDashGap();
        showSpacing = hasSpacing();
        showCenterColor = hasCenterColor();
        showPosition = hasPosition();
        layoutWindow(WINDOW_WIDTH, footerY() + BUTTON_HEIGHT + 8);
        addCloseButton();
        controlsX = left + 16;
        contentY = top + CONTENT_TOP;
        previewX = controlsX + CONTROL_WIDTH + 18;
        // The width fills the window up to a 14 px right margin.
        previewWidth = left + windowWidth - 14 - previewX;
        widthY = top + widthOffset();
        // The position is normalized before the buttons below read it, so the selected position
        // button matches the value actually kept.
        parent.linePosition = RoadPaintPlan.normalizePosition(
                parent.batchPainting, parent.paintWidth, parent.pathShape, parent.linePosition);
        // A curve sample is built only for batch curves or roundabouts. Otherwise it stays null
        // and drawPreview draws a straight line.
        pathPreview = parent.batchPainting && parent.pathShape > 0
                ? RoadAreaPreview.curveSample(parent.pathShape, parent.paintWidth, parent.lineStyle,
                parent.dashGap, parent.curveSpacing, parent.yellowCenter)
                : null;
        // The index is lineStyle + 1, so the off value -1 maps to caption 0.
        connectionCaption = text("connection." + (parent.lineStyle + 1));
        String suffix = !parent.batchPainting ? "usage.single" : switch (parent.pathShape) {
            case 1 -> "usage.curve";
            case 2 -> "usage.roundabout";
            default -> "usage.batch";
        };
        guide = text(suffix);

        int right = controlsX + PAIR_WIDTH + BUTTON_GAP;
        int y = contentY + LABEL_HEIGHT;
        // Choosing single mode also resets the path to straight, since the path buttons are
        // enabled only in batch mode.
        choice(controlsX, y, PAIR_WIDTH, text("mode.single.short"),
                parent.areaStyle == 0 && !parent.batchPainting, () -> {
                    parent.batchPainting = false;
                    parent.pathShape = 0;
                });
        choice(right, y, PAIR_WIDTH, text("mode.batch.short"),
                parent.areaStyle == 0 && parent.batchPainting, () -> parent.batchPainting = true);

        y += ROW_HEIGHT;
        // Turning the connection off also forces a straight path. Turning it on restores style 3
        // only when it was off, keeping any existing style.
        choice(controlsX, y, PAIR_WIDTH, text("connection.off.short"), parent.lineStyle < 0, () -> {
            parent.lineStyle = -1;
            parent.pathShape = 0;
        });
        choice(right, y, PAIR_WIDTH, text("connection.on.short"), parent.lineStyle >= 0, () -> {
            if (parent.lineStyle < 0) {
                parent.lineStyle = 3;
            }
        });

        y += ROW_HEIGHT;
        // Four style buttons: (314 - 18) / 4 = 74 px each.
        int styleWidth = (CONTROL_WIDTH - (STYLE_ORDER.length - 1) * BUTTON_GAP) / STYLE_ORDER.length;
        for (int i = 0; i < STYLE_ORDER.length; i++) {
            int style = STYLE_ORDER[i];
            // Style buttons stay visible but are disabled while the connection is off.
            choice(controlsX + i * (styleWidth + BUTTON_GAP), y, styleWidth,
                    text("style." + style), parent.lineStyle == style, () -> parent.lineStyle = style)
                    .active = parent.lineStyle >= 0;
        }

        y += ROW_HEIGHT;
        // Three path buttons of (314 - 12) / 3 = 100 px. Picking a curve or roundabout turns the
        // line on with style 3 if it was off.
        int shapeWidth = (CONTROL_WIDTH - 2 * BUTTON_GAP) / 3;
        for (int i = 0; i < 3; i++) {
            int shape = i;
            choice(controlsX + i * (shapeWidth + BUTTON_GAP), y, shapeWidth,
                    text("path." + shape), parent.pathShape == shape, () -> {
                        parent.pathShape = shape;
                        if (shape > 0 && parent.lineStyle < 0) {
                            parent.lineStyle = 3;
                        }
                    }).active = parent.batchPainting;
        }

        if (showDashGap) {
            y += ROW_HEIGHT;
            choice(controlsX, y, PAIR_WIDTH, text("dash.city"), parent.dashGap == 2,
                    () -> parent.dashGap = 2);
            choice(right, y, PAIR_WIDTH, text("dash.highway"), parent.dashGap == 4,
                    () -> parent.dashGap = 4);
        }

        // Seven row-count buttons of (314 - 36) / 7 = 39 px each, enabled only in batch mode.
        int rowWidth = (CONTROL_WIDTH - 6 * BUTTON_GAP) / 7;
        for (int row = 1; row <= 7; row++) {
            int value = row;
            choice(controlsX + (row - 1) * (rowWidth + BUTTON_GAP), widthY + LABEL_HEIGHT, rowWidth,
                    Component.literal(Integer.toString(value)), parent.paintWidth == value,
                    () -> parent.paintWidth = value).active = parent.batchPainting;
        }

        if (showSpacing) {
            int count = 5;
            // Five spacing buttons of (314 - 24) / 5 = 58 px; value 2 sits at offset 0 and value 6
            // at 4 * 64 = 256.
            int buttonWidth = (CONTROL_WIDTH - (count - 1) * BUTTON_GAP) / count;
            for (int spacing = 2; spacing <= 6; spacing++) {
                int value = spacing;
                int x = controlsX + (value - 2) * (buttonWidth + BUTTON_GAP);
                choice(x, widthY + ROW_HEIGHT + LABEL_HEIGHT, buttonWidth,
                        Component.literal(Integer.toString(value)), parent.curveSpacing == value,
                        () -> parent.curveSpacing = value);
            }
        }

        if (showCenterColor) {
            // The centre-colour pair goes two rows below the width label, after the spacing row.
            y = widthY + 2 * ROW_HEIGHT;
            choice(controlsX, y, PAIR_WIDTH, text("center.same"), !parent.yellowCenter,
                    () -> parent.yellowCenter = false);
            choice(right, y, PAIR_WIDTH, text("center.yellow"), parent.yellowCenter,
                    () -> parent.yellowCenter = true);
        }

        if (showPosition) {
            // The three position buttons share the preview width minus margins; with a 174 px
            // preview each is 48 px.
            int positionWidth = (previewWidth - 28) / POSITIONS.length;
            for (int i = 0; i < POSITIONS.length; i++) {
                int position = POSITIONS[i];
                choice(previewX + 10 + i * (positionWidth + BUTTON_GAP), positionY() + LABEL_HEIGHT,
                        positionWidth, text("position." + position), parent.linePosition == position,
                        () -> parent.linePosition = position);
            }
        }
        addRenderableWidget(new TEButton(left + windowWidth - 106, top + footerY(), 90, BUTTON_HEIGHT,
                Component.translatable("gui.done"), button -> onClose()).primary());
    }

    private int previewHeight() {
        // The preview is taller only for multi-row batch painting.
        return parent.batchPainting && parent.paintWidth > 1 ? 94 : 46;
    }

    private int positionY() {
        // The preview starts 34 px below the panel top; 22 px after it leaves room for the
        // connection caption, drawn 20 px above this y.
        return contentY + 34 + previewHeight() + 22;
    }

    private void label(GuiGraphics graphics, Component text, int y) {
        TEText.drawWrappedLeft(graphics, font, text, controlsX, y, CONTROL_WIDTH, LABEL_HEIGHT, 0xFFC3CDCE);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float tick) {
        beginWindow(graphics);
        label(graphics, modeLabel, contentY);
        label(graphics, connectionsLabel, contentY + ROW_HEIGHT);
        label(graphics, styleLabel, contentY + 2 * ROW_HEIGHT);
        label(graphics, pathLabel, contentY + 3 * ROW_HEIGHT);
        if (showDashGap) {
            label(graphics, dashLabel, contentY + 4 * ROW_HEIGHT);
        }
        TEText.drawWrappedCentered(graphics, font, widthLabel, controlsX, widthY, CONTROL_WIDTH,
                LABEL_HEIGHT, 0xFFC3CDCE);
        if (showSpacing) {
            TEText.drawWrappedCentered(graphics, font, spacingLabel, controlsX, widthY + ROW_HEIGHT,
                    CONTROL_WIDTH, LABEL_HEIGHT, 0xFFC3CDCE);
        }

        int panelBottom = top + previewBottom();
        TEPanel.draw(graphics, previewX, contentY, previewWidth, panelBottom - contentY);
        int x = previewX + 10;
        int width = previewWidth - 20;
        TEText.drawWrappedLeft(graphics, font, previewLabel, x, contentY + 8, width, 16, 0xFFF2C45C);
        drawPreview(graphics, x, contentY + 34, width, previewHeight());
        TEText.drawWrappedLeft(graphics, font, connectionCaption, x, positionY() - 20, width, 16, 0xFFF2F5F3);
        if (showPosition) {
            TEText.drawWrappedLeft(graphics, font, positionLabel, x, positionY(), width, LABEL_HEIGHT, 0xFFC3CDCE);
        }
        // The usage text moves down 44 px when the position buttons occupy the space above it.
        int guideY = positionY() + (showPosition ? 44 : 11);
        TEText.drawWrappedLeft(graphics, font, usageLabel, x, guideY, width, 16, 0xFFF2C45C);
        // The guide text may use the panel space that remains down to 22 px above its bottom.
        TEText.drawWrappedLeft(graphics, font, guide, x, guideY + 16, width, panelBottom - guideY - 22, 0xFFF2F5F3);
        finishWindow(graphics, mouseX, mouseY, tick);
    }

    private void drawPreview(GuiGraphics graphics, int x, int y, int width, int height) {
        if (pathPreview != null) {
            RoadAreaPreview.draw(graphics, pathPreview, x, y, width, height, parent.paintTint());
            return;
        }

        // Straight previews get a dark backdrop first; with no connecting line only a centred
        // pattern caption is drawn on it.
        graphics.fill(x, y, x + width, y + height, 0xFF1C1E20);
        if (parent.lineStyle < 0) {
            TEText.drawWrappedCentered(graphics, font, patternLabel, x + 2, y + 2, width - 4,
                    height - 4, 0xFFF2F5F3);
            return;
        }

        // Single mode always previews one row. A yellow centre is requested only while the
        // centre-colour row is shown.
        RoadLinePreview.straight(graphics, x, y, width, height, parent.lineStyle,
                parent.batchPainting ? parent.paintWidth : 1, parent.dashGap, parent.linePosition,
                false, parent.paintTint(), parent.curveSpacing,
                showCenterColor && parent.yellowCenter);
    }

    @Override
    public void onClose() {
        // Settings were already written to the parent by each choice, so closing only switches
        // screens.
        minecraft.setScreen(parent);
    }
}

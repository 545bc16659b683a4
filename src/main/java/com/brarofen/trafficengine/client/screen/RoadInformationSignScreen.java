/*
 * Editing screen for one road information sign: the constructor copies the sign's four
 * destinations, arrows and distances, plus its theme, speed, enabled flag and design, into the
 * screen's own fields. The player edits those fields either through a speed form (variable-speed
 * signs) or through three tabs for content, appearance and layout. A scaled live preview is drawn
 * from the same fields on every frame. On close, one update packet carrying all fields goes to the
 * server unless the discard button was used. initEditor clears its widget references before adding
 * widgets, so edits are kept in fields rather than in widgets, and a pop-up panel-colour menu
 * takes over mouse and key input while it is open.
 */
package com.brarofen.trafficengine.client.screen;

import com.brarofen.trafficengine.block.RoadInformationSignBlock;
import com.brarofen.trafficengine.block.entity.RoadInformationSignBlockEntity;
import com.brarofen.trafficengine.client.ber.RoadSignGraphics;
import com.brarofen.trafficengine.client.gui.ScaledTrafficEngineScreen;
import com.brarofen.trafficengine.client.gui.TEText;
import com.brarofen.trafficengine.client.gui.components.TEButton;
import com.brarofen.trafficengine.client.gui.components.TEEditBox;
import com.brarofen.trafficengine.client.gui.components.TEPanel;
import com.brarofen.trafficengine.data.RoadSignDesign;
import com.brarofen.trafficengine.network.NetworkDirection;
import com.brarofen.trafficengine.network.packets.cts.RoadInformationSignPacket;
import com.brarofen.trafficengine.registry.ModNetworkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class RoadInformationSignScreen extends ScaledTrafficEngineScreen {
    private static final String KEY = "gui.trafficengine.road_sign.";
    /**
     * Index 0 means no arrow, and the indices match the values stored in arrows; the buttons draw
     * their icon with drawArrowIcon, so these strings serve only as button messages.
     */
    private static final String[] ARROWS = {"", "↑", "←", "→", "↖", "↗", "↓"};
    private final RoadInformationSignBlockEntity sign;
    /**
     * Per-row working copies, indexed 0 to 3 to match the four rows read in the constructor; only
     * rows below the design's visible count get edit widgets.
     */
    private final String[] lines = new String[4];
    private final String[] distances = new String[4];
    private final EditBox[] distanceFields = new EditBox[4];
    private final int[] arrows = new int[4];
    private final EditBox[] fields = new EditBox[4];
    private final TEButton[] panelButtons = new TEButton[4];
    private final List<TEButton> panelChoices = new ArrayList<>();
    /**
     * -1 means no panel-colour menu is open; otherwise it holds the row whose menu is shown, and
     * render, mouseClicked and keyPressed all branch on it.
     */
    private int panelMenuRow = -1;
    private int panelMenuX, panelMenuY;
    private static final int PANEL_MENU_WIDTH = 100;
    /**
     * 108 fits five 20-pixel options plus a 4-pixel margin at top and bottom: 4 + 5 * 20 + 4.
     */
    private static final int PANEL_MENU_HEIGHT = 108;
    private EditBox speedInput;
    private RoadSignDesign design;
    private final RoadSignGraphics.Layout previewLayout = new RoadSignGraphics.Layout();
    /**
     * tab is 0 for content, 1 for appearance and 2 for layout; selectedRow picks which destination
     * field receives focus after a rebuild.
     */
    private int theme, speed, tab, selectedRow;
    /**
     * saved stops onClose from sending the packet twice, and discard, set only by the discard
     * button, skips sending altogether.
     */
    private boolean enabled, saved, discard;
    private int previewX, previewWidth;
    /**
     * Set in render and read back in mouseClicked to map a click into sign coordinates;
     * previewScale stays 0 until the first frame, so clicks on the preview are ignored before
     * then.
     */
    private float previewLeft, previewTop, previewScale;

    public RoadInformationSignScreen(RoadInformationSignBlockEntity sign) {
        // The title key depends on the kind: VARIABLE_SPEED maps to speed_title, LARGE to
        // extra_large_title, HIGHWAY to large_title, and any other kind to title.
        super(Component.translatable(KEY + (sign.kind() == RoadInformationSignBlock.Kind.VARIABLE_SPEED ? "speed_title"
                : sign.kind() == RoadInformationSignBlock.Kind.LARGE ? "extra_large_title"
                : sign.kind() == RoadInformationSignBlock.Kind.HIGHWAY ? "large_title" : "title")));
        this.sign = sign;
        // Edits go into these copies and never into the block entity directly; the server only
        // receives them through the packet sent in onClose.
        for (int i = 0; i < 4; i++) {
            lines[i] = sign.destination(i);
            arrows[i] = sign.arrow(i);
            distances[i] = sign.distance(i);
        }
        theme = sign.theme();
        speed = sign.speed();
        enabled = sign.enabled();
        design = sign.design();
    }

    private Component text(String suffix) { return Component.translatable(KEY + suffix); }

    /**
     * Every choice button runs its action and then calls refreshEditor, so selected states and
     * labels are worked out again from the updated fields.
     */
    private void choice(int x, int y, int width, Component caption, boolean selected, Runnable action) {
        addRenderableWidget(new TEButton(x, y, width, 22, caption, b -> { action.run(); refreshEditor(); })
                .selected(selected));
    }

    private void label(GuiGraphics g, String key, int y) {
        TEText.drawString(g, font, text(key), left + 20, top + y, 0xFFC3CDCE, false);
    }

    /**
     * A row of 0 or more also records the box in fields, which setInitialFocus and the preview
     * click handler use to focus that row.
     */
    private void edit(int x, int y, int width, String value, int max, Component caption,
                      Consumer<String> respond, int row) {
        EditBox box = addRenderableWidget(new TEEditBox(font, x, y, width, 20, caption));
        box.setMaxLength(max);
        box.setValue(value);
        box.setResponder(respond);
        if (row >= 0) fields[row] = box;
    }

    /**
     * The current panel colours are carried into the new design, which is then passed through
     * constrainedTo with the sign's row capacity and the kind's maximum text size. This includes
     * sizes stepped past the limit by the plus and minus buttons.
     */
    private void updateDesign(int rows, int alignment, int size, int ink, int frame,
                              boolean bold, int arrowPosition, boolean dividers) {
        design = new RoadSignDesign(rows, alignment, size, ink, frame, bold, arrowPosition, dividers,
                design.panelColors()).constrainedTo(sign.rowCapacity(),
                RoadInformationSignBlock.maxTextSize(sign.kind()));
    }

    @Override
    protected void initEditor() {
        // LARGE signs get a taller window, 406 instead of 336 pixels, and the preview panel takes
        // the width left of 592 after the editor column.
        layoutWindow(592, sign.kind() == RoadInformationSignBlock.Kind.LARGE ? 406 : 336);
        addCloseButton();
        previewX = left + 304;
        previewWidth = windowWidth - 320;
        // References from any earlier build are cleared, so rows not built this time (fewer
        // visible rows, or another tab) stay null.
        Arrays.fill(fields, null);
        Arrays.fill(distanceFields, null);
        Arrays.fill(panelButtons, null);
        panelChoices.clear();
        // A rebuild always starts with the panel menu closed; panelChoices is emptied here without
        // removeWidget.
        panelMenuRow = -1;
        speedInput = null;

        // Variable-speed signs have no tabs, so tab is ignored for them.
        if (sign.kind() == RoadInformationSignBlock.Kind.VARIABLE_SPEED) initSpeed();
        else {
            for (int i = 0; i < 3; i++) {
                int selected = i;
                // Tab buttons are 84 wide at a 90-pixel pitch, placing them at left + 16, 106 and
                // 196; the lambda captures a copy of i because the loop variable is not
                // effectively final.
                choice(left + 16 + i * 90, top + 44, 84, text("tab." + i), tab == i, () -> tab = selected);
            }
            if (tab == 0) initContent();
            else if (tab == 1) initAppearance();
            else initLayout();
        }
        // The discard flag must be set before onClose, because onClose checks it to decide whether
        // to send.
        addRenderableWidget(new TEButton(left + 16, top + windowHeight - 30, 90, 22, text("discard"),
                b -> { discard = true; onClose(); }));
        // Save only closes the screen; the packet is sent by onClose.
        addRenderableWidget(new TEButton(left + windowWidth - 106, top + windowHeight - 30, 90, 22,
                text("save"), b -> onClose()).primary());
    }

    private void initSpeed() {
        EditBox number = addRenderableWidget(new TEEditBox(font, left + 20, top + 96, 252, 26, text("speed")));
        speedInput = number;
        number.setMaxLength(3);
        // The filter accepts zero to three digits, so the empty string is allowed while typing.
        number.setFilter(s -> s.matches("[0-9]{0,3}"));
        number.setValue(Integer.toString(speed));
        number.setResponder(s -> {
            // Empty input keeps the last speed, and other values are clamped to 5 to 200: typing 3
            // stores 5, and 999 stores 200, while the box still shows what was typed.
            if (!s.isEmpty()) speed = Math.max(5, Math.min(200, Integer.parseInt(s)));
        });
        int[] limits = {30, 50, 70, 90, 110, 130};
        for (int i = 0; i < limits.length; i++) {
            int value = limits[i];
            // Presets sit in a grid of three columns: i % 3 picks the column and i / 3 the row, so
            // 110 (i = 4) lands at left + 106, top + 181.
            choice(left + 20 + i % 3 * 86, top + 153 + i / 3 * 28, 80, Component.literal(Integer.toString(value)),
                    speed == value, () -> speed = value);
        }
        // The label shows the current state, and pressing it flips enabled.
        choice(left + 20, top + 233, 252, text(enabled ? "enabled" : "disabled"), enabled, () -> enabled = !enabled);
        setInitialFocus(number);
    }

    private void initContent() {
        // Each visible row takes a 70-pixel band holding a destination field, a distance field, a
        // panel button and a line of arrow buttons below them.
        int count = design.visibleRows(sign.rowCapacity());
        for (int i = 0; i < count; i++) {
            int row = i;
            edit(left + 20, top + 92 + i * 70, 164, lines[i], 96,
                    Component.translatable(KEY + "destination", i + 1), value -> lines[row] = value, i);
            EditBox distance = addRenderableWidget(new TEEditBox(font, left + 190, top + 92 + i * 70,
                    32, 20, text("distance")));
            distance.setMaxLength(12);
            distance.setValue(distances[i]);
            distance.setHint(Component.literal("km"));
            distance.setTooltip(Tooltip.create(text("distance")));
            distance.setResponder(value -> distances[row] = value);
            distanceFields[i] = distance;
            // The panel button shows as selected when the row already has a non-zero panel colour,
            // and pressing it opens or closes that row's colour menu.
            panelButtons[i] = addRenderableWidget(new TEButton(left + 228, top + 92 + i * 70, 44, 22,
                    text("panel"), b -> togglePanelMenu(row)).selected(design.panelColor(i) != 0));
            for (int j = 0; j < ARROWS.length; j++) {
                int arrow = j;
                // Seven arrow buttons 30 wide at a 36-pixel pitch; the last starts at left + 236
                // and ends at left + 266.
                TEButton button = addRenderableWidget(new TEButton(left + 20 + j * 36, top + 120 + i * 70, 30, 22,
                        arrow == 0 ? text("panel.none") : Component.literal(ARROWS[j]),
                        b -> { arrows[row] = arrow; selectedRow = row; refreshEditor(); }) {
                    @Override
                    protected void renderLabel(GuiGraphics g, int color) {
                        // The label is replaced by the arrow icon for this index, centred on the
                        // button and drawn in the button's text colour.
                        RoadSignGraphics.drawArrowIcon(g.pose(), g.bufferSource(), arrow,
                                getX() + getWidth() / 2.0F, getY() + getHeight() / 2.0F, color);
                    }
                }.selected(arrows[i] == j));
                if (arrow == 0) button.setTooltip(Tooltip.create(text("panel.none")));
            }
        }
        // The focus index is clamped to the visible rows: with selectedRow 3 and two rows shown,
        // fields[1] gets focus.
        setInitialFocus(fields[Math.min(selectedRow, count - 1)]);
    }

    /**
     * Maps a panel colour index to a theme caption: 1 gives theme.3, 2 gives theme.1, 3 gives
     * theme.2, and any other non-zero value gives theme.0.
     */
    private Component panelCaption(int color) {
        if (color == 0) return text("panel.none");
        int theme = switch (color) {
            case 1 -> 3;
            case 2 -> 1;
            case 3 -> 2;
            default -> 0;
        };
        return text("theme." + theme);
    }

    private void closePanelMenu() {
        // The row is saved before the reset so focus can go back to that row's panel button
        // afterwards.
        int row = panelMenuRow;
        for (TEButton button : panelChoices) removeWidget(button);
        panelChoices.clear();
        panelMenuRow = -1;
        if (row >= 0 && panelButtons[row] != null) setFocused(panelButtons[row]);
    }

    private void togglePanelMenu(int row) {
        // Pressing the button of the row whose menu is open just closes it; pressing another row's
        // button closes the old menu and opens a new one.
        boolean closing = panelMenuRow == row;
        closePanelMenu();
        if (closing) return;
        panelMenuRow = row;
        selectedRow = row;
        TEButton anchor = panelButtons[row];
        // The menu's right edge lines up with the anchor's right edge: a button at left + 228 and
        // 44 wide puts the menu at left + 172.
        panelMenuX = anchor.getX() + anchor.getWidth() - PANEL_MENU_WIDTH;
        panelMenuY = anchor.getY() + anchor.getHeight() + 3;
        // Open upwards when the menu would run into the bottom buttons
        if (panelMenuY + PANEL_MENU_HEIGHT > top + windowHeight - 38)
            panelMenuY = anchor.getY() - PANEL_MENU_HEIGHT - 3;

        // Five options, for colours 0 to 4, stacked 20 pixels apart inside the menu background
        // drawn in render.
        for (int color = 0; color <= 4; color++) {
            int value = color;
            TEButton option = addRenderableWidget(new TEButton(panelMenuX + 4, panelMenuY + 4 + color * 20,
                    PANEL_MENU_WIDTH - 8, 20, panelCaption(color), b -> {
                        // The design is replaced with the row's new colour, the editor is
                        // refreshed, and focus goes back to the row's panel button.
                        design = design.withPanelColor(row, value);
                        refreshEditor();
                        setFocused(panelButtons[row]);
                    }) {
                @Override
                public void renderWidget(GuiGraphics g, int mx, int my, float tick) {
                    // Draw above the menu background
                    g.pose().pushPose();
                    // Depth 301 sits just above the 300 at which render draws the menu background,
                    // so the options are not hidden by it.
                    g.pose().translate(0, 0, 301);
                    super.renderWidget(g, mx, my, tick);
                    g.pose().popPose();
                }

                @Override
                protected void renderLabel(GuiGraphics g, int foreground) {
                    // Colour 0 shows a short horizontal dash in the text colour, and other colours
                    // show a filled swatch from RoadSignGraphics.panelColor.
                    if (value == 0) g.fill(getX() + 6, getY() + 9, getX() + 14, getY() + 11, foreground);
                    else g.fill(getX() + 6, getY() + 6, getX() + 14, getY() + 14, RoadSignGraphics.panelColor(value));
                    // The caption is centred in the space right of the swatch: it starts at x + 20
                    // and adds half of (width - 24 minus the text width scaled by the layout
                    // scale).
                    TEText.drawString(g, RoadInformationSignScreen.this.font, getMessage(), getX() + 20
                            + (getWidth() - 24 - TEText.width(RoadInformationSignScreen.this.font, getMessage())
                            * TEText.layoutScale(g)) / 2.0F,
                            TEText.centeredY(g, RoadInformationSignScreen.this.font, getMessage(), getY(), getHeight()),
                            foreground, false);
                }
            }.selected(design.panelColor(row) == color));
            panelChoices.add(option);
        }
        // The focus index is taken straight from the row's panel colour, so that colour must lie
        // in 0 to 4 to index one of the five options.
        setFocused(panelChoices.get(design.panelColor(row)));
    }

    /**
     * Works like choice but draws a 8-by-10 swatch of the given ARGB colour to the left of the
     * centred caption.
     */
    private void colorChoice(int x, int y, int width, String key, int color,
                             boolean selected, Runnable action) {
        addRenderableWidget(new TEButton(x, y, width, 22, text(key),
                b -> { action.run(); refreshEditor(); }) {
            @Override
            protected void renderLabel(GuiGraphics g, int foreground) {
                g.fill(getX() + 6, getY() + 6, getX() + 14, getY() + 16, color);
                TEText.drawString(g, RoadInformationSignScreen.this.font, getMessage(), getX() + 20
                        + (getWidth() - 24 - TEText.width(RoadInformationSignScreen.this.font, getMessage())
                        * TEText.layoutScale(g)) / 2.0F,
                        TEText.centeredY(g, RoadInformationSignScreen.this.font, getMessage(), getY(), getHeight()),
                        foreground, false);
            }
        }.selected(selected));
    }

    private void initAppearance() {
        // ARGB swatch colours for themes 0 to 3, in the same order as the theme keys.
        int[] colors = {0xFF176B48, 0xFF174C9B, 0xFF784A2D, 0xFFCDD1CB};
        for (int i = 0; i < 4; i++) {
            int value = i;
            // A 2-by-2 grid: i % 2 picks the column at a 130-pixel step, and i / 2 picks the row
            // at a 26-pixel step.
            colorChoice(left + 20 + i % 2 * 130, top + 96 + i / 2 * 26, 122, "theme." + i, colors[i],
                    theme == i, () -> theme = value);
        }
        for (int i = 0; i < 4; i++) {
            int value = i;
            choice(left + 20 + i * 65, top + 183, 59, text("ink." + i), design.ink() == i, () -> updateDesign(
                    design.rows(), design.alignment(), design.textSize(), value, design.frame(),
                    design.bold(), design.arrowPosition(), design.dividers()));
        }
        for (int i = 0; i < 3; i++) {
            int value = i;
            choice(left + 20 + i * 86, top + 225, 80, text("frame." + i), design.frame() == i, () -> updateDesign(
                    design.rows(), design.alignment(), design.textSize(), design.ink(), value,
                    design.bold(), design.arrowPosition(), design.dividers()));
        }
        choice(left + 20, top + 267, 122, text(design.bold() ? "bold.on" : "bold.off"), design.bold(),
                () -> updateDesign(design.rows(), design.alignment(), design.textSize(), design.ink(),
                        design.frame(), !design.bold(), design.arrowPosition(), design.dividers()));
        choice(left + 150, top + 267, 122, text(design.dividers() ? "dividers.on" : "dividers.off"),
                design.dividers(), () -> updateDesign(design.rows(), design.alignment(), design.textSize(),
                        design.ink(), design.frame(), design.bold(), design.arrowPosition(), !design.dividers()));
    }

    private void initLayout() {
        for (int i = 0; i < 3; i++) {
            int preset = i;
            // Template buttons are never shown as selected. Presets 1 and 2 use double the text
            // size for LARGE signs (220 and 250 instead of 110 and 125), and the design is
            // assigned directly rather than through updateDesign.
            choice(left + 20 + i * 86, top + 96, 80, text("template." + i), false, () -> {
                if (preset == 0) design = sign.kind() == RoadInformationSignBlock.Kind.LARGE
                        ? RoadSignDesign.LARGE_DEFAULT : RoadSignDesign.DEFAULT.withRows(sign.rowCapacity());
                else if (preset == 1) design = new RoadSignDesign(sign.rowCapacity(), 1,
                        sign.kind() == RoadInformationSignBlock.Kind.LARGE ? 220 : 110,
                        0, 1, true, false, true);
                else design = new RoadSignDesign(2, 0,
                        sign.kind() == RoadInformationSignBlock.Kind.LARGE ? 250 : 125,
                        0, 1, false, true, false);
            });
        }
        int count = sign.rowCapacity();
        // A 65-pixel pitch lets four row buttons fit the same width that three fill at 86: the
        // fourth ends at left + 20 + 195 + 59.
        int pitch = count == 4 ? 65 : 86;
        for (int i = 1; i <= count; i++) {
            int value = i;
            choice(left + 20 + (i - 1) * pitch, top + 141, pitch - 6,
                    Component.translatable(KEY + "rows.value", i), design.visibleRows(sign.rowCapacity()) == i,
                    () -> updateDesign(value, design.alignment(), design.textSize(), design.ink(),
                            design.frame(), design.bold(), design.arrowPosition(), design.dividers()));
        }
        for (int i = 0; i < 3; i++) {
            int value = i;
            choice(left + 20 + i * 86, top + 186, 80, text("align." + i), design.alignment() == i, () -> updateDesign(
                    design.rows(), value, design.textSize(), design.ink(), design.frame(),
                    design.bold(), design.arrowPosition(), design.dividers()));
        }
        // The minus and plus buttons step the text size by 5 percent through updateDesign; the
        // button between them shows the current value.
        choice(left + 20, top + 231, 34, Component.literal("−"), false, () -> updateDesign(
                design.rows(), design.alignment(), design.textSize() - 5, design.ink(), design.frame(),
                design.bold(), design.arrowPosition(), design.dividers()));
        TEButton size = addRenderableWidget(new TEButton(left + 60, top + 231, 172, 22,
                Component.literal(design.textSize() + "%"), b -> {
                }));
        // Inactive, so the percentage button only displays the size and cannot be pressed.
        size.active = false;
        choice(left + 238, top + 231, 34, Component.literal("+"), false, () -> updateDesign(
                design.rows(), design.alignment(), design.textSize() + 5, design.ink(), design.frame(),
                design.bold(), design.arrowPosition(), design.dividers()));
        for (int i = 0; i <= 2; i++) {
            int position = i;
            String key = i == 0 ? "arrows.left" : i == 1 ? "arrows.center" : "arrows.right";
            choice(left + 20 + i * 86, top + 273, 80, text(key), design.arrowPosition() == i, () -> updateDesign(
                    design.rows(), design.alignment(), design.textSize(), design.ink(), design.frame(),
                    design.bold(), position, design.dividers()));
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float tick) {
        beginWindow(g);
        // The left panel frames the editor widgets and the right panel frames the preview; both
        // leave 108 pixels for the header and bottom buttons.
        TEPanel.draw(g, left + 12, top + 74, 276, windowHeight - 108);
        TEPanel.draw(g, previewX, top + 74, previewWidth, windowHeight - 108);
        if (sign.kind() == RoadInformationSignBlock.Kind.VARIABLE_SPEED) {
            label(g, "speed", 82);
            label(g, "speed.presets", 139);
            label(g, "screen.title", 219);
        } else if (tab == 0) {
            int count = design.visibleRows(sign.rowCapacity());
            for (int i = 0; i < count; i++)
                TEText.drawString(g, font, Component.translatable(KEY + "destination", i + 1),
                        left + 20, top + 79 + i * 70, 0xFFC3CDCE, false);
        } else if (tab == 1) {
            label(g, "background", 82);
            label(g, "ink.title", 168);
            label(g, "frame.title", 211);
            label(g, "details", 253);
        } else {
            label(g, "template.title", 82);
            label(g, "rows.title", 127);
            label(g, "align.title", 172);
            label(g, "size.title", 217);
            label(g, "arrows.title", 259);
        }
        TEText.drawString(g, font, text("live_preview"), previewX + 12, top + 83, 0xFFF2C45C, false);
        // Batched drawing is flushed before the preview's transform is pushed, so earlier content
        // is drawn with the earlier pose.
        g.flush();

        g.pose().pushPose();
        float previewHeight = windowHeight - 142;
        // The scale fits the sign into the preview panel minus a 24-pixel margin and into
        // windowHeight - 142 pixels of height; with the default width of 592 this gives 248 / sign
        // width, or the height ratio if that is smaller.
        previewScale = Math.min((previewWidth - 24.0F) / RoadSignGraphics.width(sign.kind()),
                previewHeight / RoadSignGraphics.height(sign.kind()));
        previewLeft = previewX + (previewWidth - RoadSignGraphics.width(sign.kind()) * previewScale) / 2.0F;
        previewTop = top + 99 + (previewHeight - RoadSignGraphics.height(sign.kind()) * previewScale) / 2.0F;
        // Depth 150 lifts the preview above the panel backgrounds, and the offsets centre the
        // scaled sign in the free area.
        g.pose().translate(previewLeft, previewTop, 150);
        g.pose().scale(previewScale, previewScale, 1);
        // previewLayout is reused on every frame; the empty string passed here is also sent in the
        // update packet.
        new RoadSignGraphics(g.pose(), g.bufferSource(), font, LightTexture.FULL_BRIGHT, false, previewLayout)
                .draw(sign.kind(), lines, arrows, distances, "", theme, speed, enabled, design);
        g.flush();
        g.pose().popPose();

        // The menu background is drawn after the preview at depth 300, so it covers the preview
        // and the widgets beneath it.
        if (panelMenuRow >= 0) {
            g.pose().pushPose();
            g.pose().translate(0, 0, 300);
            TEPanel.draw(g, panelMenuX, panelMenuY, PANEL_MENU_WIDTH, PANEL_MENU_HEIGHT);
            g.pose().popPose();
        }
        finishWindow(g, mx, my, tick);
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // While the menu is open, clicks reach only its options; a click anywhere else closes the
        // menu and is consumed so it cannot reach the widgets below.
        if (panelMenuRow >= 0) {
            double px = editorCoordinate(x), py = editorCoordinate(y);
            for (TEButton choice : panelChoices)
                if (choice.isMouseOver(px, py)) return choice.mouseClicked(px, py, button);
            closePanelMenu();
            return true;
        }
        // Clicking a row on the preview selects it for editing
        if (button == 0 && sign.kind() != RoadInformationSignBlock.Kind.VARIABLE_SPEED && previewScale > 0) {
            // Reverses the preview transform from render, turning the click into unscaled sign
            // coordinates.
            double px = (editorCoordinate(x) - previewLeft) / previewScale;
            double py = (editorCoordinate(y) - previewTop) / previewScale;
            // The 12-unit top strip and the 10-unit bottom strip of the sign do not count as rows.
            float first = 12.0F;
            int count = design.visibleRows(sign.rowCapacity());
            if (px >= 0 && px < RoadSignGraphics.width(sign.kind())
                    && py >= first && py < RoadSignGraphics.height(sign.kind()) - 10) {
                // The rest of the height is split evenly among the visible rows: with height 100
                // and four rows each band is 19.5, so py = 50 gives (50 - 12) / 19.5 = 1.9, which
                // is row 1. The min guards against rounding up to count.
                selectedRow = Math.min(count - 1,
                        (int) ((py - first) / ((RoadSignGraphics.height(sign.kind()) - first - 10) / count)));
                // Switches to the content tab so that the row's field exists after the rebuild and
                // can be focused.
                tab = 0;
                refreshEditor();
                setFocused(fields[selectedRow]);
                return true;
            }
        }
        return super.mouseClicked(x, y, button);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // While the menu is open it keeps all keys: Escape closes it, arrows and Tab move between
        // options, Enter or Space presses the focused option, and every other key is swallowed.
        if (panelMenuRow >= 0) {
            if (key == GLFW.GLFW_KEY_ESCAPE) { closePanelMenu(); return true; }
            if (key == GLFW.GLFW_KEY_DOWN || key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_TAB) {
                int index = panelChoices.indexOf(getFocused());
                int direction = key == GLFW.GLFW_KEY_DOWN ||
                        (key == GLFW.GLFW_KEY_TAB && !hasShiftDown()) ? 1 : -1;
                // floorMod wraps around the five options, so moving up from the first goes to the
                // last. If focus is not on an option, index is -1, so down lands on option 0 and
                // up lands on option 3.
                setFocused(panelChoices.get(Math.floorMod(index + direction, panelChoices.size())));
                return true;
            }
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER || key == GLFW.GLFW_KEY_SPACE) {
                int index = panelChoices.indexOf(getFocused());
                if (index >= 0) panelChoices.get(index).onPress();
                return true;
            }
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        // The packet carries all working fields at once. saved is set before sending, so a later
        // call to onClose cannot send them again.
        if (!saved && !discard) {
            saved = true;
            ModNetworkManager.UPDATE_ROAD_INFORMATION_SIGN.send(NetworkDirection.toServer(),
                    new RoadInformationSignPacket(sign.getBlockPos(), lines, arrows, distances, "", theme, speed,
                    enabled, design));
        }
        // The superclass close runs whether or not a packet was sent, so discard closes the screen
        // without changing the sign.
        super.onClose();
    }
}

/*
 * Edits a warning light on the client: two lamp colors, one or two lamps, horizontal or vertical
 * layout, a flash sequence (step string plus ticks per step), and always-on versus redstone mode.
 * The constructor seeds fields from the block entity's settings, or from settings read from an
 * empty tag when the entity is not a TrafficLightBlockEntity, and from block state. initEditor
 * builds widgets whose handlers change those fields and resync buttons through updateChoices and
 * updateHex. render animates a preview from the lamp bitmask the sequence yields at the current
 * game time, using drawLamps, which is static and package-visible. Done sends everything to the
 * server in one WarningLightPacket; step editing is delegated to WarningLightStepsScreen through a
 * callback.
 */
package com.brarofen.trafficengine.client.screen;

import com.brarofen.trafficengine.block.TrafficLightBlock;
import com.brarofen.trafficengine.block.WarningLightBlock;
import com.brarofen.trafficengine.block.entity.TrafficLightBlockEntity;
import com.brarofen.trafficengine.client.TrafficLightTextureManager;
import com.brarofen.trafficengine.client.gui.ScaledTrafficEngineScreen;
import com.brarofen.trafficengine.client.gui.TEText;
import com.brarofen.trafficengine.client.gui.components.TEButton;
import com.brarofen.trafficengine.client.gui.components.TEColorPicker;
import com.brarofen.trafficengine.client.gui.components.TEEditBox;
import com.brarofen.trafficengine.client.gui.components.TEPanel;
import com.brarofen.trafficengine.data.FlashSequence;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.data.WarningLightPattern;
import com.brarofen.trafficengine.data.WarningLightSettings;
import com.brarofen.trafficengine.network.NetworkDirection;
import com.brarofen.trafficengine.network.packets.cts.WarningLightPacket;
import com.brarofen.trafficengine.registry.ModNetworkManager;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class WarningLightScreen extends ScaledTrafficEngineScreen {

    private static final PaintColor[] PALETTE = {PaintColor.RED, PaintColor.ORANGE, PaintColor.YELLOW,
            PaintColor.LIME, PaintColor.GREEN, PaintColor.CYAN, PaintColor.LIGHT_BLUE, PaintColor.BLUE,
            PaintColor.PURPLE, PaintColor.MAGENTA, PaintColor.PINK, PaintColor.BROWN, PaintColor.WHITE,
            PaintColor.LIGHT_GRAY, PaintColor.GRAY, PaintColor.BLACK};

    private final BlockPos pos;
    /**
     * ARGB color of lamp 0 and lamp 1. It is read by the preview, the picker, the hex box, the
     * Done packet and the steps editor.
     */
    private final int[] colors = new int[2];
    private final TEButton[] colorButtons = new TEButton[2];
    private final TEButton[] countButtons = new TEButton[2];
    private final TEButton[] layoutButtons = new TEButton[2];
    private final TEButton[] modeButtons = new TEButton[2];
    private int lamps;
    private int selectedColor;
    private int stepTicks;
    private boolean horizontal;
    private boolean redstone;
    /**
     * Set while updateHex writes the hex box, so the box's responder does not feed the same color
     * back into changeColor.
     */
    private boolean updatingHex;
    /**
     * One character per step. Each is read as a digit whose bits mark the lit lamps, as in
     * drawLamps and the steps editor.
     */
    private String steps;
    private TEColorPicker picker;
    private TEEditBox hex;
    private TEButton patternButton;
    private int rightX;
    private int rightWidth;
    private FlashSequence previewSequence;
    private Component previewLabel;
    private final Component colorLabel = text("color");
    private final Component countLabel = text("count");
    private final Component layoutLabel = text("layout");
    private final Component patternLabel = text("pattern");
    private final Component speedLabel = text("speed");

    public WarningLightScreen(Level level, BlockPos pos) {
        super(text("title"));
        this.pos = pos;
        BlockState state = level.getBlockState(pos);
        WarningLightSettings settings = level.getBlockEntity(pos) instanceof TrafficLightBlockEntity lamp
                ? lamp.getWarningSettings() : WarningLightSettings.read(new CompoundTag());
        colors[0] = settings.primary();
        colors[1] = settings.secondary();
        redstone = settings.redstone();
        steps = settings.sequence().steps();
        stepTicks = settings.sequence().stepTicks();
        // Models with exactly one light get 1 lamp; every other model is edited as 2.
        lamps = state.getValue(TrafficLightBlock.MODEL).getLightsCount() == 1 ? 1 : 2;
        horizontal = state.getValue(WarningLightBlock.HORIZONTAL);
        // Must run before the first render, which reads previewSequence.
        updateSequence();
    }

    /**
     * Package-visible so the steps screen shares the same translation key prefix.
     */
    static Component text(String key) {
        return Component.translatable("gui.trafficengine.warning." + key);
    }

    private void updateSequence() {
        previewSequence = new FlashSequence(steps, stepTicks);
    }

    @Override
    protected void initEditor() {
        layoutWindow(488, 350);
        addCloseButton();
        int colorX = left + 16;
        int colorWidth = 204;
        rightX = left + 236;
        rightWidth = windowWidth - 252;
        previewLabel = text("preview");
        for (int slot = 0; slot < 2; slot++) {
            // A per-iteration copy of the loop variable, because lambdas and anonymous classes
            // need an effectively final value.
            int index = slot;
            colorButtons[slot] = addRenderableWidget(new TEButton(colorX + slot * 104, top + 52, 100, 22,
                    text("lamp." + (slot + 1)), press -> selectColor(index)) {
                @Override
                protected void renderLabel(GuiGraphics graphics, int ink) {
                    // A small square of the lamp's current color sits left of the label, and the
                    // label is shifted 5 pixels right to make room.
                    graphics.fill(getX() + 7, getY() + 7, getX() + 15, getY() + 15, colors[index]);
                    TEText.drawCenteredString(graphics, font, getMessage(), getX() + width / 2 + 5, getY() + 7, ink);
                }
            }.selected(selectedColor == slot));
        }
        picker = addRenderableWidget(new TEColorPicker(colorX, top + 86, colorWidth, 124,
                colors[selectedColor], text("color"), picked -> changeColor(picked, false)));

        for (int i = 0; i < PALETTE.length; i++) {
            PaintColor paint = PALETTE[i];
            int color = paint.getTextureColor().getAsARGB();
            // Eight columns of 26 pixels and two rows of 24 hold the 16 palette colors. For
            // example, index 9 lands at colorX+26, top+244.
            TEButton swatch = addRenderableWidget(new TEButton(colorX + i % 8 * 26, top + 220 + i / 8 * 24, 22, 20,
                    paint.getValueTranslation(), press -> changeColor(color, true)) {
                @Override
                protected void renderLabel(GuiGraphics graphics, int ink) {
                    graphics.fill(getX() + 4, getY() + 4, getX() + width - 4, getY() + height - 4, color);
                }
            });
            swatch.setTooltip(Tooltip.create(paint.getValueTranslation()));
        }

        hex = addRenderableWidget(new TEEditBox(font, colorX + 36, top + 274, colorWidth - 36, 20, Component.literal("HEX")));
        // Seven characters is room for a '#' and six hex digits.
        hex.setMaxLength(7);
        hex.setValue(String.format("#%06X", colors[selectedColor] & 0xFFFFFF));
        // The filter rejects bad text before it appears. The responder then applies a color only
        // once exactly six digits are present, so "#FF88" is ignored while "#FF8800" becomes
        // 0xFF8800.
        hex.setFilter(WarningLightScreen::validHexInput);
        hex.setResponder(value -> {
            String digits = value.startsWith("#") ? value.substring(1) : value;
            if (!updatingHex && digits.length() == 6) {
                changeColor(Integer.parseInt(digits, 16), true);
            }
        });

        // Two equal buttons with a 6-pixel gap fill the right column.
        int half = (rightWidth - 6) / 2;
        for (int i = 0; i < 2; i++) {
            int choice = i;
            countButtons[i] = addRenderableWidget(new TEButton(rightX + i * (half + 6), top + 146, half, 20,
                    text("count." + (i + 1)), press -> changeCount(choice + 1)).selected(lamps == i + 1));
            layoutButtons[i] = addRenderableWidget(new TEButton(rightX + i * (half + 6), top + 184, half, 20,
                    text(i == 0 ? "horizontal" : "vertical"), press -> {
                        // Layout and mode do not change the steps, so only the button highlights
                        // need refreshing.
                        horizontal = choice == 0;
                        updateChoices();
                    }).selected(horizontal == (i == 0)));
            modeButtons[i] = addRenderableWidget(new TEButton(rightX + i * (half + 6), top + 286, half, 20,
                    text(i == 0 ? "always" : "redstone"), press -> {
                        redstone = choice == 1;
                        updateChoices();
                    }).selected(redstone == (i == 1)));
        }

        patternButton = addRenderableWidget(new TEButton(rightX, top + 222, rightWidth - 76, 20,
                patternTitle(), press -> nextPattern()));
        addRenderableWidget(new TEButton(rightX + rightWidth - 70, top + 222, 70, 20,
                text("edit_steps"), press -> minecraft.setScreen(new WarningLightStepsScreen(
                this, steps, colors, lamps, value -> {
                    steps = value;
                    updateSequence();
                }))));
        addRenderableWidget(new DurationSlider(rightX, top + 260, rightWidth));
        addRenderableWidget(new TEButton(left + 16, top + windowHeight - 32, 94, 20,
                Component.translatable("gui.cancel"), press -> onClose()));
        addRenderableWidget(new TEButton(left + windowWidth - 110, top + windowHeight - 32, 94, 20,
                Component.translatable("gui.done"), press -> {
                    // Lamp count and layout come from block state, not WarningLightSettings, so
                    // they travel as separate packet fields.
                    ModNetworkManager.UPDATE_WARNING_LIGHT.send(NetworkDirection.C2S,
                            new WarningLightPacket(pos, new WarningLightSettings(
                                    colors[0], colors[1], new FlashSequence(steps, stepTicks), redstone),
                                    lamps, horizontal));
                    onClose();
                }).primary());
        // Applies the lamp-count rules (hidden second color button, wider first button) that the
        // widget constructors above do not set.
        updateChoices();
    }

    /**
     * Empty and partial input is accepted so the user can type freely. For example, "#12G" fails
     * on G and "1234567" fails for having seven digits.
     */
    private static boolean validHexInput(String value) {
        int start = value.startsWith("#") ? 1 : 0;
        if (value.length() - start > 6) {
            return false;
        }
        for (int i = start; i < value.length(); i++) {
            if (Character.digit(value.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Switches which lamp the picker, hex box and highlight refer to.
     */
    private void selectColor(int index) {
        selectedColor = index;
        picker.setColor(colors[index]);
        updateHex();
        for (int i = 0; i < 2; i++) {
            colorButtons[i].setSelected(selectedColor == i);
        }
    }

    private void changeColor(int color, boolean movePicker) {
        // The alpha is forced to opaque because picker and hex values arrive without it. The null
        // check covers calls that happen before initEditor has created the picker.
        colors[selectedColor] = 0xFF000000 | color;
        if (movePicker && picker != null) {
            picker.setColor(color);
        }
        updateHex();
    }

    private void updateHex() {
        if (hex == null) {
            return;
        }
        updatingHex = true;
        hex.setValue(String.format("#%06X", colors[selectedColor] & 0xFFFFFF));
        updatingHex = false;
    }

    /**
     * The preset is looked up with the old lamp count before it changes. A recognized preset is
     * then regenerated for the new count, while custom steps are kept unchanged.
     */
    private void changeCount(int count) {
        WarningLightPattern preset = WarningLightPattern.find(steps, lamps);
        lamps = count;
        if (preset != null) {
            steps = preset.steps(lamps);
        }
        // With one lamp the second color button is hidden, so editing is moved back to lamp 0.
        if (lamps == 1) {
            selectColor(0);
        }
        updateSequence();
        updateChoices();
    }

    private void updateChoices() {
        for (int i = 0; i < 2; i++) {
            countButtons[i].setSelected(lamps == i + 1);
            layoutButtons[i].setSelected(horizontal == (i == 0));
            modeButtons[i].setSelected(redstone == (i == 1));
        }
        // A single lamp widens the first button to 204, the width of two 100-pixel buttons plus
        // their 4-pixel gap.
        colorButtons[1].visible = colorButtons[1].active = lamps == 2;
        colorButtons[0].setWidth(lamps == 1 ? 204 : 100);
        // Focus cannot stay on a button that just became hidden.
        if (lamps == 1 && getFocused() == colorButtons[1]) {
            setFocused(colorButtons[0]);
        }
        patternButton.setMessage(patternTitle());
    }

    /**
     * Steps that match no preset for the current lamp count are labelled as custom.
     */
    private Component patternTitle() {
        WarningLightPattern pattern = WarningLightPattern.find(steps, lamps);
        return pattern == null ? text("pattern.custom") : Component.translatable(pattern.key());
    }

    private void nextPattern() {
        WarningLightPattern current = WarningLightPattern.find(steps, lamps);
        // With two lamps the cycle is BLINK, ALTERNATE, DOUBLE, BLINK. With one lamp BLINK goes
        // straight to DOUBLE, and DOUBLE returns to BLINK. Custom steps always jump to BLINK.
        WarningLightPattern next = current == null ? WarningLightPattern.BLINK
                : current == WarningLightPattern.BLINK ? lamps == 1 ? WarningLightPattern.DOUBLE : WarningLightPattern.ALTERNATE
                : current == WarningLightPattern.ALTERNATE ? WarningLightPattern.DOUBLE : WarningLightPattern.BLINK;
        steps = next.steps(lamps);
        updateSequence();
        patternButton.setMessage(patternTitle());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        beginWindow(graphics);
        TEText.drawString(graphics, font, colorLabel, left + 16, top + 40, 0xFFC3CDCE, false);
        TEText.drawString(graphics, font, "HEX", left + 16, top + 280, 0xFFC3CDCE, false);
        TEText.drawString(graphics, font, countLabel, rightX, top + 134, 0xFFC3CDCE, false);
        TEText.drawString(graphics, font, layoutLabel, rightX, top + 172, 0xFFC3CDCE, false);
        TEText.drawString(graphics, font, patternLabel, rightX, top + 210, 0xFFC3CDCE, false);
        TEText.drawString(graphics, font, speedLabel, rightX, top + 248, 0xFFC3CDCE, false);
        TEPanel.draw(graphics, rightX, top + 48, rightWidth, 76);
        TEText.drawString(graphics, font, previewLabel, rightX + 8, top + 53, 0xFFF2C45C, false);
        // Bit n of the mask says whether lamp n is lit at this game tick.
        int mask = previewSequence.mask(minecraft.level.getGameTime());
        drawLamps(graphics, rightX + rightWidth / 2, top + 94, lamps, horizontal, mask, colors);
        finishWindow(graphics, mouseX, mouseY, partialTick);
    }

    static void drawLamps(GuiGraphics graphics, int centerX, int centerY, int count,
            boolean horizontal, int mask, int[] colors) {
        // Two stacked lamps shrink to 18 pixels; otherwise each lamp is 24 with a 6-pixel gap. For
        // example, two horizontal lamps give step 30, x = centerX-27 and a combined width of 54,
        // centered on centerX.
        int size = count == 2 && !horizontal ? 18 : 24;
        int step = size + 6;
        int x = centerX - size / 2 - (count == 2 && horizontal ? step / 2 : 0);
        int y = centerY - size / 2 - (count == 2 && !horizontal ? step / 2 : 0);
        int w = horizontal ? size + (count - 1) * step : size;
        int h = horizontal ? size : size + (count - 1) * step;
        TEPanel.surface(graphics, x - 5, y - 4, w + 10, h + 8, 0xFF242C31, 0xFF505C63);
        for (int lamp = 0; lamp < count; lamp++) {
            int px = x + (horizontal ? lamp * step : 0);
            int py = y + (horizontal ? 0 : lamp * step);
            TrafficLightTextureManager.renderWarningPreview(graphics, px, py, size,
                    (mask & (1 << lamp)) != 0, colors[lamp]);
        }
    }

    /**
     * Maps the slider's 0 to 1 range onto 2 to 200 ticks per step. The constructor inverts the
     * same mapping, value = (ticks-2)/198, to start at the current speed.
     */
    private final class DurationSlider extends AbstractSliderButton {

        DurationSlider(int x, int y, int width) {
            super(x, y, width, 20, Component.empty(), (WarningLightScreen.this.stepTicks - 2) / 198.0);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // A tick is 50 ms, so 20 ticks shows as 1000.
            setMessage(Component.translatable("gui.trafficengine.warning.duration",
                    WarningLightScreen.this.stepTicks * 50));
        }

        @Override
        protected void applyValue() {
            // Rounds to whole ticks. For example, a value of 0.5 gives 2+99 = 101 ticks. The
            // preview sequence is rebuilt at once so the animation follows the slider.
            WarningLightScreen.this.stepTicks = 2 + (int) Math.round(this.value * 198.0);
            WarningLightScreen.this.updateSequence();
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            TEPanel.surface(graphics, getX(), getY(), width, height, 0xFF39454B,
                    isHoveredOrFocused() ? 0xFFABE0D2 : 0xFF5B6970);
            // The knob travels over width-10 pixels from a 3-pixel inset, and the bar is filled
            // from the left edge to 4 pixels past the knob.
            int knob = getX() + 3 + (int) Math.round(this.value * (width - 10));
            graphics.fill(getX() + 3, getY() + height - 4, knob + 4, getY() + height - 2, 0xFFF2C45C);
            TEText.drawWrappedCentered(graphics, font, getMessage(), getX() + 5, getY() + 1,
                    width - 10, height - 6, 0xFFF2F5F3);
        }
    }
}

/*
 * Edits a warning light's flash steps as a grid of buttons, eight per row, one per step. Each step
 * is a digit whose bits mark the lit lamps. Steps live in a fixed 32-char array with a separate
 * length, so adding or removing only moves length. Done passes the first length characters to the
 * save callback. Every close goes back to the parent WarningLightScreen. The colors are cloned at
 * construction and only used to paint the lamp squares.
 */
package com.brarofen.trafficengine.client.screen;

import com.brarofen.trafficengine.client.gui.ScaledTrafficEngineScreen;
import com.brarofen.trafficengine.client.gui.TEText;
import com.brarofen.trafficengine.client.gui.components.TEButton;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

final class WarningLightStepsScreen extends ScaledTrafficEngineScreen {

    private final WarningLightScreen parent;
    private final Consumer<String> save;
    private final int[] colors;
    private final int lamps;
    /**
     * Holds 32 entries, matching the limit on the add button. Characters past length are ignored
     * until add overwrites them with '0'.
     */
    private final char[] steps = new char[32];
    private int length;

    WarningLightStepsScreen(WarningLightScreen parent, String sequence, int[] colors,
            int lamps, Consumer<String> save) {
        super(WarningLightScreen.text("steps_title"));
        this.parent = parent;
        this.save = save;
        this.colors = colors.clone();
        this.lamps = lamps;
        length = sequence.length();
        sequence.getChars(0, length, steps, 0);
    }

    @Override
    protected void initEditor() {
        layoutWindow(432, 300);
        addCloseButton();
        for (int i = 0; i < length; i++) {
            int index = i;
            // Steps flow in rows of eight, 50 pixels wide and 44 tall. For example, step index 9
            // sits at left+66, top+119.
            int x = left + 16 + i % 8 * 50;
            int y = top + 75 + i / 8 * 44;
            TEButton button = addRenderableWidget(new TEButton(x, y, 46, 40,
                    Component.translatable("gui.trafficengine.warning.step", i + 1), press -> {
                        // one lamp toggles on/off, two lamps cycle through all four on/off combinations
                        int current = steps[index] - '0';
                        // Java's & binds tighter than ^, so one lamp computes (current&1)^1 and
                        // '2' becomes '1'. With two lamps, '3' wraps to (3+1)%4 = 0.
                        steps[index] = (char) ('0' + (lamps == 1
                                ? current & 1 ^ 1
                                : (current + 1) % 4));
                        refreshEditor();
                    }) {
                @Override
                protected void renderLabel(GuiGraphics graphics, int ink) {
                    TEText.drawCenteredString(graphics, font, Integer.toString(index + 1),
                            getX() + width / 2, getY() + 3, 0xFFC3CDCE);
                    int mask = steps[index] - '0';
                    for (int lamp = 0; lamp < lamps; lamp++) {
                        // The lamp squares are centered in the button on a 14-pixel pitch. Two
                        // lamps start 14 pixels left of center.
                        int px = getX() + width / 2 - lamps * 7 + lamp * 14;
                        graphics.fill(px, getY() + 20, px + 11, getY() + 31,
                                (mask & (1 << lamp)) != 0 ? colors[lamp] : 0xFF101419);
                    }
                }
            });
            // The tooltip names the step's state through a key suffixed with its digit.
            int mask = steps[i] - '0';
            button.setTooltip(Tooltip.create(Component.translatable("gui.trafficengine.warning.step", i + 1)
                    .copy().append(": ").append(WarningLightScreen.text("step_state." + mask))));
        }
        TEButton add = addRenderableWidget(new TEButton(left + 16, top + 259, 84, 20,
                WarningLightScreen.text("add_step"), press -> {
                    steps[length++] = '0';
                    refreshEditor();
                }));
        // Add stops at 32 so the array never overflows. Remove stops at 1 so the sequence is never
        // empty.
        add.active = length < 32;
        TEButton remove = addRenderableWidget(new TEButton(left + 106, top + 259, 84, 20,
                WarningLightScreen.text("remove_step"), press -> {
                    length--;
                    refreshEditor();
                }));
        remove.active = length > 1;
        addRenderableWidget(new TEButton(left + windowWidth - 190, top + 259, 82, 20,
                Component.translatable("gui.cancel"), press -> onClose()));
        addRenderableWidget(new TEButton(left + windowWidth - 100, top + 259, 84, 20,
                Component.translatable("gui.done"), press -> {
                    save.accept(new String(steps, 0, length));
                    onClose();
                }).primary());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        beginWindow(graphics);
        TEText.drawWordWrap(graphics, font, WarningLightScreen.text("steps_help"),
                left + 16, top + 45, windowWidth - 32, 0xFFC3CDCE);
        finishWindow(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}

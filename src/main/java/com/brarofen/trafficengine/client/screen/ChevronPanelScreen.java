/*
 * Editor for a chevron panel block. The constructor reads the arrow direction, colour scheme and
 * single/multiple model from the block state at pos, and the buttons change only these local
 * flags. Done sends the flags with the position in a ChevronPanelPacket and closes, while Cancel
 * only closes. render draws a preview of the panel from the flags, building the chevrons as
 * coloured quads from fixed corner tables.
 */
package com.brarofen.trafficengine.client.screen;

import com.brarofen.trafficengine.block.ChevronPanelBlock;
import com.brarofen.trafficengine.client.gui.ScaledTrafficEngineScreen;
import com.brarofen.trafficengine.client.gui.TEText;
import com.brarofen.trafficengine.client.gui.components.TEButton;
import com.brarofen.trafficengine.client.gui.components.TEPanel;
import com.brarofen.trafficengine.network.NetworkDirection;
import com.brarofen.trafficengine.network.packets.cts.ChevronPanelPacket;
import com.brarofen.trafficengine.registry.ModNetworkManager;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

public final class ChevronPanelScreen extends ScaledTrafficEngineScreen {
    /**
     * Corners in panel units, eight floats (four x,y pairs) per quad and two quads per chevron,
     * stored pointing right: three chevrons across 16 units here, one across 8 units in
     * SINGLE_QUADS.
     */
    private static final float[] WIDE_QUADS = {
        0.60f, 0.60f, 2.25f, 0.60f, 5.10f, 4.00f, 3.45f, 4.00f,
        3.45f, 4.00f, 5.10f, 4.00f, 2.25f, 7.40f, 0.60f, 7.40f,
        5.60f, 0.60f, 7.25f, 0.60f, 10.10f, 4.00f, 8.45f, 4.00f,
        8.45f, 4.00f, 10.10f, 4.00f, 7.25f, 7.40f, 5.60f, 7.40f,
        10.60f, 0.60f, 12.25f, 0.60f, 15.10f, 4.00f, 13.45f, 4.00f,
        13.45f, 4.00f, 15.10f, 4.00f, 12.25f, 7.40f, 10.60f, 7.40f
    };
    private static final float[] SINGLE_QUADS = {
        0.60f, 0.60f, 3.30f, 0.60f, 7.40f, 4.00f, 4.70f, 4.00f,
        4.70f, 4.00f, 7.40f, 4.00f, 3.30f, 7.40f, 0.60f, 7.40f
    };

    private final BlockPos pos;
    /**
     * Button pairs where index 1 means right, red-white and multiple, and index 0 means the
     * opposite choice.
     */
    private final TEButton[] arrows = new TEButton[2];
    private final TEButton[] themes = new TEButton[2];
    private final TEButton[] models = new TEButton[2];
    private final Component directionLabel = text("direction");
    private final Component colorsLabel = text("colors");
    private final Component modelLabel = text("model");
    private boolean right, redWhite, single;

    public ChevronPanelScreen(Level level, BlockPos pos) {
        super(text("title"));
        this.pos = pos;
        BlockState state = level.getBlockState(pos);
        right = state.getValue(ChevronPanelBlock.ARROW_RIGHT);
        redWhite = state.getValue(ChevronPanelBlock.RED_WHITE);
        single = state.getValue(ChevronPanelBlock.SINGLE);
    }

    private static Component text(String path) { return Component.translatable("gui.trafficengine.chevron." + path); }

    @Override protected void initEditor() {
        layoutWindow(350, 282);
        addCloseButton();
        for (int index = 0; index < 2; index++) {
            boolean choice = index == 1;
            models[index] = addRenderableWidget(new TEButton(left + 16, top + 65 + index * 28, 104, 22,
                    text(choice ? "multiple" : "single"), button -> { single = !choice; updateChoices(); }));
            arrows[index] = addRenderableWidget(new TEButton(left + 16 + index * 163, top + 160, 155, 22,
                    text(choice ? "right" : "left"), button -> { right = choice; updateChoices(); }));
            themes[index] = addRenderableWidget(new TEButton(left + 16 + index * 163, top + 205, 155, 22,
                    text(choice ? "red_white" : "black_yellow"), button -> { redWhite = choice; updateChoices(); }));
        }
        addRenderableWidget(new TEButton(left + 16, top + 248, 90, 22, Component.translatable("gui.cancel"), button -> onClose()));
        addRenderableWidget(new TEButton(left + windowWidth - 106, top + 248, 90, 22, Component.translatable("gui.done"), button -> {
            // This is the only place the choices leave the screen; every other way out drops them.
            ModNetworkManager.UPDATE_CHEVRON_PANEL.send(NetworkDirection.C2S, new ChevronPanelPacket(pos, right, redWhite, single));
            onClose();
        }).primary());
        // Highlights the choices read from the block state once the buttons exist.
        updateChoices();
    }

    private void updateChoices() {
        // Exactly one button of each pair is selected, matching the current flags.
        models[0].setSelected(single); models[1].setSelected(!single);
        arrows[0].setSelected(!right); arrows[1].setSelected(right);
        themes[0].setSelected(!redWhite); themes[1].setSelected(redWhite);
    }

    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        beginWindow(graphics);
        // The panel is 11 pixels per unit, so 8 × 11 = 88 wide for single and 16 × 11 = 176
        // otherwise, centred on left + 238.
        int panelWidth = single ? 88 : 176, panelHeight = 88;
        int x = left + 238 - panelWidth / 2, y = top + 44;
        TEPanel.surface(graphics, x, y, panelWidth, panelHeight,
                redWhite ? 0xFFBFC3BE : 0xFFFFD62B, 0xFF5B6970);
        int color = redWhite ? 0xFFBF2931 : 0xFF161A1C;
        float[] source = single ? SINGLE_QUADS : WIDE_QUADS;
        float panelUnits = single ? 8.00f : 16.00f;
        Matrix4f matrix = graphics.pose().last().pose();
        VertexConsumer consumer = graphics.bufferSource().getBuffer(RenderType.gui());
        for (int quad = 0; quad < source.length; quad += 8) {
            // Left-pointing arrows are mirrored; right-pointing ones walk the corners in reverse to keep the winding.
            for (int corner = 0; corner < 4; corner++) {
                // For the first quad, right reads corner 0 from index 6 as (0.60, 7.40), giving (x
                // + 6.6, y + 81.4); left reads index 0 and mirrors it to 16 − 0.60 = 15.40, giving
                // x + 169.4.
                int component = quad + (right ? 6 - corner * 2 : corner * 2);
                float px = right ? source[component] : panelUnits - source[component];
                consumer.addVertex(matrix, x + px * 11.00f, y + source[component + 1] * 11.00f, 0.0f)
                        .setColor((color >>> 16) & 255, (color >>> 8) & 255, color & 255, 255);
            }
        }
        TEText.drawString(graphics, font, modelLabel, left + 16, top + 49, 0xFFC3CDCE, false);
        TEText.drawString(graphics, font, directionLabel, left + 16, top + 147, 0xFFC3CDCE, false);
        TEText.drawString(graphics, font, colorsLabel, left + 16, top + 192, 0xFFC3CDCE, false);
        finishWindow(graphics, mouseX, mouseY, delta);
    }
}

/*
 * The constructor copies the brush's item data into fields once, clamping the pattern into 0..317
 * and canonicalizing it, and normalizing width and curve spacing. After that the stack is only
 * read again for the paint colour. The options, area and stencil screens are handed this screen
 * instance. Stepping the pattern rebuilds the widgets so the highlighted buttons follow the
 * current state. onClose packs every field into one PaintBrushPacket for the hand the screen was
 * opened with.
 */
package com.brarofen.trafficengine.client.screen;

import com.brarofen.trafficengine.client.gui.TEText;
import com.brarofen.trafficengine.client.gui.TrafficEngineScreen;
import com.brarofen.trafficengine.client.gui.components.TEButton;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.data.PixelPattern;
import com.brarofen.trafficengine.data.RoadPatternNumbers;
import com.brarofen.trafficengine.item.BrushItem;
import com.brarofen.trafficengine.item.RoadPaintPlan;
import com.brarofen.trafficengine.item.RoadPainting;
import com.brarofen.trafficengine.network.NetworkDirection;
import com.brarofen.trafficengine.network.packets.cts.PaintBrushPacket;
import com.brarofen.trafficengine.registry.ModNetworkManager;
import com.brarofen.trafficengine.util.ItemData;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * The paint brush's main screen: it picks the road pattern or the brush's stencil and opens the
 * line and area options. The settings live here while the option screens edit them, and every
 * close sends them to the brush in the hand.
 */
public class PaintBrushScreen extends TrafficEngineScreen {
    /**
     * Prefix for every translation key that text() builds.
     */
    private static final String KEY = "gui.trafficengine.paint_brush.";
    /**
     * Pattern ids run from 0 to 317. This count both clamps the stored value and is the modulus
     * for stepping.
     */
    private static final int PATTERNS = 318;

    /**
     * The colour is read from this stack on each call to paintColor and is not cached.
     */
    private final ItemStack brush;
    /**
     * Sent back in the packet so the settings go to the brush in this hand.
     */
    private final InteractionHand hand;
    /**
     * These settings have package access and start as the brush's stored values. onClose sends
     * whatever they hold.
     */
    int areaShape;
    int areaStyle;
    int lineStyle;
    int paintWidth;
    int pathShape;
    int linePosition;
    int dashGap;
    int curveSpacing;
    /**
     * Read as raw booleans, so a missing key loads as false.
     */
    boolean batchPainting;
    boolean yellowCenter;
    /**
     * On load this is clamped and canonicalized, and stepping keeps it within 0..317.
     */
    private int pattern;
    private PixelPattern stencil;
    /**
     * Stays false whenever the loaded stencil is empty.
     */
    private boolean stencilEnabled;

    public PaintBrushScreen(ItemStack brush, InteractionHand hand) {
        super(Component.translatable("item.trafficengine.paint_brush"));
        this.brush = brush;
        this.hand = hand;
        CompoundTag data = ItemData.get(brush);
        if (data == null) {
            data = new CompoundTag();
        }
        // A missing key reads as 0. Out-of-range values are clamped before canonicalId, so 500
        // becomes 317 and -3 becomes 0.
        pattern = RoadPatternNumbers.canonicalId(Math.max(0, Math.min(PATTERNS - 1, data.getInt("pattern"))));
        lineStyle = RoadPainting.style(brush);
        areaStyle = RoadPainting.areaStyle(brush);
        areaShape = RoadPainting.areaShape(brush);
        dashGap = RoadPainting.dashGap(brush);
        pathShape = RoadPainting.pathShape(brush);
        linePosition = RoadPainting.position(brush);
        batchPainting = data.getBoolean(RoadPainting.BATCH);
        paintWidth = RoadPaintPlan.normalizeWidth(data.getInt(RoadPainting.WIDTH));
        curveSpacing = RoadPaintPlan.normalizeCurveSpacing(data.getInt(RoadPainting.CURVE_SPACING));
        yellowCenter = data.getBoolean(RoadPainting.YELLOW_CENTER);
        stencil = PixelPattern.of(data.getLongArray("custom_road_pattern"));
        // A stored enabled flag with an empty stencil loads as disabled.
        stencilEnabled = data.getBoolean("custom_road_enabled") && !stencil.isEmpty();
    }

    private static Component text(String suffix, Object... arguments) {
        return Component.translatable(KEY + suffix, arguments);
    }

    PaintColor paintColor() {
        return BrushItem.getColor(brush);
    }

    int paintTint() {
        return paintColor().getTextureARGB();
    }

    /** Steps to the next visible pattern id, wrapping at both ends. */
    private void stepPattern(int step) {
        // The do-while always moves at least one step. floorMod wraps both ways, so 0 with step -1
        // gives 317. The loop ends only once a visible id is reached.
        do {
            pattern = Math.floorMod(pattern + step, PATTERNS);
        } while (!RoadPatternNumbers.isVisible(pattern));
        // Picking a numbered pattern turns the stencil off, so the label shows the number again.
        stencilEnabled = false;
        // Rebuilding refreshes the stencil button's selected highlight.
        rebuildWidgets();
    }

    @Override
    protected void init() {
        // The positions below read left, top and windowWidth as set by this call.
        layoutWindow(320, 178);
        addCloseButton();
        int x = left + 16;
        int width = windowWidth - 32;
        // This fits two buttons side by side with a 6-pixel gap. A width of 288 gives 141 for
        // each.
        int half = (width - 6) / 2;
        addRenderableWidget(new TEButton(x, top + 60, 22, 22, Component.literal("<"), button -> stepPattern(-1)));
        addRenderableWidget(new TEButton(x + width - 22, top + 60, 22, 22, Component.literal(">"),
                button -> stepPattern(1)));
        // Options is highlighted for line painting (areaStyle 0) and Area for any area style.
        addRenderableWidget(new TEButton(x, top + 92, half, 22, text("options"),
                button -> minecraft.setScreen(new PaintBrushOptionsScreen(this))).selected(areaStyle == 0));
        addRenderableWidget(new TEButton(x + half + 6, top + 92, width - half - 6, 22, text("area.title"),
                button -> minecraft.setScreen(new PaintBrushAreaScreen(this))).selected(areaStyle > 0));
        addRenderableWidget(new TEButton(x, top + 120, half, 22, Component.translatable("gui.trafficengine.stencil.title"),
                button -> minecraft.setScreen(new PixelPatternScreen(this, stencil, value -> {
                    stencil = value;
                    // An empty stencil cannot be painted, so it turns the stencil off.
                    stencilEnabled = !value.isEmpty();
                }))).selected(stencilEnabled));
        // Done sits at the bottom-right corner and closes, which sends the settings.
        addRenderableWidget(new TEButton(left + windowWidth - 106, top + windowHeight - 30, 90, 22,
                Component.translatable("gui.done"), button -> onClose()).primary());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderWindow(graphics);
        TEText.drawString(graphics, font, text("pattern"), left + 16, top + 46, 0xFFC3CDCE, false);
        // When the stencil is on, the stencil title replaces the pattern number.
        TEText.drawCenteredString(graphics, font, stencilEnabled ? Component.translatable("gui.trafficengine.stencil.title")
                        : Component.literal("#" + RoadPatternNumbers.displayNumber(pattern)),
                left + windowWidth / 2, top + 67, 0xFFF2F5F3);
        // A 12 by 12 swatch in the brush's paint colour, next to the colour's name.
        graphics.fill(left + 16, top + 152, left + 28, top + 164, paintTint());
        TEText.drawString(graphics, font, paintColor().getValueTranslation(), left + 36, top + 154, 0xFFF2F5F3, false);
        // Drawn last so the widgets appear over the window.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /** Every close sends the settings, so the option screens' changes reach the brush. */
    @Override
    public void onClose() {
        // The stencil is sent even when it is disabled, together with its enabled flag.
        ModNetworkManager.PAINT_BRUSH.send(NetworkDirection.toServer(),
                new PaintBrushPacket(pattern, lineStyle, batchPainting, paintWidth, dashGap, linePosition,
                        areaStyle, areaShape, pathShape, hand)
                        .withCurveSpacing(curveSpacing)
                        .withYellowCenter(yellowCenter)
                        .withPattern(stencil, stencilEnabled));
        super.onClose();
    }
}

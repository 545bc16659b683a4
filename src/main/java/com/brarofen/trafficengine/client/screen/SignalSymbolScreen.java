/*
 * Lets the player choose what one slot of a SignalSymbols set shows. The slot can show a built-in
 * TrafficLightIcon, a custom pixel mask drawn in PixelPatternScreen, or inherit (stored as a null
 * selected). Every button edits the two fields selected and mask and then rebuilds the widgets,
 * and render reads the same fields for a 78-pixel preview. Nothing reaches the caller until Done,
 * which passes source.with(slot, selected, mask) to the save callback; Cancel and the close button
 * only return to the parent screen.
 */
package com.brarofen.trafficengine.client.screen;

import com.brarofen.trafficengine.block.data.TrafficLightIcon;
import com.brarofen.trafficengine.client.gui.TrafficEngineScreen;
import com.brarofen.trafficengine.client.gui.components.TEButton;
import com.brarofen.trafficengine.client.gui.components.TEPanel;
import com.brarofen.trafficengine.client.gui.components.TESignalIcons;
import com.brarofen.trafficengine.data.PixelPattern;
import com.brarofen.trafficengine.data.SignalSymbols;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public final class SignalSymbolScreen extends TrafficEngineScreen {

    private final Screen parent;
    private final int slot;
    private final SignalSymbols source;
    private final Consumer<SignalSymbols> save;
    /**
     * Null means the slot inherits. NONE together with a non-empty mask means a custom pattern.
     */
    private TrafficLightIcon selected;
    private PixelPattern mask;

    public SignalSymbolScreen(Screen parent, int slot, SignalSymbols source, Consumer<SignalSymbols> save) {
        super(Component.translatable("gui.trafficengine.symbols.signal", slot + 1));
        this.parent = parent;
        this.slot = slot;
        this.source = source;
        this.save = save;
        // An inheriting slot starts as null so the Inherit button is highlighted. Otherwise the
        // stored icon is used, with NONE as the fallback.
        selected = source.inherits(slot) ? null : source.icon(slot, TrafficLightIcon.NONE);
        mask = source.mask(slot, PixelPattern.EMPTY);
    }

    /**
     * Rebuilds every widget so the highlight flags computed in init match the updated fields.
     */
    private void refresh() {
        clearWidgets();
        init();
    }

    @Override
    protected void init() {
        layoutWindow(332, 230);
        addCloseButton();
        TrafficLightIcon[] icons = TrafficLightIcon.values();
        for (int i = 0; i < icons.length; i++) {
            TrafficLightIcon icon = icons[i];
            // Four columns on a 31-pixel pitch. For example, icon index 5 sits at column 1, row 1,
            // which is left+47, top+89.
            int x = left + 16 + (i % 4) * 31;
            int y = top + 58 + (i / 4) * 31;
            TEButton button = addRenderableWidget(new TEButton(x, y, 27, 27, icon.getValueTranslation(), press -> {
                selected = icon;
                // Picking an icon discards any mask, so the icon is what gets previewed and saved.
                mask = PixelPattern.EMPTY;
                refresh();
            }) {
                @Override
                protected void renderLabel(GuiGraphics graphics, int color) {
                    TESignalIcons.draw(graphics, icon, getX() + 5, getY() + 5, color);
                }
            });
            // The NONE button must not look chosen while a custom mask is active, because the
            // pattern callback also sets selected to NONE.
            button.selected(selected == icon && mask.isEmpty());
            button.setTooltip(Tooltip.create(icon.getValueTranslation()));
        }
        addRenderableWidget(new TEButton(left + 16, top + 128, 146, 22,
                Component.translatable("gui.trafficengine.stencil.add_icon"),
                press -> minecraft.setScreen(new PixelPatternScreen(this, mask, value -> {
                    // Selected becomes NONE rather than staying null, so render draws the mask
                    // instead of treating the slot as inherited.
                    selected = TrafficLightIcon.NONE;
                    mask = value;
                }))));
        TEButton inherit = addRenderableWidget(new TEButton(left + 16, top + 157, windowWidth - 32, 22,
                Component.translatable("gui.trafficengine.symbols.inherit"), press -> {
                    selected = null;
                    mask = PixelPattern.EMPTY;
                    refresh();
                }));
        inherit.selected(selected == null);
        addRenderableWidget(new TEButton(left + 16, top + windowHeight - 32, 90, 20,
                CommonComponents.GUI_CANCEL, press -> onClose()));
        addRenderableWidget(new TEButton(left + windowWidth - 106, top + windowHeight - 32, 90, 20,
                CommonComponents.GUI_DONE, press -> {
                    // The only place the edited choice leaves this screen.
                    save.accept(source.with(slot, selected, mask));
                    onClose();
                }).primary());
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderWindow(graphics);
        int previewX = left + windowWidth - 102;
        int previewY = top + 55;
        TEPanel.surface(graphics, previewX, previewY, 78, 78, 0xFF1C2226, 0xFF47545B);
        // Inheriting draws only the empty frame. Mask cells are 4 pixels each with a 7-pixel
        // inset, so a rectangle at x 2 with width 3 fills previewX+15 to previewX+27.
        if (selected != null) {
            if (!mask.isEmpty()) {
                for (PixelPattern.Rect rectangle : mask.rectangles()) {
                    graphics.fill(previewX + 7 + rectangle.x() * 4, previewY + 7 + rectangle.y() * 4,
                            previewX + 7 + (rectangle.x() + rectangle.width()) * 4,
                            previewY + 7 + (rectangle.y() + rectangle.height()) * 4, 0xFFF2C45C);
                }
            } else {
                // The icon is drawn at triple scale inside a pushed pose so the scale does not
                // leak into the widgets drawn afterwards.
                graphics.pose().pushPose();
                graphics.pose().translate(previewX + 15, previewY + 15, 0);
                graphics.pose().scale(3, 3, 1);
                TESignalIcons.draw(graphics, selected, 0, 0, 0xFFF2C45C);
                graphics.pose().popPose();
            }
        }
        // Called last so the buttons paint over the window and the preview.
        super.render(graphics, mouseX, mouseY, partialTick);
    }
}

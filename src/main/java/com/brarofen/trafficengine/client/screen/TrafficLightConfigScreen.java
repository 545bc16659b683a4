/*
 * The symbols are read from the block entity when the screen is built, and the defaults are used
 * when SignalFaces gives no traffic light. Each slot button opens SignalSymbolScreen with a
 * callback that replaces the whole held SignalSymbols. On the way back, init runs again and the
 * highlights follow the new value. Done sends the position, face and full symbol set in one
 * packet. Cancel only closes, so edits never leave the client.
 */
package com.brarofen.trafficengine.client.screen;

import com.brarofen.trafficengine.block.entity.TrafficLightBlockEntity;
import com.brarofen.trafficengine.client.gui.TrafficEngineScreen;
import com.brarofen.trafficengine.client.gui.components.TEButton;
import com.brarofen.trafficengine.client.gui.components.TESignalIcons;
import com.brarofen.trafficengine.data.SignalSymbols;
import com.brarofen.trafficengine.network.NetworkDirection;
import com.brarofen.trafficengine.network.packets.cts.SignalSymbolsPacket;
import com.brarofen.trafficengine.registry.ModNetworkManager;
import com.brarofen.trafficengine.util.SignalFaces;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/**
 * Configures one face of a traffic light: the symbol of each of its slots. Done sends them to that
 * face on the server; Cancel drops them.
 */
public final class TrafficLightConfigScreen extends TrafficEngineScreen {
    /**
     * Together with face, this identifies which light face the packet updates.
     */
    private final BlockPos pos;
    private final int face;
    private SignalSymbols symbols;

    public TrafficLightConfigScreen(Level level, BlockPos pos, int face) {
        // The title shows face + 1, so face 0 appears as 1.
        super(Component.translatable("gui.trafficengine.symbols.title", face + 1));
        this.pos = pos;
        this.face = face;
        symbols = SignalFaces.get(level, pos, face) instanceof TrafficLightBlockEntity light
                ? light.getSignalSymbols() : SignalSymbols.DEFAULT;
    }

    @Override
    protected void init() {
        // The window grows by 28 pixels per slot.
        layoutWindow(240, 88 + SignalSymbols.SLOTS * 28);
        addCloseButton();
        for (int i = 0; i < SignalSymbols.SLOTS; i++) {
            // An effectively final copy of the index for the lambdas.
            int slot = i;
            // Buttons stop 64 pixels short of the right edge, which leaves room for the icon drawn
            // at windowWidth - 40.
            addRenderableWidget(new TEButton(left + 16, top + 46 + slot * 28, windowWidth - 64, 22,
                    Component.translatable("gui.trafficengine.symbols.signal", slot + 1),
                    button -> minecraft.setScreen(new SignalSymbolScreen(this, slot, symbols, value -> symbols = value)))
                    .selected(!symbols.inherits(slot)));
        }
        addRenderableWidget(new TEButton(left + 16, top + windowHeight - 32, 90, 20,
                CommonComponents.GUI_CANCEL, button -> onClose()));
        addRenderableWidget(new TEButton(left + windowWidth - 106, top + windowHeight - 32, 90, 20,
                CommonComponents.GUI_DONE, button -> {
                    // The packet goes out before closing, so Done always sends the current
                    // symbols.
                    ModNetworkManager.UPDATE_SIGNAL_SYMBOLS.send(NetworkDirection.toServer(),
                            new SignalSymbolsPacket(pos, face, symbols));
                    onClose();
                }).primary());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderWindow(graphics);
        for (int slot = 0; slot < SignalSymbols.SLOTS; slot++) {
            // An inheriting slot shows no symbol of its own.
            if (!symbols.inherits(slot)) {
                // The icon row is 3 pixels below its button's top, which lines it up with the
                // button.
                TESignalIcons.draw(graphics, symbols.icon(slot, null), left + windowWidth - 40,
                        top + 49 + slot * 28, 0xFFF2C45C);
            }
        }
        // Widgets are drawn after the icons, over the window.
        super.render(graphics, mouseX, mouseY, partialTick);
    }
}

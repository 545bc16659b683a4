package com.brarofen.trafficengine.client.screen;

import com.brarofen.trafficengine.client.gui.TEChrome;
import com.brarofen.trafficengine.client.screen.menu.TrafficSignWorkbenchMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The client screen of the sign workbench's menu: the workbench window and nothing more. */
public final class TrafficSignWorkbenchScreen extends AbstractContainerScreen<TrafficSignWorkbenchMenu> {
    public TrafficSignWorkbenchScreen(TrafficSignWorkbenchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        TEChrome.draw(graphics, font, leftPos, topPos, imageWidth, imageHeight, title);
    }

    /** The chrome already shows the title, and the menu has no inventory to label. */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }
}

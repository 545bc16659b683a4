package com.brarofen.trafficengine.client.screen.menu;

import com.brarofen.trafficengine.registry.ModBlocks;
import com.brarofen.trafficengine.registry.ModMenuTypes;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

/**
 * The menu of the sign workbench. The server builds it, so it touches no client classes. It has no
 * slots and stays open while the player is near the workbench.
 */
public class TrafficSignWorkbenchMenu extends AbstractContainerMenu {
    private final ContainerLevelAccess access;

    /** The client copy, built when the server opens the menu. */
    public TrafficSignWorkbenchMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public TrafficSignWorkbenchMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(ModMenuTypes.TRAFFIC_SIGN_WORKBENCH.get(), containerId);
        this.access = access;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.TRAFFIC_SIGN_WORKBENCH.get());
    }
}

package com.brarofen.trafficengine.registry;

import com.brarofen.trafficengine.TrafficEngine;
import com.brarofen.trafficengine.client.screen.menu.TrafficSignWorkbenchMenu;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;

/**
 * Registers the traffic sign workbench menu type in a deferred register that init submits.
 */
public final class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(TrafficEngine.MOD_ID, Registries.MENU);

    /**
     * The menu constructor reference is the factory that builds the menu from a window id and an
     * inventory. FeatureFlags.VANILLA_SET makes the menu require only the vanilla feature set.
     */
    public static final RegistrySupplier<MenuType<TrafficSignWorkbenchMenu>> TRAFFIC_SIGN_WORKBENCH =
            MENU_TYPES.register("traffic_sign_workbench", () -> new MenuType<>(TrafficSignWorkbenchMenu::new, FeatureFlags.VANILLA_SET));

    private ModMenuTypes() {}

    public static void init() {
        // Submits the register; the MenuType is created only after this.
        MENU_TYPES.register();
    }
}

package com.brarofen.trafficengine.registry;

import com.brarofen.trafficengine.TrafficEngine;

import dev.architectury.registry.registries.DeferredRegister;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(TrafficEngine.MOD_ID, Registries.ITEM);

    private ModItems() {}

    public static void init() {
        ITEMS.register();
    }
}

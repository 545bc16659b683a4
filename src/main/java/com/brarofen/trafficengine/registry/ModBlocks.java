package com.brarofen.trafficengine.registry;

import com.brarofen.trafficengine.TrafficEngine;
import com.brarofen.trafficengine.block.DoubleTrafficLightBlock;
import com.brarofen.trafficengine.block.HorizontalTrafficLightBlock;
import com.brarofen.trafficengine.block.TrafficLightBlock;
import com.brarofen.trafficengine.block.TrafficLightRequestButtonBlock;
import com.brarofen.trafficengine.block.WarningLightBlock;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

import java.util.function.Supplier;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(TrafficEngine.MOD_ID, Registries.BLOCK);

    private ModBlocks() {}

    /**
     * Registers the block and a plain BlockItem of the same name.
     */
    private static RegistrySupplier<Block> register(String name, Supplier<Block> block) {
        RegistrySupplier<Block> entry = BLOCKS.register(name, block);
        ModItems.ITEMS.register(name, () -> new BlockItem(entry.get(), new Item.Properties()));
        return entry;
    }

    // Traffic lights, warning lights and the request button
    public static final RegistrySupplier<Block> TRAFFIC_LIGHT = register("traffic_light", TrafficLightBlock::new);
    public static final RegistrySupplier<Block> DOUBLE_TRAFFIC_LIGHT = register("double_traffic_light", DoubleTrafficLightBlock::new);
    public static final RegistrySupplier<Block> HORIZONTAL_TRAFFIC_LIGHT = register("horizontal_traffic_light", HorizontalTrafficLightBlock::new);
    public static final RegistrySupplier<Block> WARNING_LIGHT = register("warning_light", WarningLightBlock::new);
    public static final RegistrySupplier<Block> TRAFFIC_LIGHT_REQUEST_BUTTON = register("traffic_light_request_button", TrafficLightRequestButtonBlock::new);

    public static void init() {
        BLOCKS.register();
    }
}

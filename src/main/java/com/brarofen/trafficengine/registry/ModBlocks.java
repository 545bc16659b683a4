package com.brarofen.trafficengine.registry;

import com.brarofen.trafficengine.TrafficEngine;
import com.brarofen.trafficengine.block.TrafficSignPostBlock;
import com.brarofen.trafficengine.block.TrafficSignWorkbenchBlock;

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

    // Signs, posts and the sign workbench
    public static final RegistrySupplier<Block> TRAFFIC_SIGN_POST = register("traffic_sign_post", TrafficSignPostBlock::new);
    public static final RegistrySupplier<Block> TRAFFIC_SIGN_WORKBENCH = register("traffic_sign_workbench", TrafficSignWorkbenchBlock::new);

    /**
     * Registers the block and a plain BlockItem of the same name.
     */
    private static RegistrySupplier<Block> register(String name, Supplier<Block> block) {
        RegistrySupplier<Block> entry = BLOCKS.register(name, block);
        ModItems.ITEMS.register(name, () -> new BlockItem(entry.get(), new Item.Properties()));
        return entry;
    }

    public static void init() {
        BLOCKS.register();
    }
}

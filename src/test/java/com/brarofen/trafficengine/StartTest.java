package com.brarofen.trafficengine;

import com.brarofen.trafficengine.registry.ModBlockEntities;
import com.brarofen.trafficengine.registry.ModBlocks;
import com.brarofen.trafficengine.registry.ModItems;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import host.Host;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.fml.ModList;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest {
    @Test
    void bootConstructsTheModAndResolvesEveryEntry() {
        Host.boot();
        assertTrue(ModList.get().isLoaded(TrafficEngine.MOD_ID));
        for (RegistrySupplier<?> entry : ModBlocks.BLOCKS) assertSame(entry.get(), BuiltInRegistries.BLOCK.get(entry.getId()));
        for (RegistrySupplier<?> entry : ModItems.ITEMS) assertSame(entry.get(), BuiltInRegistries.ITEM.get(entry.getId()));
        for (RegistrySupplier<?> entry : ModBlockEntities.BLOCK_ENTITY_TYPES) assertSame(entry.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(entry.getId()));
    }
}

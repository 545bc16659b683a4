package com.brarofen.trafficengine.registry;

import com.brarofen.trafficengine.TrafficEngine;

import dev.architectury.registry.registries.DeferredRegister;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(TrafficEngine.MOD_ID, Registries.BLOCK_ENTITY_TYPE);

    private ModBlockEntities() {}

    public static void init() {
        BLOCK_ENTITY_TYPES.register();
    }
}

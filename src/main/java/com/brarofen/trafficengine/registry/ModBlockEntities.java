package com.brarofen.trafficengine.registry;

import com.brarofen.trafficengine.TrafficEngine;
import com.brarofen.trafficengine.block.entity.HouseNumberSignBlockEntity;
import com.brarofen.trafficengine.block.entity.RoadInformationSignBlockEntity;
import com.brarofen.trafficengine.block.entity.StreetSignBlockEntity;
import com.brarofen.trafficengine.block.entity.TownSignBlockEntity;
import com.brarofen.trafficengine.block.entity.TrafficSignBlockEntity;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(TrafficEngine.MOD_ID, Registries.BLOCK_ENTITY_TYPE);

    private ModBlockEntities() {}

    // Signs
    public static final RegistrySupplier<BlockEntityType<HouseNumberSignBlockEntity>> HOUSE_NUMBER_SIGN_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("house_number_sign",
            () -> BlockEntityType.Builder.of(HouseNumberSignBlockEntity::new, ModBlocks.HOUSE_NUMBER_SIGN.get()).build(null));
    public static final RegistrySupplier<BlockEntityType<StreetSignBlockEntity>> STREET_SIGN_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("street_sign",
            () -> BlockEntityType.Builder.of(StreetSignBlockEntity::new, ModBlocks.STREET_SIGN.get()).build(null));
    public static final RegistrySupplier<BlockEntityType<TownSignBlockEntity>> TOWN_SIGN_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("town_sign",
            () -> BlockEntityType.Builder.of(TownSignBlockEntity::new, ModBlocks.TOWN_SIGN.get()).build(null));
    public static final RegistrySupplier<BlockEntityType<TrafficSignBlockEntity>> TRAFFIC_SIGN_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("traffic_sign",
            () -> BlockEntityType.Builder.of(TrafficSignBlockEntity::new, ModBlocks.TRAFFIC_SIGN.get(), ModBlocks.DOUBLE_SIDED_TRAFFIC_SIGN.get()).build(null));
    public static final RegistrySupplier<BlockEntityType<RoadInformationSignBlockEntity>> ROAD_INFORMATION_SIGN_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("road_information_sign",
            () -> BlockEntityType.Builder.of(RoadInformationSignBlockEntity::new, ModBlocks.HIGHWAY_SIGN.get(), ModBlocks.DIRECTION_SIGN.get(),
                    ModBlocks.VARIABLE_SPEED_SIGN.get(), ModBlocks.LARGE_ROAD_SIGN.get()).build(null));

    public static void init() {
        BLOCK_ENTITY_TYPES.register();
    }
}

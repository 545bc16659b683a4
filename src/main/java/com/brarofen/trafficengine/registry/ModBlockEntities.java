package com.brarofen.trafficengine.registry;

import com.brarofen.trafficengine.TrafficEngine;
import com.brarofen.trafficengine.block.data.ColorableBlock;
import com.brarofen.trafficengine.block.entity.ColoredBlockEntity;
import com.brarofen.trafficengine.block.entity.EmptyBlockEntity;
import com.brarofen.trafficengine.block.entity.RailingPaintBlockEntity;
import com.brarofen.trafficengine.block.entity.StreetLampBlockEntity;
import com.brarofen.trafficengine.block.entity.TrafficSignBlockEntity;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(TrafficEngine.MOD_ID, Registries.BLOCK_ENTITY_TYPE);

    /**
     * Valid for every ColorableBlock, which includes every RoadBlock.
     */
    public static final RegistrySupplier<BlockEntityType<ColoredBlockEntity>> COLORED_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("colored_block_entity",
            () -> BlockEntityType.Builder.of(ColoredBlockEntity::new,
                    BuiltInRegistries.BLOCK.stream().filter(block -> block instanceof ColorableBlock).toArray(Block[]::new)).build(null));
    public static final RegistrySupplier<BlockEntityType<EmptyBlockEntity>> EMPTY_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("empty_block_entity",
            () -> BlockEntityType.Builder.of(EmptyBlockEntity::new, ModBlocks.ROAD_SALT.get()).build(null));
    public static final RegistrySupplier<BlockEntityType<RailingPaintBlockEntity>> RAILING_PAINT_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("railing_paint",
            () -> BlockEntityType.Builder.of(RailingPaintBlockEntity::new, ModBlocks.PEDESTRIAN_RAILING.get(),
                    ModBlocks.PEDESTRIAN_RAILING_GATE.get(), ModBlocks.SLOPED_PEDESTRIAN_RAILING.get()).build(null));
    public static final RegistrySupplier<BlockEntityType<StreetLampBlockEntity>> STREET_LAMP_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("street_lamp",
            () -> BlockEntityType.Builder.of(StreetLampBlockEntity::new, ModBlocks.STREET_LAMP.get(), ModBlocks.DOUBLE_STREET_LAMP.get(),
                    ModBlocks.SMALL_DOUBLE_STREET_LAMP.get(), ModBlocks.SINGLE_STREET_LIGHT.get()).build(null));

    // Signs
    public static final RegistrySupplier<BlockEntityType<TrafficSignBlockEntity>> TRAFFIC_SIGN_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("traffic_sign",
            () -> BlockEntityType.Builder.of(TrafficSignBlockEntity::new, ModBlocks.TRAFFIC_SIGN.get(), ModBlocks.DOUBLE_SIDED_TRAFFIC_SIGN.get()).build(null));

    private ModBlockEntities() {}

    public static void init() {
        BLOCK_ENTITY_TYPES.register();
    }
}

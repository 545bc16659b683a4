package com.brarofen.trafficengine.registry;

import com.brarofen.trafficengine.TrafficEngine;
import com.brarofen.trafficengine.block.TrafficLightBlock;
import com.brarofen.trafficengine.block.data.ColorableBlock;
import com.brarofen.trafficengine.block.entity.ColoredBlockEntity;
import com.brarofen.trafficengine.block.entity.EmptyBlockEntity;
import com.brarofen.trafficengine.block.entity.TrafficLightBlockEntity;
import com.brarofen.trafficengine.block.entity.TrafficLightControllerBlockEntity;
import com.brarofen.trafficengine.block.entity.TrafficLightRequestButtonBlockEntity;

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
    /**
     * Every traffic light block. The factory asks the block, so double lights (rebuilt from saves
     * through this type) get their DoubleTrafficLightBlockEntity with the rear face.
     */
    public static final RegistrySupplier<BlockEntityType<TrafficLightBlockEntity>> TRAFFIC_LIGHT_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("traffic_light",
            () -> BlockEntityType.Builder.of((pos, state) -> (TrafficLightBlockEntity) ((TrafficLightBlock) state.getBlock()).newBlockEntity(pos, state),
                    ModBlocks.TRAFFIC_LIGHT.get(), ModBlocks.DOUBLE_TRAFFIC_LIGHT.get(), ModBlocks.HORIZONTAL_TRAFFIC_LIGHT.get(),
                    ModBlocks.WARNING_LIGHT.get()).build(null));
    public static final RegistrySupplier<BlockEntityType<TrafficLightRequestButtonBlockEntity>> TRAFFIC_LIGHT_REQUEST_BUTTON_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("traffic_light_request_button",
            () -> BlockEntityType.Builder.of(TrafficLightRequestButtonBlockEntity::new, ModBlocks.TRAFFIC_LIGHT_REQUEST_BUTTON.get()).build(null));
    /** No block holds a controller yet; saved controllers keep their links. */
    public static final RegistrySupplier<BlockEntityType<TrafficLightControllerBlockEntity>> TRAFFIC_LIGHT_CONTROLLER_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("traffic_light_controller",
            () -> BlockEntityType.Builder.of(TrafficLightControllerBlockEntity::new).build(null));

    private ModBlockEntities() {}

    public static void init() {
        BLOCK_ENTITY_TYPES.register();
    }
}

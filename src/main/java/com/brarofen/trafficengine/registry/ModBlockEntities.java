package com.brarofen.trafficengine.registry;

import com.brarofen.trafficengine.TrafficEngine;
import com.brarofen.trafficengine.block.TrafficLightBlock;
import com.brarofen.trafficengine.block.data.ColorableBlock;
import com.brarofen.trafficengine.block.entity.ColoredBlockEntity;
import com.brarofen.trafficengine.block.entity.EmptyBlockEntity;
import com.brarofen.trafficengine.block.entity.HouseNumberSignBlockEntity;
import com.brarofen.trafficengine.block.entity.RailingPaintBlockEntity;
import com.brarofen.trafficengine.block.entity.RoadInformationSignBlockEntity;
import com.brarofen.trafficengine.block.entity.StreetLampBlockEntity;
import com.brarofen.trafficengine.block.entity.StreetSignBlockEntity;
import com.brarofen.trafficengine.block.entity.TownSignBlockEntity;
import com.brarofen.trafficengine.block.entity.TrafficLightBlockEntity;
import com.brarofen.trafficengine.block.entity.TrafficLightControllerBlockEntity;
import com.brarofen.trafficengine.block.entity.TrafficLightRequestButtonBlockEntity;
import com.brarofen.trafficengine.block.entity.TrafficSignBlockEntity;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Declares the mod's block entity types in a deferred register, and ties each type to the blocks
 * that may hold it; init submits that register. Each supplier calls ModBlocks entries, so blocks
 * have to be registered first. The colored type also scans the whole block registry and takes
 * every block that is a ColorableBlock at the moment the type is built. The traffic light factory
 * casts the block to TrafficLightBlock and its newBlockEntity result to TrafficLightBlockEntity,
 * so every block listed there must pass both casts. build(null) passes no data-fixer type.
 */
public final class ModBlockEntities {
    /**
     * Keyed to the mod id and the block entity type registry. The fields below add their entries
     * to it while the class initialises.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(TrafficEngine.MOD_ID, Registries.BLOCK_ENTITY_TYPE);

    /**
     * Valid for every ColorableBlock, which includes every RoadBlock.
     */
    public static final RegistrySupplier<BlockEntityType<ColoredBlockEntity>> COLORED_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("colored_block_entity",
            () -> BlockEntityType.Builder.of(ColoredBlockEntity::new,
                    BuiltInRegistries.BLOCK.stream().filter(block -> block instanceof ColorableBlock).toArray(Block[]::new)).build(null));
    /**
     * Road salt is the only block given this type.
     */
    public static final RegistrySupplier<BlockEntityType<EmptyBlockEntity>> EMPTY_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("empty_block_entity",
            () -> BlockEntityType.Builder.of(EmptyBlockEntity::new, ModBlocks.ROAD_SALT.get()).build(null));
    /**
     * One type is shared by the three railing blocks, so the same entity class serves straight,
     * gate and sloped railings.
     */
    public static final RegistrySupplier<BlockEntityType<RailingPaintBlockEntity>> RAILING_PAINT_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("railing_paint",
            () -> BlockEntityType.Builder.of(RailingPaintBlockEntity::new, ModBlocks.PEDESTRIAN_RAILING.get(),
                    ModBlocks.PEDESTRIAN_RAILING_GATE.get(), ModBlocks.SLOPED_PEDESTRIAN_RAILING.get()).build(null));
    /**
     * All four street lamp base variants share this type.
     */
    public static final RegistrySupplier<BlockEntityType<StreetLampBlockEntity>> STREET_LAMP_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("street_lamp",
            () -> BlockEntityType.Builder.of(StreetLampBlockEntity::new, ModBlocks.STREET_LAMP.get(), ModBlocks.DOUBLE_STREET_LAMP.get(),
                    ModBlocks.SMALL_DOUBLE_STREET_LAMP.get(), ModBlocks.SINGLE_STREET_LIGHT.get()).build(null));

    // Signs
    public static final RegistrySupplier<BlockEntityType<TrafficSignBlockEntity>> TRAFFIC_SIGN_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("traffic_sign",
            () -> BlockEntityType.Builder.of(TrafficSignBlockEntity::new, ModBlocks.TRAFFIC_SIGN.get(), ModBlocks.DOUBLE_SIDED_TRAFFIC_SIGN.get()).build(null));
    /**
     * House number signs have a type of their own, separate from street signs.
     */
    public static final RegistrySupplier<BlockEntityType<HouseNumberSignBlockEntity>> HOUSE_NUMBER_SIGN_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("house_number_sign",
            () -> BlockEntityType.Builder.of(HouseNumberSignBlockEntity::new, ModBlocks.HOUSE_NUMBER_SIGN.get()).build(null));
    /**
     * WritableSignPacket.handle recognises a street sign by this StreetSignBlockEntity class and
     * gives it lines and paint together.
     */
    public static final RegistrySupplier<BlockEntityType<StreetSignBlockEntity>> STREET_SIGN_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("street_sign",
            () -> BlockEntityType.Builder.of(StreetSignBlockEntity::new, ModBlocks.STREET_SIGN.get()).build(null));
    /**
     * Town signs get a type of their own.
     */
    public static final RegistrySupplier<BlockEntityType<TownSignBlockEntity>> TOWN_SIGN_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("town_sign",
            () -> BlockEntityType.Builder.of(TownSignBlockEntity::new, ModBlocks.TOWN_SIGN.get()).build(null));
    /**
     * The four RoadInformationSignBlock kinds share one type.
     */
    public static final RegistrySupplier<BlockEntityType<RoadInformationSignBlockEntity>> ROAD_INFORMATION_SIGN_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("road_information_sign",
            () -> BlockEntityType.Builder.of(RoadInformationSignBlockEntity::new, ModBlocks.HIGHWAY_SIGN.get(), ModBlocks.DIRECTION_SIGN.get(),
                    ModBlocks.VARIABLE_SPEED_SIGN.get(), ModBlocks.LARGE_ROAD_SIGN.get()).build(null));
    /**
     * Every traffic light block. The factory asks the block, so double lights (rebuilt from saves
     * through this type) get their DoubleTrafficLightBlockEntity with the rear face.
     */
    public static final RegistrySupplier<BlockEntityType<TrafficLightBlockEntity>> TRAFFIC_LIGHT_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("traffic_light",
            () -> BlockEntityType.Builder.of((pos, state) -> (TrafficLightBlockEntity) ((TrafficLightBlock) state.getBlock()).newBlockEntity(pos, state),
                    ModBlocks.TRAFFIC_LIGHT.get(), ModBlocks.DOUBLE_TRAFFIC_LIGHT.get(), ModBlocks.HORIZONTAL_TRAFFIC_LIGHT.get(),
                    ModBlocks.WARNING_LIGHT.get()).build(null));
    /**
     * Only the request button block holds this type.
     */
    public static final RegistrySupplier<BlockEntityType<TrafficLightRequestButtonBlockEntity>> TRAFFIC_LIGHT_REQUEST_BUTTON_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("traffic_light_request_button",
            () -> BlockEntityType.Builder.of(TrafficLightRequestButtonBlockEntity::new, ModBlocks.TRAFFIC_LIGHT_REQUEST_BUTTON.get()).build(null));
    /** No block holds a controller yet: none is placed, and a saved one is dropped on load, as its type fits no block. */
    public static final RegistrySupplier<BlockEntityType<TrafficLightControllerBlockEntity>> TRAFFIC_LIGHT_CONTROLLER_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("traffic_light_controller",
            () -> BlockEntityType.Builder.of(TrafficLightControllerBlockEntity::new).build(null));

    /**
     * Holds constants only and is never instantiated.
     */
    private ModBlockEntities() {}

    public static void init() {
        // Submits the register so the suppliers above get invoked. The fields hold their types
        // only once that has happened.
        BLOCK_ENTITY_TYPES.register();
    }
}

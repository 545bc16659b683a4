package com.brarofen.trafficengine.registry;

import com.brarofen.trafficengine.TrafficEngine;
import com.brarofen.trafficengine.block.ChevronPanelBlock;
import com.brarofen.trafficengine.block.DoubleSidedTrafficSignBlock;
import com.brarofen.trafficengine.block.HouseNumberSignBlock;
import com.brarofen.trafficengine.block.RoadInformationSignBlock;
import com.brarofen.trafficengine.block.StreetSignBlock;
import com.brarofen.trafficengine.block.TownSignBlock;
import com.brarofen.trafficengine.block.TrafficSignBlock;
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
    public static final RegistrySupplier<Block> TRAFFIC_SIGN = register("traffic_sign", TrafficSignBlock::new);
    public static final RegistrySupplier<Block> DOUBLE_SIDED_TRAFFIC_SIGN = register("double_sided_traffic_sign", DoubleSidedTrafficSignBlock::new);
    public static final RegistrySupplier<Block> TOWN_SIGN = register("town_sign", TownSignBlock::new);
    public static final RegistrySupplier<Block> HOUSE_NUMBER_SIGN = register("house_number_sign", HouseNumberSignBlock::new);
    public static final RegistrySupplier<Block> STREET_SIGN = register("street_sign", StreetSignBlock::new);
    public static final RegistrySupplier<Block> HIGHWAY_SIGN = register("highway_sign", () -> new RoadInformationSignBlock(RoadInformationSignBlock.Kind.HIGHWAY));
    public static final RegistrySupplier<Block> DIRECTION_SIGN = register("direction_sign", () -> new RoadInformationSignBlock(RoadInformationSignBlock.Kind.DIRECTION));
    public static final RegistrySupplier<Block> VARIABLE_SPEED_SIGN = register("variable_speed_sign", () -> new RoadInformationSignBlock(RoadInformationSignBlock.Kind.VARIABLE_SPEED));
    public static final RegistrySupplier<Block> LARGE_ROAD_SIGN = register("large_road_sign", () -> new RoadInformationSignBlock(RoadInformationSignBlock.Kind.LARGE));
    public static final RegistrySupplier<Block> CHEVRON_PANEL = register("chevron_panel", ChevronPanelBlock::new);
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

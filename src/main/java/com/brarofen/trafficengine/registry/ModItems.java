package com.brarofen.trafficengine.registry;

import com.brarofen.trafficengine.TrafficEngine;
import com.brarofen.trafficengine.blueprint.BlueprintToolItem;

import com.brarofen.trafficengine.item.BrushItem;
import com.brarofen.trafficengine.item.CurvedTrafficPoleBlockItem;
import com.brarofen.trafficengine.item.RoadConstructionTool;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;

/**
 * Registers the mod's stand-alone items in one deferred register. The same register also receives,
 * from ModBlocks' helper, a plain block item for each block registered that way. The wrench is an
 * anonymous Item subclass that stacks to one. The curved pole item is built from the curved pole
 * block entry, so that block must be registered before items are made.
 */
public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(TrafficEngine.MOD_ID, Registries.ITEM);

    // Roads and paint
    public static final RegistrySupplier<Item> PAINT_BRUSH = ITEMS.register("paint_brush", () -> new BrushItem(new Item.Properties()));
    public static final RegistrySupplier<Item> ROAD_CONSTRUCTION_TOOL = ITEMS.register("road_construction_tool", () -> new RoadConstructionTool(new Item.Properties()));
    /**
     * A plain item in the c:tools/wrench tag. Sneaking with it still uses the block (sneak-wrench actions).
     */
    public static final RegistrySupplier<Item> WRENCH = ITEMS.register("wrench", () -> new Item(new Item.Properties().stacksTo(1)) {
        @Override
        public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
            return true;
        }
    });

    // Street furniture
    public static final RegistrySupplier<Item> CURVED_TRAFFIC_POLE = ITEMS.register("curved_traffic_pole",
            () -> new CurvedTrafficPoleBlockItem(ModBlocks.CURVED_TRAFFIC_POLE.get(), new Item.Properties()));

    // Blueprints
    public static final RegistrySupplier<Item> BLUEPRINT_TOOL = ITEMS.register("blueprint_tool", BlueprintToolItem::new);

    /**
     * Constants only; never instantiated.
     */
    private ModItems() {}

    public static void init() {
        // Submits all entries, including the block items ModBlocks added, provided ModBlocks was
        // initialised first.
        ITEMS.register();
    }
}

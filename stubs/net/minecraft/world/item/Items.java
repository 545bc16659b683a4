// Stand-in for the host (Minecraft 1.21.1): the vanilla items the mod and its tests name, registered under their vanilla ids.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = registerItem("air", new AirItem(Blocks.AIR, new Item.Properties()));
    public static final Item DIRT = registerBlock(Blocks.DIRT);
    public static final Item COBBLESTONE = registerBlock(Blocks.COBBLESTONE);
    public static final Item COBBLED_DEEPSLATE = registerBlock(Blocks.COBBLED_DEEPSLATE);
    public static final Item STICK = registerItem("stick", new Item(new Item.Properties()));
    public static final Item LIME_DYE = dye(DyeColor.LIME);
    public static final Item BLUE_DYE = dye(DyeColor.BLUE);
    public static final Item RED_DYE = dye(DyeColor.RED);

    private Items() {}

    private static Item dye(DyeColor color) {
        return registerItem(color.getName() + "_dye", new DyeItem(color, new Item.Properties()));
    }

    private static Item registerBlock(Block block) {
        BlockItem item = new BlockItem(block, new Item.Properties());
        item.registerBlocks(Item.BY_BLOCK, item);
        return Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block), item);
    }

    private static Item registerItem(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}

// Stand-in for the host (Minecraft 1.21.1): the built-in registries the mod and the host register into.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));
    public static final DefaultedRegistry<Block> BLOCK = add(new DefaultedRegistry<>("minecraft:air", Registries.BLOCK));
    public static final DefaultedRegistry<Item> ITEM = add(new DefaultedRegistry<>("minecraft:air", Registries.ITEM));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final Registry<MenuType<?>> MENU = add(new MappedRegistry<>(Registries.MENU));

    static {
        // vanilla blocks and items register themselves as Blocks and Items load, as the game's bootstrap does
        try {
            Class.forName(Blocks.class.getName(), true, BuiltInRegistries.class.getClassLoader());
            // when Blocks is what started this (still loading), Blocks loads Items itself once its fields are set
            if (BLOCK.containsKey(ResourceLocation.withDefaultNamespace("air"))) Class.forName(Items.class.getName(), true, BuiltInRegistries.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private BuiltInRegistries() {}

    @SuppressWarnings("unchecked")
    private static <T, R extends Registry<T>> R add(R registry) {
        ((Registry<Object>) (Registry<?>) REGISTRY).register((ResourceKey<Object>) (ResourceKey<?>) registry.key(), registry);
        return registry;
    }
}

// Stand-in for the host (Minecraft 1.21.1): the vanilla block tags the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> CROPS = create("crops");
    /**
     * Fixed member list; the game's dirt tag also holds blocks such as mud and rooted dirt.
     */
    public static final TagKey<Block> DIRT = TagKey.withGameData(create("dirt"), "dirt", "grass_block", "podzol", "coarse_dirt", "mycelium");
    public static final TagKey<Block> SAPLINGS = create("saplings");
    public static final TagKey<Block> SMALL_FLOWERS = create("small_flowers");

    private BlockTags() {}

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
    }
}

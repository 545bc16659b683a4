package com.brarofen.trafficengine.registry;

import com.brarofen.trafficengine.TrafficEngine;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Holds one block tag key in the mod's namespace. Which blocks belong to the tag comes from tag
 * data, not from code; the key only names the tag.
 */
public final class ModBlockTags {
    /** Blocks that keep 3/5 of their break particles. */
    public static final TagKey<Block> REDUCED_BREAK_PARTICLES = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath(TrafficEngine.MOD_ID, "reduced_break_particles"));

    private ModBlockTags() {}
}

/*
 * Defines one item tag key for the common c:tools/wrench tag; calling the empty init() only makes
 * the class load and create it.
 */
package com.brarofen.trafficengine.registry;

import net.minecraft.world.item.Item;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.core.registries.Registries;

public class ModItemTags {
    public static final TagKey<Item> WRENCHES = TagKey.create(Registries.ITEM, ResourceLocation.parse("c:tools/wrench"));

    public static void init() {
    }
}

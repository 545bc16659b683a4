/*
 * Rewrites saved block-state and item tags in place. Ids in the trafficcraft namespace move to
 * trafficengine when that block is registered, two retired lamps map to current lamps,
 * road_reflector becomes reflector, and the four cantilever blocks collapse into the sign post.
 * blockState handles one palette entry and also gives the sign post an axis, chunk runs it over
 * every section palette, and item applies the same id mapping to an item tag.
 */
package com.brarofen.trafficengine.util;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public final class SignPostMigration {
    /**
     * Target id for every id that isRemoved accepts.
     */
    public static final String REPLACEMENT = "trafficengine:traffic_sign_post";

    public static boolean isRemoved(String id) {
        return switch (id) {
            case "trafficengine:cantilever_post", "trafficengine:cantilever_pillar",
                 "trafficengine:cantilever_arm", "trafficengine:cantilever_head" -> true;
            default -> false;
        };
    }

    /**
     * Checks retired lamps first, so trafficcraft:small_street_lamp goes straight to street_lamp.
     * Otherwise trafficcraft:x becomes trafficengine:x only when that block is registered, and the
     * id stays unchanged if not.
     */
    private static String legacyBlock(String id) {
        String lamp = retiredLampReplacement(id);
        if (lamp != null) return lamp;
        if (!id.startsWith("trafficcraft:")) return id;
        String replacement = "trafficengine:" + id.substring("trafficcraft:".length());
        // tryParse gives null for a malformed id, and then the original id is kept.
        ResourceLocation key = ResourceLocation.tryParse(replacement);
        return key != null && BuiltInRegistries.BLOCK.containsKey(key) ? replacement : id;
    }

    /**
     * Returns null for any id that is not one of the four retired lamp ids.
     */
    public static String retiredLampReplacement(String id) {
        return switch (id) {
            case "trafficengine:small_street_lamp", "trafficcraft:small_street_lamp" ->
                    "trafficengine:street_lamp";
            case "trafficengine:street_light", "trafficcraft:street_light" ->
                    "trafficengine:fluorescent_tube_lamp";
            default -> null;
        };
    }

    public static void blockState(CompoundTag tag) {
        String original = tag.getString("Name");
        String id = legacyBlock(original);
        if (!id.equals(original)) tag.putString("Name", id);
        // This check runs on the mapped id, so a road_reflector that was just moved out of
        // trafficcraft is renamed too.
        if (id.equals("trafficengine:road_reflector")) {
            tag.putString("Name", "trafficengine:reflector");
            return;
        }
        if (!isRemoved(id)) return;
        tag.putString("Name", REPLACEMENT);
        CompoundTag properties = tag.getCompound("Properties");
        // An existing axis is kept. An arm facing east or west gets x, and an arm with any other
        // or no facing gets z, so an arm facing north becomes z; post, pillar and head get y.
        if (!properties.contains("axis")) {
            String facing = properties.getString("facing");
            properties.putString("axis", id.endsWith("_arm")
                    ? (!facing.equals("east") && !facing.equals("west") ? "z" : "x") : "y");
        }
        properties.remove("facing");
        // getCompound returns a detached new compound when Properties is missing, so putting it
        // back is what attaches the new axis.
        tag.put("Properties", properties);
    }

    public static void item(CompoundTag tag) {
        String original = tag.getString("id");
        String mapped = legacyBlock(original);
        if (!mapped.equals(original)) tag.putString("id", mapped);
        // Reads the id again so the rename sees the result of the namespace mapping.
        if (tag.getString("id").equals("trafficengine:road_reflector")) {
            tag.putString("id", "trafficengine:reflector");
        } else if (isRemoved(tag.getString("id"))) {
            tag.putString("id", REPLACEMENT);
        }
    }

    public static void chunk(CompoundTag tag) {
        // Only compound entries are read; a missing list is empty, so nothing changes.
        ListTag sections = tag.getList("sections", Tag.TAG_COMPOUND);
        for (int i = 0; i < sections.size(); i++) {
            // A section without block_states or a palette gives an empty list and is skipped.
            ListTag palette = sections.getCompound(i).getCompound("block_states")
                    .getList("palette", Tag.TAG_COMPOUND);
            for (int j = 0; j < palette.size(); j++) blockState(palette.getCompound(j));
        }
    }

    private SignPostMigration() {
    }
}

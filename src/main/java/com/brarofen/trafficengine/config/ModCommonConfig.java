package com.brarofen.trafficengine.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The common config (trafficengine-common.toml): the road-salt values.
 */
public final class ModCommonConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Salt acts with a chance of 1 in SPEED*3*(quality+1)/randomTickSpeed per tick, so it must be
     * at least 1.
     */
    public static final ModConfigSpec.IntValue ROAD_SALT_SPEED = BUILDER
            .comment("How slowly road salt acts; higher is slower.")
            .defineInRange("road_salt_speed", 10, 1, 1000);
    public static final ModConfigSpec.IntValue ROAD_SALT_RANGE = BUILDER
            .comment("How far road salt reaches, in blocks.")
            .defineInRange("road_salt_range", 2, 1, 16);
    /**
     * Salt wears with a chance of 1 in PRESERVATION*(quality+1) per melted block; negative means it
     * never wears, and 0 is not allowed.
     */
    public static final ModConfigSpec.ConfigValue<Integer> ROAD_SALT_PRESERVATION = BUILDER
            .comment("How long road salt lasts; negative means it never wears. Not 0.")
            .define("road_salt_preservation", 4, value -> value instanceof Integer i && i != 0);
    public static final ModConfigSpec.BooleanValue ROAD_SALT_DAMAGE = BUILDER
            .comment("Whether road salt also harms dirt, flowers, crops and saplings.")
            .define("road_salt_damage", false);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private ModCommonConfig() {}
}

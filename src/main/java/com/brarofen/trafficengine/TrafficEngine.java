/*
 * Holds the mod id and the shared logger, and runs the common registration in a fixed order:
 * blocks, items, item tags, block entities, menu types, then blueprint placement.
 */
package com.brarofen.trafficengine;

import com.brarofen.trafficengine.blueprint.BlueprintPlacement;
import com.brarofen.trafficengine.registry.ModBlockEntities;
import com.brarofen.trafficengine.registry.ModBlocks;
import com.brarofen.trafficengine.registry.ModItemTags;
import com.brarofen.trafficengine.registry.ModItems;
import com.brarofen.trafficengine.registry.ModMenuTypes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The common start: every platform calls init() once while the mod is constructed.
 */
public final class TrafficEngine {
    /**
     * The mod id also names the logger, so every log line from LOGGER carries it.
     */
    public static final String MOD_ID = "trafficengine";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Only static members are used, so no instance is ever made.
     */
    private TrafficEngine() {}

    public static void init() {
        ModBlocks.init();
        ModItems.init();
        ModItemTags.init();
        ModBlockEntities.init();
        ModMenuTypes.init();
        BlueprintPlacement.init();
    }
}

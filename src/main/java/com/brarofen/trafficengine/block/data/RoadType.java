package com.brarofen.trafficengine.block.data;

import com.brarofen.trafficengine.registry.ModBlocks;

import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.world.level.block.Block;

import java.util.function.Supplier;

/**
 * The road surfaces. Each has a base block and a layered slope, and gives its name to the ids of
 * its painted blocks ("<type>_pattern_<n>").
 */
public enum RoadType {
    NONE("none", 0xFF808080, null, null),
    ASPHALT("asphalt", 0xFF2E2E30, () -> ModBlocks.ASPHALT, () -> ModBlocks.ASPHALT_SLOPE),
    CONCRETE("concrete", 0xFFA8A8A0, () -> ModBlocks.CONCRETE, () -> ModBlocks.CONCRETE_SLOPE);

    private final String roadType;
    private final int color;
    private final Supplier<RegistrySupplier<Block>> block;
    private final Supplier<RegistrySupplier<Block>> slope;

    RoadType(String roadType, int color, Supplier<RegistrySupplier<Block>> block, Supplier<RegistrySupplier<Block>> slope) {
        this.roadType = roadType;
        this.color = color;
        this.block = block;
        this.slope = slope;
    }

    public String getRoadType() {
        return roadType;
    }

    /**
     * The unpainted road block, or null for NONE.
     */
    public Block getBlock() {
        return block == null ? null : block.get().get();
    }

    /**
     * The unpainted layered slope, or null for NONE.
     */
    public Block getSlope() {
        return slope == null ? null : slope.get().get();
    }

    /**
     * The ARGB map colour of the bare road.
     */
    public int getColor() {
        return color;
    }
}

/*
 * A full-cube stone road block that keeps the road type it was built with and hands it back
 * unchanged through getDefaultRoadType.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.RoadType;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * The bare, unpainted road block of a road type.
 */
public class AsphaltBlock extends Block {
    /**
     * Set once in the constructor, so every state of this block reports the same road type.
     */
    private final RoadType roadType;

    public AsphaltBlock(RoadType roadType) {
        // Drops need the correct tool, and the stone map colour and sound match the other road
        // blocks.
        super(BlockBehaviour.Properties.of()
                .mapColor(MapColor.STONE)
                .strength(1.5F)
                .sound(SoundType.STONE)
                .requiresCorrectToolForDrops());
        this.roadType = roadType;
    }

    public RoadType getDefaultRoadType() {
        return roadType;
    }
}

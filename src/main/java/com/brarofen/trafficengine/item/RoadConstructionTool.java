/*
 * An item that adds nothing to the base item except limiting each stack to one.
 */
package com.brarofen.trafficengine.item;

import net.minecraft.world.item.Item;

/**
 * The road builder.
 */
public class RoadConstructionTool extends Item {
    public RoadConstructionTool(Item.Properties properties) {
        super(properties.stacksTo(1));
    }
}

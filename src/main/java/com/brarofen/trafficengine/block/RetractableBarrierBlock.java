/*
 * A plain block that takes all its behaviour from the properties passed in.
 */
package com.brarofen.trafficengine.block;

import net.minecraft.world.level.block.Block;

public class RetractableBarrierBlock extends Block {
    public RetractableBarrierBlock(Properties properties) {
        super(properties);
    }
}

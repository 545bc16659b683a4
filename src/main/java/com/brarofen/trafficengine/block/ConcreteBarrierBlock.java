/*
 * A plain block with only the properties it is given.
 */
package com.brarofen.trafficengine.block;

import net.minecraft.world.level.block.Block;

public class ConcreteBarrierBlock extends Block {
    public ConcreteBarrierBlock(Properties properties) {
        super(properties);
    }
}

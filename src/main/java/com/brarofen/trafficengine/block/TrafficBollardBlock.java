package com.brarofen.trafficengine.block;

import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;

public class TrafficBollardBlock extends TrafficConeBlock {
    /**
     * A base, a collar and a 2.6 px wide shaft, all within one block height.
     */
    private static final class_265 SHAPE = class_259.method_17786(
            class_2248.method_9541(4.0, 0.0, 4.0, 12.0, 1.0, 12.0),
            class_2248.method_9541(6.0, 1.0, 6.0, 10.0, 2.0, 10.0),
            class_2248.method_9541(6.7, 2.0, 6.7, 9.3, 16.0, 9.3));
    /**
     * Collision is a 4 px column, 24 px tall, higher than the 16 px outline.
     */
    private static final class_265 COLLISION = class_2248.method_9541(6.0, 0.0, 6.0, 10.0, 24.0, 10.0);

    @Override
    public class_265 method_9530(class_2680 pState, class_1922 pLevel, class_2338 pPos, class_3726 pContext) {
        return SHAPE;
    }

    @Override
    public class_265 method_9549(class_2680 pState, class_1922 pLevel, class_2338 pPos, class_3726 pContext) {
        return COLLISION;
    }
}

package com.brarofen.trafficengine.block;

import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;

public class TrafficBarrelBlock extends TrafficConeBlock {
    /**
     * A 1.12 px base plate, the body up to 13.85 px and a small handle on top, simplified once at
     * class load.
     */
    private static final class_265 SHAPE = class_259.method_17786(
            class_2248.method_9541(3.0, 0.0, 3.0, 13.0, 1.12, 13.0),
            barrelBody(1.12, 13.85), class_2248.method_9541(5.7, 13.85, 7.57, 10.3, 15.83, 8.43))
            .method_1097();

    /**
     * Collision has no base plate and reaches 24 px, 1.5 blocks, above the drawn body.
     */
    private static final class_265 COLLISION = barrelBody(0.0, 24.0);

    private static class_265 barrelBody(double minY, double maxY) {
        // Three overlapping boxes approximate a rounded footprint.
        return class_259.method_17786(
                class_2248.method_9541(3.9, minY, 6.1, 12.1, maxY, 9.9),
                class_2248.method_9541(4.35, minY, 4.35, 11.65, maxY, 11.65),
                class_2248.method_9541(6.1, minY, 3.9, 9.9, maxY, 12.1)).method_1097();
    }

    @Override
    public class_265 method_9530(class_2680 pState, class_1922 pLevel, class_2338 pPos, class_3726 pContext) {
        return SHAPE;
    }

    @Override
    public class_265 method_9549(class_2680 pState, class_1922 pLevel, class_2338 pPos, class_3726 pContext) {
        return COLLISION;
    }
}

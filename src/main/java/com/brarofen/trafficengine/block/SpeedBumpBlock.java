package com.brarofen.trafficengine.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2753;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

public class SpeedBumpBlock extends class_2383 {
    public static final class_2753 FACING = class_2383.field_11177;

    // Low bump built from three stacked slabs, each narrower than the one below.
    private static final double HEIGHT = 1.4497474683058327;

    /**
     * The three slabs are 0 to 0.362, 0.362 to 0.906 and 0.906 to 1.450 pixels high. On z they
     * narrow around the centre from 8 to 6.25 to 3.625 pixels, and the top matches HEIGHT.
     */
    private static final class_265 SHAPE_NS = class_259.method_17786(
            class_2248.method_9541(0.0, 0.0, 4.0, 16.0, 0.36243686707645817, 12.0),
            class_2248.method_9541(0.0, 0.36243686707645817, 4.875, 16.0, 0.9060921676911454, 11.125),
            class_2248.method_9541(0.0, 0.9060921676911454, 6.1875, 16.0, 1.4497474683058327, 9.8125)
    );

    /**
     * These are the same slabs with x and z swapped.
     */
    private static final class_265 SHAPE_EW = class_259.method_17786(
            class_2248.method_9541(4.0, 0.0, 0.0, 12.0, 0.36243686707645817, 16.0),
            class_2248.method_9541(4.875, 0.36243686707645817, 0.0, 11.125, 0.9060921676911454, 16.0),
            class_2248.method_9541(6.1875, 0.9060921676911454, 0.0, 9.8125, 1.4497474683058327, 16.0)
    );

    public SpeedBumpBlock(class_4970.class_2251 pProperties) {
        super(pProperties);
        // FACING must also be registered in method_9515 below.
        this.method_9590(this.field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }

    public class_265 method_9530(class_2680 pState, class_1922 pLevel, class_2338 pPos, class_3726 pContext) {
        class_2350 dir = pState.method_11654(FACING);
        // A facing on axis class_2350.class_2351.field_11051 gets SHAPE_NS and every other facing
        // gets SHAPE_EW, so outline and collision always match.
        return dir.method_10166() == class_2350.class_2351.field_11051 ? SHAPE_NS : SHAPE_EW;
    }

    public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        class_2350 dir = state.method_11654(FACING);
        return dir.method_10166() == class_2350.class_2351.field_11051 ? SHAPE_NS : SHAPE_EW;
    }

    @Override
    public class_2680 method_9605(class_1750 pContext) {
        return this.method_9564().method_11657(FACING, pContext.method_8042());
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> pBuilder) {
        pBuilder.method_11667(FACING);
    }

    protected MapCodec<? extends class_2383> method_53969() {
        return MapCodec.unit(this);
    }
}

package com.brarofen.trafficengine.block;

import net.minecraft.class_10;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2498;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2758;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_3737;
import net.minecraft.class_4970;

/**
 * Thin height wedge: stacking up to eight levels climbs to a full block.
 */
public class SidewalkSlopeBlock extends class_2248 implements class_3737 {
    public static final class_2758 LAYERS = class_2741.field_12536;
    public static final class_2746 WATERLOGGED = class_2741.field_12508;

    /**
     * Indexed directly by LAYERS. Slot 0 is never filled, so a state with 0 layers would hand null
     * to every shape lookup below.
     */
    private static final class_265[] SHAPES = new class_265[9];

    static {
        for (int i = 1; i <= 8; i++) {
            // Each layer adds 2 pixels. One layer is 2 high, four layers are 8 (half a block) and
            // eight layers are 16 (a full block).
            SHAPES[i] = class_2248.method_9541(0, 0, 0, 16, i * 2, 16);
        }
    }

    public SidewalkSlopeBlock() {
        super(class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16023)
                .method_9632(1.5f)
                .method_9626(class_2498.field_11544)
                .method_29292());
        // Every property set on the default state must also be registered in method_9515 below.
        method_9590(field_10647.method_11664().method_11657(LAYERS, 1).method_11657(WATERLOGGED, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(LAYERS, WATERLOGGED);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2680 state = context.method_8045().method_8320(context.method_8037());
        // Placing into an existing slope adds one layer and never goes past 8. Placing anywhere
        // else starts at a single layer.
        int layers = state.method_27852(this) ? Math.min(8, state.method_11654(LAYERS) + 1) : 1;
        boolean water = context.method_8045().method_8316(context.method_8037()).method_15772() == class_3612.field_15910;
        return method_9564().method_11657(LAYERS, layers).method_11657(WATERLOGGED, water);
    }

    public boolean method_9616(class_2680 state, class_1750 context) {
        // Only this block's own item can add layers, and a full eight-layer stack never accepts
        // more.
        if (state.method_11654(LAYERS) >= 8 || !(context.method_8041().method_7909() instanceof class_1747 item)
                || item.method_7711() != this) {
            return false;
        }
        // When method_7717 holds, the stack only grows if the clicked face is
        // class_2350.field_11036.
        return !context.method_7717() || context.method_8038() == class_2350.field_11036;
    }

    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPES[state.method_11654(LAYERS)];
    }

    public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPES[state.method_11654(LAYERS)];
    }

    public class_265 method_25959(class_2680 state, class_1922 level, class_2338 pos) {
        return SHAPES[state.method_11654(LAYERS)];
    }

    public boolean method_9526(class_2680 state) {
        return true;
    }

    public boolean method_9516(class_2680 state, class_10 type) {
        // This holds only for class_10.field_50 and only up to 4 layers, i.e. shapes no taller
        // than 8 pixels.
        return type == class_10.field_50 && state.method_11654(LAYERS) < 5;
    }

    @Override
    public class_2680 method_9559(
            class_2680 state,
            class_2350 direction,
            class_2680 neighbour,
            class_1936 level,
            class_2338 pos,
            class_2338 neighbourPos
    ) {
        // A waterlogged slope schedules a water tick at the fluid's own rate so the water reacts
        // to the neighbour change.
        if (state.method_11654(WATERLOGGED)) {
            level.method_39281(pos, class_3612.field_15910, class_3612.field_15910.method_15789(level));
        }
        return super.method_9559(state, direction, neighbour, level, pos, neighbourPos);
    }

    @Override
    public class_3610 method_9545(class_2680 state) {
        return state.method_11654(WATERLOGGED) ? class_3612.field_15910.method_15729(false) : super.method_9545(state);
    }
}

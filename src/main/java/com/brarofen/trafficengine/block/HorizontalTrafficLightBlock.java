package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.TrafficLightModel;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_3726;

//Traffic light mounted sideways on a pole, or on a vertical support above
//or below it.
public class HorizontalTrafficLightBlock extends TrafficLightBlock {

    //Set when the light is carried by a vertical support above or below.
    public static final class_2746 VERTICAL_MOUNT = class_2746.method_11825("vertical_mount");
    //Set when the only vertical support is below the light.
    public static final class_2746 BOTTOM_SUPPORT = class_2746.method_11825("bottom_support");
    public static final class_265 POLE_X = class_2248.method_9541(0, 7, 7, 16, 9, 9);
    public static final class_265 POLE_Z = class_2248.method_9541(7, 7, 0, 9, 9, 16);
    //Carriers running up to a support above, and down to a support below.
    private static final class_265 VERTICAL_CARRIER = class_2248.method_9541(7, 6.72, 7, 9, 16, 9);
    private static final class_265 BOTTOM_CARRIER = class_2248.method_9541(7, 0, 7, 9, 9.28, 9);

    /**
     * Indexed by mount kind (0 to 2, as in the outline lookup), then model ordinal, then
     * horizontal facing index.
     */
    private static final class_265[][][] SHAPES = new class_265[3][TrafficLightModel.values().length][4];
    static {
        for (TrafficLightModel model : TrafficLightModel.values()) {
            //The housing grows 2.5 px on each side per extra lantern.
            double expand = 2.5 * (model.getLightsCount() - 1);
            class_265 housing = class_2248.method_9541(4.5 - expand, 4.5, 0.5, 11.5 + expand, 11.5, 7);
            // 0: horizontal pole, 1: carrier to a support above, 2: carrier to a support below.
            for (int i = 0; i < 3; i++) {
                class_265 arm = i == 2 ? BOTTOM_CARRIER : i == 1 ? VERTICAL_CARRIER : POLE_X;
                // Built and simplified once facing north, then stored for each facing through
                // RailingGeometry.rotate.
                class_265 north = class_259.method_1084(housing, arm).method_1097();

                for (class_2350 direction : class_2350.class_2353.field_11062) {
                    SHAPES[i][model.ordinal()][direction.method_10161()] =
                            RailingGeometry.rotate(north, direction);
                }
            }
        }
    }

    public HorizontalTrafficLightBlock() {
        method_9590(method_9564()
                .method_11657(VERTICAL_MOUNT, false)
                .method_11657(BOTTOM_SUPPORT, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
        builder.method_11667(VERTICAL_MOUNT, BOTTOM_SUPPORT);
    }

    public static boolean isVerticalSupport(class_2680 support, class_2350 side) {
        // side is the pole's side turned towards the light: down for a support above, up for one
        // below.
        if (support.method_26204() instanceof CurvedTrafficPoleBlock pole) {
            return pole.canConnect(support, side);
        }
        // Upright sign posts also count as vertical supports.
        return support.method_26204() instanceof TrafficSignPostBlock
                && support.method_11654(TrafficSignPostBlock.AXIS) == class_2350.class_2351.field_11052;
    }

    //A support above takes precedence over one below.
    public static class_2680 mountedState(class_2680 state, class_1922 level, class_2338 pos) {
        boolean above = isVerticalSupport(level.method_8320(pos.method_10084()), class_2350.field_11033);
        boolean below = isVerticalSupport(level.method_8320(pos.method_10074()), class_2350.field_11036);
        // With supports both above and below, the light counts as top-mounted: VERTICAL_MOUNT is
        // set and BOTTOM_SUPPORT is cleared.
        return state.method_11657(VERTICAL_MOUNT, above || below)
                .method_11657(BOTTOM_SUPPORT, !above && below);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // DIAGONAL is forced off here and on every neighbour update, so this light never keeps the
        // diagonal variant.
        class_2680 placed = mountedState(super.method_9605(context)
                .method_11657(DIAGONAL, false), context.method_8045(), context.method_8037());
        return placed;
    }

    @Override
    public class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState,
                                  class_1936 level, class_2338 pos, class_2338 neighborPos) {
        //Re-seat the mount when the block above or below changes.
        class_2680 updated = super.method_9559(state, direction, neighborState, level, pos, neighborPos)
                .method_11657(DIAGONAL, false);
        // Changes on horizontal sides leave the mount as it was.
        if (direction.method_10166() == class_2350.class_2351.field_11052) {
            return mountedState(updated, level, pos);
        }
        return updated;
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // 0 for a pole mount, 1 for a support above, 2 for a support below, matching the order
        // used to build SHAPES.
        int mount = state.method_11654(VERTICAL_MOUNT) ? (state.method_11654(BOTTOM_SUPPORT) ? 2 : 1) : 0;
        return SHAPES[mount][state.method_11654(MODEL).ordinal()][state.method_11654(FACING).method_10161()];
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Collision uses the same shape as the outline, carriers included.
        return method_9530(state, level, pos, context);
    }

    @Override
    public class_265 method_9571(class_2680 state, class_1922 level, class_2338 pos) {
        // Occludes nothing.
        return class_259.method_1073();
    }

    @Override
    public boolean canConnect(class_2680 state, class_2350 direction) {
        //A vertically mounted light only connects towards its support.
        if (state.method_11654(VERTICAL_MOUNT)) {
            return direction == (state.method_11654(BOTTOM_SUPPORT) ? class_2350.field_11033 : class_2350.field_11036);
        }
        // With no vertical support, connects only sideways across its facing. A light facing north
        // connects east or west.
        return direction.method_10166().method_10179()
                && direction.method_10166() != state.method_11654(FACING).method_10166();
    }
}

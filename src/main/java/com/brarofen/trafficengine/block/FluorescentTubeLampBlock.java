package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.ITrafficPostLike;
import com.brarofen.trafficengine.block.data.StreetLampShapes;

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

//Fluorescent tube street lamp that can also hang from a ceiling. It reuses
//the street light's pole connections; ceiling-mounted lamps do not connect
//to neighbours.
public class FluorescentTubeLampBlock extends StreetLightBlock {

    public static final class_2746 CEILING_MOUNTED = class_2746.method_11825("ceiling_mounted");

    //Vertical offset of the fixture when it hangs from a ceiling.
    private static final double CEILING_RISE = 0.41875;

    /**
     * Order must match the bits in the shape mask below (north 1, east 2, south 4, west 8, up 16);
     * these are the five connection properties a ceiling mount clears.
     */
    private static final class_2350[] CONNECTIONS = {
            class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039,
            class_2350.field_11036
    };

    private static final class_265[] CEILING_SHAPES = new class_265[4];
    /**
     * One row per horizontal facing and one entry per combination of the five connection bits, so
     * 32 per facing.
     */
    private static final class_265[][] POLE_SHAPES = new class_265[4][32];

    static {
        class_265[] arms = {SHAPE_NORTH, SHAPE_EAST, SHAPE_SOUTH, SHAPE_WEST, SHAPE_UP};
        for (class_2350 facing : class_2350.class_2353.field_11062) {
            int i = facing.method_10161();
            class_265 fixture = StreetLampShapes.FLUORESCENT.get(facing);
            CEILING_SHAPES[i] = fixture.method_1096(0, CEILING_RISE, 0);

            POLE_SHAPES[i][0] = fixture;
            // Each mask is the shape for the same mask with its lowest bit cleared, plus the arm
            // for that bit. That entry always has a smaller index and is already filled. For
            // example, 22 (east, south, up) is entry 20 plus arms[1], the east arm.
            for (int mask = 1; mask < 32; mask++) {
                int lowest = Integer.numberOfTrailingZeros(mask);
                POLE_SHAPES[i][mask] = class_259.method_1084(POLE_SHAPES[i][mask & (mask - 1)], arms[lowest]);
            }
        }
    }

    public FluorescentTubeLampBlock() {
        method_9590(method_9564().method_11657(CEILING_MOUNTED, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
        builder.method_11667(CEILING_MOUNTED);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2680 equipped = super.method_9605(context);
        class_2338 above = context.method_8037().method_10084();
        return mountingState(equipped, context.method_8045(), context.method_8037(),
                context.method_8045().method_8320(above));
    }

    private class_2680 mountingState(class_2680 state, class_1922 level, class_2338 pos, class_2680 above) {
        // Hangs only when the block above is not a traffic post and its downward face is solid. A
        // lamp under a post keeps its pole connections.
        boolean ceilingMounted = !(above.method_26204() instanceof ITrafficPostLike)
                && above.method_26206(level, pos.method_10084(), class_2350.field_11033);

        boolean wasCeilingMounted = state.method_11654(CEILING_MOUNTED);
        state = state.method_11657(CEILING_MOUNTED, ceilingMounted);
        // Mounting forces all five connections off. Connections are only rebuilt on the step from
        // mounted to unmounted; otherwise they are left as the parent produced them.
        if (ceilingMounted) {
            for (class_2350 direction : CONNECTIONS) {
                state = state.method_11657(PROPERTY_BY_DIRECTION.get(direction), false);
            }
        } else if (wasCeilingMounted) {
            for (class_2350 direction : CONNECTIONS) {
                class_2338 neighborPos = pos.method_10093(direction);
                class_2680 neighbor = level.method_8320(neighborPos);
                state = state.method_11657(PROPERTY_BY_DIRECTION.get(direction),
                        connectsTo(state, neighbor, neighbor.method_26206(level, neighborPos, direction.method_10153()),
                                direction.method_10153()));
            }
        }
        return state;
    }

    //Re-mount when the block above changes.
    @Override
    public class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState,
                                  class_1936 level, class_2338 pos, class_2338 neighborPos) {
        class_2680 updated = super.method_9559(state, direction, neighborState, level, pos, neighborPos);
        // Only a change directly above can change the mount, and neighborState is then that block.
        return direction == class_2350.field_11036 ? mountingState(updated, level, pos, neighborState) : updated;
    }

    @Override
    public boolean connectsTo(class_2680 state, class_2680 other, boolean otherSolid, class_2350 side) {
        // Refuses both ways: a mounted lamp links to nothing, and nothing links to a mounted lamp
        // of this block.
        if (state.method_11654(CEILING_MOUNTED) || (other.method_27852(this) && other.method_11654(CEILING_MOUNTED))) {
            return false;
        }
        return super.connectsTo(state, other, otherSolid, side);
    }

    @Override
    public boolean canConnect(class_2680 state, class_2350 direction) {
        return !state.method_11654(CEILING_MOUNTED) && super.canConnect(state, direction);
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        int i = state.method_11654(FACING).method_10161();
        if (state.method_11654(CEILING_MOUNTED)) {
            return CEILING_SHAPES[i];
        }

        // Bit order must match the arms array used to build POLE_SHAPES.
        int mask = (state.method_11654(NORTH) ? 1 : 0)
                | (state.method_11654(EAST) ? 2 : 0)
                | (state.method_11654(SOUTH) ? 4 : 0)
                | (state.method_11654(WEST) ? 8 : 0)
                | (state.method_11654(UP) ? 16 : 0);
        return POLE_SHAPES[i][mask];
    }

    //Ceiling-mounted lamps occlude nothing.
    @Override
    public class_265 method_9571(class_2680 state, class_1922 level, class_2338 pos) {
        return state.method_11654(CEILING_MOUNTED) ? class_259.method_1073() : super.method_9571(state, level, pos);
    }
}

package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.DiagonalVoxelShapes;
import com.brarofen.trafficengine.block.data.TrafficLightModel;
import com.brarofen.trafficengine.block.entity.TrafficLightBlockEntity;
import com.brarofen.trafficengine.client.ClientWrapper;
import com.brarofen.trafficengine.registry.ModItemTags;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_5558;
import net.minecraft.class_5819;

/**
 * Warning light mounted on a post above or below it. It attaches only to
 * vertical sides and is opened for settings with a wrench.
 */
public final class WarningLightBlock extends TrafficLightBlock {

    /**
     * {@code true} - the lamps sit side by side; {@code false} - they are
     * stacked top to bottom.
     */
    public static final class_2746 HORIZONTAL = class_2746.method_11825("horizontal");

    /** {@code true} - the light hangs from a post above it. */
    public static final class_2746 HANGING = class_2746.method_11825("hanging");

    /** {@code true} - the mounting post is horizontal, so the light is shifted onto it. */
    public static final class_2746 COMPACT = class_2746.method_11825("compact");

    /** Stem length, in pixels, between the housing and the mount. */
    public static final double STEM_HEIGHT = 2;

    /** [horizontal][lamp count - 1][diagonal][hanging][compact][facing]. */
    private static final class_265[][][][][][] SHAPES = new class_265[2][2][2][2][2][4];

    static {
        // Precompute the outline for every property combination.
        for (int horizontal = 0; horizontal < 2; horizontal++)
            for (int triple = 1; triple <= 2; triple++) {
                // Only a multi-lamp light grows along its lamp axis. With 1 lamp both bounds stay
                // 5.5, giving a 5-pixel square face.
                double minX = triple == 2 && horizontal == 1 ? 2.5 : 5.5;
                double minY = triple == 2 && horizontal == 0 ? 2.5 : 5.5;
                for (int hanging = 0; hanging < 2; hanging++)
                    for (int compact = 0; compact < 2; compact++) {
                        // Compact mounts shift the whole outline 7 pixels toward the post: up when
                        // hanging, down when standing.
                        double mountingOffset = compact == 1 ? hanging == 1 ? 7 : -7 : 0;
                        // This keeps the housing touching the stem. With 1 lamp standing, vertical
                        // = 2 - 5.5 = -3.5, so the body spans y 2 to 7 on the 0-2 stem. Hanging,
                        // vertical = 3.5, giving y 9 to 14 under the 14-16 stem. With 2 stacked
                        // lamps standing, vertical = -0.5 and the body spans y 2 to 13.
                        double vertical = (hanging == 1 ? minY - STEM_HEIGHT : STEM_HEIGHT - minY) + mountingOffset;
                        class_265 bodyBase = method_9541(minX, minY + vertical, 6.4, 16 - minX, 16 - minY + vertical, 9.5);
                        // 2x2 stem joining the housing to the post.
                        class_265 stemBase = method_9541(7, mountingOffset + (hanging == 1 ? 14 : 0), 7,
                                9, mountingOffset + (hanging == 1 ? 16 : STEM_HEIGHT), 9);
                        for (int diagonal = 0; diagonal < 2; diagonal++) {
                            // The diagonal variant rotates only the housing. The stem is added
                            // afterwards unrotated.
                            class_265 bodyOnly = diagonal == 0 ? bodyBase : DiagonalVoxelShapes.rotateClockwise45(bodyBase);
                            class_265 shape = class_259.method_1084(bodyOnly, stemBase);
                            // Each side is stored under the same index that method_9530 reads from
                            // FACING.
                            for (class_2350 side : class_2350.class_2353.field_11062)
                                SHAPES[horizontal][triple - 1][diagonal][hanging][compact][side.method_10161()]
                                        = RailingGeometry.rotate(shape, side);
                        }
                    }
            }
    }

    public WarningLightBlock() {
        // A fresh light has one lamp, is stacked, not diagonal and standing on an ordinary post.
        method_9590(method_9564().method_11657(MODEL, TrafficLightModel.ONE_LIGHT)
                .method_11657(HORIZONTAL, false).method_11657(DIAGONAL, false)
                .method_11657(HANGING, false).method_11657(COMPACT, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
        builder.method_11667(HORIZONTAL, HANGING, COMPACT);
    }

    /** Vertical offset of the housing, in pixels, for the given mount. */
    public static double housingOffset(class_2680 state) {
        double verticalLights = ((TrafficLightModel) state.method_11654(MODEL)).getLightsCount();
        // A single lamp uses the 5.5 bound whatever HORIZONTAL says, matching the SHAPES entries
        // built for 1 lamp.
        boolean horizontal = verticalLights == 1 || (Boolean) state.method_11654(HORIZONTAL);
        double minY = horizontal ? 5.5 : 2.5;
        // This must match the vertical term in the static SHAPES loop, or the drawn housing and
        // the outline drift apart.
        return ((Boolean) state.method_11654(HANGING) ? minY - STEM_HEIGHT : STEM_HEIGHT - minY)
                + mountingOffset(state);
    }

    public static double mountingOffset(class_2680 state) {
        return (Boolean) state.method_11654(COMPACT)
                ? (Boolean) state.method_11654(HANGING) ? 7 : -7 : 0;
    }

    public static boolean isHorizontalMount(class_2680 neighbor) {
        // && binds tighter than ||, so this is two alternatives: a non-field_11052 sign post, or a
        // curved pole whose PART is 5.
        return neighbor.method_26204() instanceof TrafficSignPostBlock
                && neighbor.method_11654(TrafficSignPostBlock.AXIS) != class_2350.class_2351.field_11052
                || neighbor.method_26204() instanceof CurvedTrafficPoleBlock
                && neighbor.method_11654(CurvedTrafficPoleBlock.PART) == 5;
    }

    public static class_2680 mountingState(class_2680 state, class_2680 abovePost, class_2680 belowPost) {
        // A post above wins. The COMPACT check then looks only at the post the light actually
        // hangs from or stands on.
        boolean hanging = CurvedTrafficPoleBlock.isMountingPost(abovePost, class_2350.field_11033);
        return state.method_11657(HANGING, hanging)
                .method_11657(COMPACT, isHorizontalMount(hanging ? abovePost : belowPost));
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        class_1937 level = context.method_8045();
        class_2338 pos = context.method_8037();
        // HORIZONTAL is always cleared on placement, whatever super returns.
        return mountingState(super.method_9605(context).method_11657(HORIZONTAL, false),
                level.method_8320(pos.method_10084()), level.method_8320(pos.method_10074()));
    }

    @Override
    public class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState,
                                  class_1936 level, class_2338 pos, class_2338 neighborPos) {
        class_2680 mounted = super.method_9559(state, direction, neighborState, level, pos, neighborPos);
        // When a mounting post appears above, the light switches to hanging. If the post above is
        // gone, both neighbours are rechecked, so the light can fall back to standing.
        if (direction == class_2350.field_11036) {
            if (CurvedTrafficPoleBlock.isMountingPost(neighborState, class_2350.field_11033))
                return mounted.method_11657(HANGING, true).method_11657(COMPACT, isHorizontalMount(neighborState));
            return mountingState(mounted, neighborState, level.method_8320(pos.method_10074()));
        }
        // The block below only affects COMPACT while the light stands on it.
        if (direction == class_2350.field_11033 && !(Boolean) mounted.method_11654(HANGING))
            return mounted.method_11657(COMPACT, isHorizontalMount(neighborState));
        return mounted;
    }

    public void method_9588(class_2680 state, class_3218 level,
                            class_2338 pos, class_5819 random) {
        class_2680 mounted = mountingState(state, level.method_8320(pos.method_10084()),
                level.method_8320(pos.method_10074()));
        // Writes only when the recomputed state differs, so a tick with an unchanged mount changes
        // nothing.
        if (mounted != state) level.method_8501(pos, mounted);
    }

    @Override
    public <T extends class_2586> class_5558<T> method_31645(
            class_1937 level, class_2680 state, class_2591<T> type) {
        // No ticker is supplied for any block entity type.
        return null;
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Any lamp count other than 1 uses the multi-lamp row.
        return SHAPES[(Boolean) state.method_11654(HORIZONTAL) ? 1 : 0]
                [((TrafficLightModel) state.method_11654(MODEL)).getLightsCount() == 1 ? 0 : 1]
                [(Boolean) state.method_11654(DIAGONAL) ? 1 : 0]
                [(Boolean) state.method_11654(HANGING) ? 1 : 0]
                [(Boolean) state.method_11654(COMPACT) ? 1 : 0]
                [((class_2350) state.method_11654(FACING)).method_10161()];
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Collision uses the outline exactly, stem included.
        return method_9530(state, level, pos, context);
    }

    // Never culls the faces of neighbouring blocks.
    @Override
    public class_265 method_9571(class_2680 state, class_1922 level, class_2338 pos) {
        return class_259.method_1073();
    }

    @Override
    public boolean canAttach(class_2680 state, class_2338 pos, class_2350 direction) {
        // Only up and down attachments are accepted.
        return direction.method_10166().method_10178();
    }

    @Override
    public class_1269 use(class_2680 state, class_1937 level, class_2338 pos,
                             class_1657 player, class_1268 hand, class_3965 hitResult) {
        // Without a wrench in the used hand, field_5811 is returned and nothing is opened.
        if (!player.method_5998(hand).method_31573(ModItemTags.WRENCHES)) return class_1269.field_5811;
        // The settings screen opens only on the client. method_29236 then gives each side its own
        // result.
        if (level.field_9236) ClientWrapper.showWarningLightSettings(level, pos);
        return class_1269.method_29236(level.field_9236);
    }

    @Override
    public void method_9612(class_2680 state, class_1937 level, class_2338 pos,
                            class_2248 changedBlock, class_2338 changedPos, boolean isMoving) {
        // Server only. The entity mirrors method_49803 on every neighbour change.
        if (!level.field_9236 && level.method_8321(pos) instanceof TrafficLightBlockEntity be)
            be.setWarningPowered(level.method_49803(pos));
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state,
                            class_1309 placer, class_1799 stack) {
        super.method_9567(level, pos, state, placer, stack);
        // Also set on placement, so the entity starts from the current power level without waiting
        // for a neighbour change.
        if (!level.field_9236 && level.method_8321(pos) instanceof TrafficLightBlockEntity be)
            be.setWarningPowered(level.method_49803(pos));
    }
}

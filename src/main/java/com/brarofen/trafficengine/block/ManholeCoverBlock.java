package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.registry.ModItemTags;
import com.brarofen.trafficengine.util.PortingInteractions;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2769;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3612;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_9062;

public class ManholeCoverBlock extends ManholeBlock {
    public static final class_2746 OPEN = class_2741.field_12537;
    /**
     * The cover plate is 2 pixels thick at the top, inset 1 pixel on each side.
     */
    public static final class_265 SHAPE_COVER = class_2248.method_9541(1D, 14D, 1D, 15D, 16D, 15D);
    /**
     * Each wall is 3 pixels thick and sits on the side opposite FACING. For example, north uses z
     * 13–16.
     */
    protected static final class_265 EAST_AABB = class_2248.method_9541(0D, 0D, 0D, 3D, 16D, 16D);
    protected static final class_265 WEST_AABB = class_2248.method_9541(13D, 0D, 0D, 16D, 16D, 16D);
    protected static final class_265 SOUTH_AABB = class_2248.method_9541(0D, 0D, 0D, 16D, 16D, 3D);
    protected static final class_265 NORTH_AABB = class_2248.method_9541(0D, 0D, 13D, 16D, 16D, 16D);

    public ManholeCoverBlock() {
        method_9590(field_10647.method_11664()
                .method_11657(OPEN, false)
        );
    }

    @Override
    public class_265 method_9549(class_2680 pState, class_1922 pLevel, class_2338 pPos, class_3726 pContext) {
        // Only collision includes the wall. The outline is just the base and cover.
        class_265 shape = SHAPE_BASE;
        switch ((class_2350) pState.method_11654(FACING)) {
            case field_11043:
                shape = class_259.method_1084(shape, NORTH_AABB);
                break;
            case field_11035:
                shape = class_259.method_1084(shape, SOUTH_AABB);
                break;
            case field_11039:
                shape = class_259.method_1084(shape, WEST_AABB);
                break;
            // Any FACING value other than north, south or west gets the x 0–3 wall.
            default:
                shape = class_259.method_1084(shape, EAST_AABB);
        }
        return pState.method_11654(OPEN) ? shape : class_259.method_1084(shape, SHAPE_COVER);
    }

    @Override
    public class_265 method_9530(class_2680 pState, class_1922 pLevel, class_2338 pPos, class_3726 pContext) {
        class_265 shape = SHAPE_BASE;
        return pState.method_11654(OPEN) ? shape : class_259.method_1084(shape, SHAPE_COVER);
    }

    public class_1269 use(class_2680 pState, class_1937 pLevel, class_2338 pPos, class_1657 pPlayer, class_1268 pHand,
            class_3965 pHit) {
        // This checks the inventory's held stack, not the stack in pHand, so an off-hand use still
        // tests the main hand.
        if (!pPlayer.method_31548().method_7391().method_31573(ModItemTags.WRENCHES)) {
            return class_1269.field_5811;
        }
        class_2680 state = pState.method_28493(ManholeCoverBlock.OPEN);
        // There is no side check here, so the toggle runs on both client and server.
        pLevel.method_8501(pPos, state);
        // This schedules a water tick at water's own rate, so a waterlogged cover re-evaluates
        // flow after opening or closing.
        if (state.method_11654(WATERLOGGED)) {
            pLevel.method_39281(pPos, class_3612.field_15910, class_3612.field_15910.method_15789(pLevel));
        }
        // A null player means the sound is not excluded for anyone, including the user.
        pLevel.method_8396(null, pPos, class_3417.field_16865, class_3419.field_15245, 1.0f, 0.5f);
        return class_1269.method_29236(pLevel.field_9236);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> pBuilder) {
        // The parent's properties are added first, and OPEN is appended to them.
        super.method_9515(pBuilder);
        pBuilder.method_11667(new class_2769[]{OPEN});
    }

    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos,
            class_1657 player, class_1268 hand, class_3965 hit) {
        return PortingInteractions.forItem(use(state, level, pos, player, hand, hit));
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
            class_3965 hit) {
        return use(state, level, pos, player, class_1268.field_5808, hit);
    }
}

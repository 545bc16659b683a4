package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.client.screen.menu.TrafficSignWorkbenchMenu;
import com.brarofen.trafficengine.util.PortingInteractions;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2753;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_3908;
import net.minecraft.class_3914;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_747;
import net.minecraft.class_9062;

public class TrafficSignWorkbenchBlock extends class_2248 {

    public static final class_2753 FACING = class_2383.field_11177;

    /**
     * Fills the full 16x16 footprint but stands only 14 pixels tall.
     */
    private static final class_265 SHAPE = method_9541(0, 0.0, 0, 16, 14, 16);

    public TrafficSignWorkbenchBlock() {
        super(class_4970.class_2251.method_9637().method_31710(class_3620.field_15996).method_9632(2.0F).method_22488().method_9626(class_2498.field_11547));
        // Every new workbench starts facing field_11043 until placement sets FACING.
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }


    public class_2680 method_9598(class_2680 pState, class_2470 pRotation) {
        return pState.method_11657(FACING, pRotation.method_10503(pState.method_11654(FACING)));
    }

    public class_2680 method_9569(class_2680 pState, class_2415 pMirror) {
        return pState.method_26186(pMirror.method_10345(pState.method_11654(FACING)));
    }

    public class_2680 method_9605(class_1750 pContext) {
        // FACING is the opposite of the context's direction, not the direction itself.
        return method_9564().method_11657(FACING, pContext.method_8042().method_10153());
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> pBuilder) {
        super.method_9515(pBuilder);
        pBuilder.method_11667(FACING);
    }

    public class_265 method_9530(class_2680 pState, class_1922 pLevel, class_2338 pPos, class_3726 pContext) {
        return SHAPE;
    }

    public class_2680 method_9559(class_2680 pState, class_2350 pFacing, class_2680 pFacingState, class_1936 pLevel, class_2338 pCurrentPos, class_2338 pFacingPos) {
        // An update from the field_11033 side that leaves method_9558 false turns the block into
        // field_10124's default state. Updates from any other side, or when method_9558 holds, go
        // to super.
        return pFacing == class_2350.field_11033 && !this.method_9558(pState, pLevel, pCurrentPos) ? class_2246.field_10124.method_9564() : super.method_9559(pState, pFacing, pFacingState, pLevel, pCurrentPos, pFacingPos);
    }

    public class_1269 use(class_2680 pState, class_1937 pLevel, class_2338 pPos, class_1657 pPlayer, class_1268 pHand, class_3965 pHit) {
        // The client side returns field_5812 without opening anything. Only the server opens the
        // menu.
        if (pLevel.field_9236) {
            return class_1269.field_5812;
        } else {
            pPlayer.method_17355(pState.method_26196(pLevel, pPos));
            return class_1269.field_21466;
        }
    }

    public class_3908 method_17454(class_2680 pState, class_1937 pLevel, class_2338 pPos) {
        // The menu's access is built from this level and position, so it stays tied to this block.
        return new class_747((containerId, inv, player) -> new TrafficSignWorkbenchMenu(containerId, inv, class_3914.method_17392(pLevel, pPos)),
                class_2561.method_43470(""));
    }

    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Both interaction routes end in use, so workbench behaviour is defined in one place.
        return PortingInteractions.forItem(use(state, level, pos, player, hand, hit));
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        // This route has no hand parameter, so field_5808 is passed.
        return use(state, level, pos, player, class_1268.field_5808, hit);
    }
}

package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.entity.WritableTrafficSignBlockEntity;
import com.brarofen.trafficengine.client.ClientWrapper;
import com.brarofen.trafficengine.registry.ModItemTags;
import com.brarofen.trafficengine.util.PortingInteractions;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_10;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_2464;
import net.minecraft.class_2470;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_3726;
import net.minecraft.class_3737;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_9062;

public abstract class WritableTrafficSign extends class_2237 implements class_3737 {
    public static final class_2753 FACING = class_2383.field_11177;
    public static final class_2746 WATERLOGGED = class_2741.field_12508;

    /**
     * Both shapes are 4-pixel-thick full-size panels centred on the block (6 to 10). SN runs along
     * X, EW runs along Z.
     */
    protected static final class_265 SHAPE_SN = method_9541(0D, 0.0D, 6D, 16D, 16D, 10.0D);
    protected static final class_265 SHAPE_EW = method_9541(6D, 0.0D, 0D, 10D, 16D, 16.0D);

    public WritableTrafficSign(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11043).method_11657(WATERLOGGED, false));
    }

    public class_265 method_9530(class_2680 pState, class_1922 pLevel, class_2338 pPos, class_3726 pContext) {
        // field_11043 and field_11035 share the X-aligned panel. Every other facing gets the
        // Z-aligned one.
        return pState.method_11654(FACING) == class_2350.field_11043 || pState.method_11654(FACING) == class_2350.field_11035
                ? SHAPE_SN : SHAPE_EW;
    }

    public class_2680 method_9598(class_2680 pState, class_2470 pRotation) {
        return pState.method_11657(FACING, pRotation.method_10503(pState.method_11654(FACING)));
    }

    public class_2680 method_9569(class_2680 pState, class_2415 pMirror) {
        return pState.method_26186(pMirror.method_10345(pState.method_11654(FACING)));
    }

    public class_2680 method_9605(class_1750 pContext) {
        class_3610 fluidstate = pContext.method_8045().method_8316(pContext.method_8037());
        // WATERLOGGED is set only when the fluid type equals field_15910 exactly.
        boolean flag = fluidstate.method_15772() == class_3612.field_15910;
        return method_9564().method_11657(FACING, pContext.method_8042().method_10153()).method_11657(WATERLOGGED, flag);
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> pBuilder) {
        super.method_9515(pBuilder);
        pBuilder.method_11667(FACING, WATERLOGGED);
    }

    public class_2680 method_9559(class_2680 pState, class_2350 pFacing, class_2680 pFacingState, class_1936 pLevel, class_2338 pCurrentPos, class_2338 pFacingPos) {
        if (pState.method_11654(WATERLOGGED)) {
            // While WATERLOGGED, every neighbour update schedules a field_15910 tick using that
            // fluid's own delay.
            pLevel.method_39281(pCurrentPos, class_3612.field_15910, class_3612.field_15910.method_15789(pLevel));
        }

        return super.method_9559(pState, pFacing, pFacingState, pLevel, pCurrentPos, pFacingPos);
    }

    public class_3610 method_9545(class_2680 pState) {
        return pState.method_11654(WATERLOGGED) ? class_3612.field_15910.method_15729(false) : super.method_9545(pState);
    }

    public boolean method_9516(class_2680 pState, class_10 pType) {
        // Always false, for every state and type.
        return false;
    }

    /**
     * A player opens the text editor while not sneaking, either holding a
     * wrench or using the main hand with both hands empty.
     */
    protected static boolean wantsEditor(class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // Sneaking never opens the editor. The empty-hand route needs the main hand and both hands
        // to be empty.
        return !player.method_5715()
                && (stack.method_31573(ModItemTags.WRENCHES)
                || (hand == class_1268.field_5808 && stack.method_7960() && player.method_6079().method_7960()));
    }

    /**
     * A player may edit a sign when allowed to modify blocks, not spectating,
     * within 8 blocks of it and permitted to modify that position.
     */
    public static boolean mayEdit(class_1657 player, class_2338 pos) {
        class_1937 level = player.method_37908();
        // 64.0 is 8 squared, the 8-block limit above, measured to the block centre (+0.5 on each
        // axis).
        return player.method_7294()
                && !player.method_7325()
                && level.method_8477(pos)
                && level.method_24794(pos)
                && player.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5,
                pos.method_10260() + 0.5) <= 64.0
                && level.method_8505(player, pos);
    }

    public class_1269 use(class_2680 state, class_1937 level, class_2338 pos,
                             class_1657 player, class_1268 hand, class_3965 hit) {
        // field_5811 lets other handling of the click go on when the editor is not wanted.
        if (!wantsEditor(player, hand)) return class_1269.field_5811;
        // A click that wants the editor but is not allowed, or finds no sign entity, is stopped
        // with field_5814.
        if (!mayEdit(player, pos) || !(level.method_8321(pos) instanceof WritableTrafficSignBlockEntity sign))
            return class_1269.field_5814;
        if (level.field_9236) ClientWrapper.showWritableSignScreen(sign);
        // The screen opens only on the client. method_29236 gives each side its result.
        return class_1269.method_29236(level.field_9236);
    }

    public class_2464 method_9604(class_2680 pState) {
        return class_2464.field_11458;
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        // The codec always yields this same block instance.
        return MapCodec.unit(this);
    }

    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        return PortingInteractions.forItem(use(state, level, pos, player, hand, hit));
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        // This route has no hand, so the main hand field_5808 is passed. The empty-hand editor
        // path stays reachable.
        return use(state, level, pos, player, class_1268.field_5808, hit);
    }
}

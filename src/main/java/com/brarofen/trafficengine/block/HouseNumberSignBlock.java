package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.IPaintableBlock;
import com.brarofen.trafficengine.block.entity.HouseNumberSignBlockEntity;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.item.BrushItem;
import com.brarofen.trafficengine.util.ColorValue;

import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2498;
import net.minecraft.class_2586;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5431;

/**
 * Small wall plaque with a block entity that holds its paint colour.
 */
public class HouseNumberSignBlock extends WritableTrafficSign implements IPaintableBlock {

    @Override
    public ColorValue getDefaultColor() {
        return DEFAULT_PANEL_COLOR;
    }

    public static final ColorValue DEFAULT_PANEL_COLOR = ColorValue.fromInt(0xFFFFF4DB);

    /**
     * Each shape is named for FACING and sits on the side opposite it, against the supporting
     * block. A north-facing sign occupies z 15 to 16.
     */
    public static final class_265 SHAPE_NORTH =
            class_2248.method_9541(3, 5, 15, 13, 11, 16);

    public static final class_265 SHAPE_SOUTH =
            class_2248.method_9541(3, 5, 0, 13, 11, 1);

    public static final class_265 SHAPE_WEST =
            class_2248.method_9541(15, 5, 3, 16, 11, 13);

    public static final class_265 SHAPE_EAST =
            class_2248.method_9541(0, 5, 3, 1, 11, 13);

    public HouseNumberSignBlock() {
        super(class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16022)
                .method_9632(0.2F)
                .method_9626(class_2498.field_11542));
    }

    @Override
    public class_265 method_9530(class_2680 pState, class_1922 pLevel,
                                 class_2338 pPos, class_3726 pContext) {
        // Any FACING other than east, south or west falls back to the north panel.
        switch (pState.method_11654(FACING)) {
            case field_11034 -> { return SHAPE_EAST; }
            case field_11035 -> { return SHAPE_SOUTH; }
            case field_11039 -> { return SHAPE_WEST; }
            default -> { return SHAPE_NORTH; }
        }
    }

    @Override
    public class_265 method_9549(class_2680 pState, class_1922 pLevel,
                                 class_2338 pPos, class_3726 pContext) {
        switch (pState.method_11654(FACING)) {
            case field_11034 -> { return SHAPE_EAST; }
            case field_11035 -> { return SHAPE_SOUTH; }
            case field_11039 -> { return SHAPE_WEST; }
            default -> { return SHAPE_NORTH; }
        }
    }

    @Override
    public void method_9606(class_2680 pState, class_1937 pLevel, class_2338 pPos, class_1657 pPlayer) {
        // Hitting the block only tries to strip paint; see onRemoveColor.
        onRemoveColor(pState, pLevel, pPos, pPlayer);
    }

    @Override
    public void onRemoveColor(class_2680 pState, class_1937 pLevel, class_2338 pPos, class_1657 pPlayer) {
        // Only the selected main-inventory stack counts. Nothing happens unless it is a brush, the
        // block entity is a house-number sign, and a colour is set.
        class_1799 stack = pPlayer.method_31548().method_7391();
        class_1792 item = stack.method_7909();
        if (!(item instanceof BrushItem)) return;
        if (!(pLevel.method_8321(pPos) instanceof HouseNumberSignBlockEntity signTile)) return;
        // An already unpainted sign returns here, so no sound plays.
        if (signTile.getColor() == PaintColor.NONE) return;
        signTile.setColor(PaintColor.NONE);
        pLevel.method_8396(null, pPos, class_3417.field_14788, class_3419.field_15245, 0.8f, 2.0f);
    }

    public void onSetColor(class_1937 pLevel, class_2338 pPos, PaintColor color) {
        if (!(pLevel.method_8321(pPos) instanceof HouseNumberSignBlockEntity signTile)) return;
        // The block entity check comes first; on the client the method returns before changing the
        // colour or playing the sound.
        if (pLevel.field_9236) return;
        signTile.setColor(color);
        pLevel.method_8396(null, pPos, class_3417.field_14788, class_3419.field_15245, 0.8f, 2.0f);
    }

    @Override
    public class_2586 method_10123(class_2338 pPos, class_2680 pState) {
        return new HouseNumberSignBlockEntity(pPos, pState);
    }

    @Override
    public class_2680 method_9559(class_2680 pState, class_2350 pFacing, class_2680 pFacingState,
                                  class_1936 pLevel, class_2338 pCurrentPos, class_2338 pFacingPos) {

        // Only a change to the supporting block behind the sign can break it. The sign then turns
        // into air.
        if (pFacing.method_10153() == pState.method_11654(FACING)
                && !pState.method_26184(pLevel, pCurrentPos)) {
            return class_2246.field_10124.method_9564();
        }
        // A waterlogged sign schedules a water tick so the water keeps flowing.
        if (pState.method_11654(WATERLOGGED)) {
            pLevel.method_39281(pCurrentPos, class_3612.field_15910,
                    class_3612.field_15910.method_15789(pLevel));
        }

        return super.method_9559(pState, pFacing, pFacingState, pLevel, pCurrentPos, pFacingPos);
    }

    @Override
    public boolean method_9558(class_2680 pState, class_4538 pLevel, class_2338 pPos) {
        class_2350 direction = pState.method_11654(FACING);
        class_2338 blockpos = pPos.method_10093(direction.method_10153());
        class_2680 blockstate = pLevel.method_8320(blockpos);
        // Supported when the block behind has a full sturdy face towards the sign, or when that
        // block's top face is solid.
        return blockstate.method_30368(pLevel, blockpos, direction, class_5431.field_25823) ||
                blockstate.method_26206(pLevel, blockpos, class_2350.field_11036);
    }

    //Hangs flat against a wall: tries the clicked side first, then the
    //horizontal directions the player is looking towards.
    @Override
    public class_2680 method_9605(class_1750 pContext) {
        // Unless method_7717 holds, clicking the front of another sign that faces the clicked side
        // gives null, so signs cannot be stacked face to face.
        if (!pContext.method_7717()) {
            class_2680 beyond = pContext.method_8045().method_8320(
                    pContext.method_8037().method_10093(pContext.method_8038().method_10153()));
            if (beyond.method_27852(this) && beyond.method_11654(FACING) == pContext.method_8038()) {
                return null;
            }
        }
        class_2680 blockstate = this.method_9564();
        class_4538 levelreader = pContext.method_8045();
        class_2338 blockpos = pContext.method_8037();
        class_3610 placedOverFluid = pContext.method_8045().method_8316(pContext.method_8037());
        class_2350 direction = pContext.method_8038();

        // The clicked horizontal face is tried first. Using it as FACING puts the support at the
        // clicked block.
        if (!pContext.method_7717() && direction.method_10166().method_10179()) {
            class_2680 blockstate2 = blockstate.method_11657(FACING, direction);
            if (blockstate2.method_26184(levelreader, blockpos))
                return blockstate2.method_11657(WATERLOGGED, placedOverFluid.method_15772() == class_3612.field_15910);
        }
        for (class_2350 direction2 : pContext.method_7718()) {
            if (direction2.method_10166().method_10179()) {
                // FACING is the opposite of the look direction, so the support lies where the
                // player is looking.
                blockstate = blockstate.method_11657(FACING, direction2.method_10153());

                if (blockstate.method_26184(levelreader, blockpos)) {
                    return blockstate.method_11657(WATERLOGGED, placedOverFluid.method_15772() == class_3612.field_15910);
                }
            }
        }

        // No horizontal side can hold the sign, so placement is refused.
        return null;
    }
}

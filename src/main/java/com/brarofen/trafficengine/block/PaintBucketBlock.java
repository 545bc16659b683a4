package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.ColorableBlock;
import com.brarofen.trafficengine.block.data.IColorBlockEntity;
import com.brarofen.trafficengine.block.entity.ColoredBlockEntity;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.item.BrushItem;
import com.brarofen.trafficengine.util.ItemData;
import com.brarofen.trafficengine.util.PortingInteractions;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1769;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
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
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_2758;
import net.minecraft.class_2769;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_3737;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_9062;

public class PaintBucketBlock extends ColorableBlock implements class_3737 {

    public static final int MAX_PAINT = 8;
    /**
     * PAINT runs from 0 to 8 inclusive, so its top value equals MAX_PAINT. Dye adds stop at 8 and
     * brush refills stop at 0.
     */
    public static final class_2758 PAINT = class_2758.method_11867("paint", 0, 8);
    public static final class_2753 DIRECTION = class_2383.field_11177;
    /**
     * In sixteenths of a block this is 4..12 on both horizontal axes and 0..10 vertically, an 8 x
     * 10 x 8 box centred on the block.
     */
    private static final class_265 PAINT_BUCKET = class_2248.method_9541(4, 0, 4, 12, 10, 12);
    public static final class_2746 WATERLOGGED = class_2741.field_12508;

    public PaintBucketBlock() {
        super(class_4970.class_2251.method_9637().method_31710(class_3620.field_16005).method_9632(2.0F).method_22488()
                .method_9626(class_2498.field_17734)
        );

        this.method_9590(
                this.method_9564()
                        .method_11657(PAINT, 0)
                        .method_11657(DIRECTION, class_2350.field_11043)
                        .method_11657(WATERLOGGED, false)
        );
    }

    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return PAINT_BUCKET;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder
    ) {
        super.method_9515(builder);
        builder.method_11667(
                new class_2769[]{PAINT, DIRECTION, WATERLOGGED}
        );
    }

    @Override
    public boolean method_9558(class_2680 pState, class_4538 pLevel, class_2338 pPos
    ) {
        // The bucket stays only while the block below offers support on the face that touches it.
        return method_20044(pLevel, pPos.method_10074(), class_2350.field_11036);
    }

    public class_2680 method_9598(class_2680 pState, class_2470 pRotation
    ) {
        return pState.method_11657(DIRECTION, pRotation.method_10503(pState.method_11654(DIRECTION)));
    }

    @Override
    public class_2680 method_9569(class_2680 pState, class_2415 pMirror
    ) {
        // Mirroring is applied as the rotation that the mirror gives for the stored DIRECTION.
        return pState.method_26186(pMirror.method_10345(pState.method_11654(DIRECTION)));
    }

    @Override
    public class_2680 method_9605(class_1750 pContext
    ) {
        class_2338 blockpos = pContext.method_8037();
        class_3610 fluidstate = pContext.method_8045().method_8316(blockpos);
        // WATERLOGGED is true only when the placement position already holds field_15910 fluid.
        return this.method_9564().method_11657(PAINT, 0).method_11657(DIRECTION, pContext.method_8042())
                .method_11657(WATERLOGGED, Boolean.valueOf(fluidstate.method_15772() == class_3612.field_15910));
    }

    public class_1269 use(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 result){
        // A waterlogged bucket refuses every interaction before any other check. This message is
        // sent without a side check, unlike the later messages.
        if (state.method_11654(WATERLOGGED)) {
            player.method_7353(class_2561.method_43471("block.trafficengine.paint_bucket.message.underwater").method_27692(class_124.field_1061), true);
            return class_1269.field_5814;
        }
        // The cast on the next lines relies on this check having passed.
        if (!(level.method_8321(pos) instanceof ColoredBlockEntity)) {
            return class_1269.field_5814;
        }

        IColorBlockEntity blockEntity = (IColorBlockEntity) level.method_8321(pos);
        class_1799 stack = player.method_5998(hand);

        if (stack.method_7909() instanceof BrushItem item) {

            int paint = state.method_11654(PAINT);
            if (paint <= 0) {
                if (!level.method_8608()) {
                    player.method_7353(class_2561.method_43471("block.trafficengine.paint_bucket.message.empty").method_27692(class_124.field_1061), true);
                }
                return class_1269.field_5814;
            }
            // A brush without item data is first given the data from checkNbt, so that "paint" and
            // "color" can be read below.
            if (!ItemData.has(stack)) {
                ItemData.set(stack, BrushItem.checkNbt(stack));
            }
            // Refill when the brush is below its maximum, or when it is full but holds a different
            // colour. A full brush of the bucket's colour falls through to the fail result at the
            // end.
            if ((ItemData.get(stack).method_10550("paint") < item.getMaxPaint() && paint > 0)
                    || (ItemData.get(stack).method_10550("paint") == item.getMaxPaint() && ItemData.get(stack).method_10550("color") != blockEntity.getColor().getIndex())) {
                if (!level.method_8608()) {
                    if (!player.method_7337()) {
                        // One refill costs one unit whatever the brush held. For example, a brush
                        // at 1 goes to full while the bucket goes from 8 to 7. Creative players do
                        // not drain the bucket.
                        level.method_8501(pos, state.method_11657(PAINT, state.method_11654(PAINT) - 1));
                    }
                    // The brush takes the bucket's colour along with the full amount.
                    ItemData.edit(stack, tag -> {
                        tag.method_10569("paint", item.getMaxPaint());
                        tag.method_10569("color", blockEntity.getColor().getIndex());
                    });
                    level.method_8396(player, pos, class_3417.field_15010, class_3419.field_15245, 0.8f, 1.0f);
                }
                // Success is returned on both sides, but state, item data and sound change only on
                // the server.
                return class_1269.field_5812;
            }
        } else if (stack.method_7909() instanceof class_1769 dye) {
            // A non-empty bucket accepts only dye of its current colour. An empty bucket accepts
            // any dye and takes on its colour.
            if (state.method_11654(PaintBucketBlock.PAINT) > 0 && !blockEntity.getColor().equals(PaintColor.getByDye(dye))) {
                if (!level.method_8608()) {
                    player.method_7353(class_2561.method_43471("block.trafficengine.paint_bucket.message.wrong_color").method_27692(class_124.field_1061), true);
                }
                return class_1269.field_5814;
            }
            if (state.method_11654(PAINT) >= MAX_PAINT) {
                if (!level.method_8608()) {
                    player.method_7353(class_2561.method_43471("block.trafficengine.paint_bucket.message.full").method_27692(class_124.field_1054), true);
                }
                return class_1269.field_5814;
            }
            if (state.method_11654(PAINT) < MAX_PAINT) {
                // Colour and PAINT are updated on both sides. Only the dye consumption and the
                // sound are server-only. Going from empty to full takes 8 dyes.
                blockEntity.setColor(PaintColor.getByDye(dye));
                level.method_8501(pos, state.method_11657(PAINT, state.method_11654(PAINT) + 1));
                if (!level.method_8608()) {
                    if (!player.method_7337()) {
                        player.method_5998(hand).method_7934(1);
                    }
                    level.method_8396(null, pos, class_3417.field_15202, class_3419.field_15245, 0.8f, 0.9f);
                }
                return class_1269.field_5812;
            }
        }

        return class_1269.field_5814;
    }

    @Override
    public class_2680 method_9559(class_2680 pState, class_2350 pFacing, class_2680 pFacingState, class_1936 pLevel, class_2338 pCurrentPos, class_2338 pFacingPos
    ) {
        if (pState.method_11654(WATERLOGGED)) {
            // This schedules a water tick so that water beside a waterlogged bucket keeps
            // updating.
            pLevel.method_39281(pCurrentPos, class_3612.field_15910, class_3612.field_15910.method_15789(pLevel));
        }

        return super.method_9559(pState, pFacing, pFacingState, pLevel, pCurrentPos, pFacingPos);
    }

    @Override
    public class_3610 method_9545(class_2680 pState
    ) {
        // A waterlogged bucket reports a still water source as its fluid.
        return pState.method_11654(WATERLOGGED) ? class_3612.field_15910.method_15729(false) : super.method_9545(pState);
    }

    @Override
    public void onRemoveColor(class_2680 state, class_1937 level, class_2338 pos, class_1657 player) {

    }

    @Override
    public class_1269 onSetColor(class_1838 context) {
        // Reports success without changing anything.
        return class_1269.field_5812;
    }

    // Item interaction delegates to the shared use handler.
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos,
            class_1657 player, class_1268 hand, class_3965 hit) {
        return PortingInteractions.forItem(use(state, level, pos, player, hand, hit));
    }

    protected class_1269 method_55766(class_2680 pState, class_1937 pLevel, class_2338 pPos, class_1657 pPlayer, class_3965 pHit) {
        // An interaction without an item is routed through use with the main hand.
        return this.use(pState, pLevel, pPos, pPlayer, class_1268.field_5808, pHit);
    }
}

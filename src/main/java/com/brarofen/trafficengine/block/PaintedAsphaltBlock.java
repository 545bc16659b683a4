package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.RoadBlock;
import com.brarofen.trafficengine.block.data.RoadType;
import com.brarofen.trafficengine.item.BrushItem;
import com.brarofen.trafficengine.util.ItemData;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3620;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public class PaintedAsphaltBlock extends RoadBlock {

    private class_2248 pickupBlock;

    public PaintedAsphaltBlock(RoadType roadType, class_2248 pickupBlock) {
        super(
                class_4970.class_2251.method_9637()
                        .method_31710(class_3620.field_16023)
                        .method_9632(1.5F)
                        .method_29292(),
                roadType
        );

        this.pickupBlock = pickupBlock;
        // The loot table key is replaced only when a pickup block is given. For example, it
        // becomes trafficengine:blocks/painted/<road type>.
        if (pickupBlock != null)
            this.field_23156 = class_5321.method_29179(class_7924.field_50079, class_2960.method_60655("trafficengine", "blocks/painted/" + roadType.getRoadType()));
    }

    @Override
    public class_1799 method_9574(class_4538 level, class_2338 pos, class_2680 state) {
        // Falls back to this block's own pick stack when there is no pickup block or it points
        // back to this block, so pickupBlock is never asked to pick itself.
        if (pickupBlock == null || this.pickupBlock == this) {
            var item = super.method_9574(level, pos, state);
            // The picked stack's item data is cleared.
            ItemData.set(item, null);

            return item;
        }

        var item = pickupBlock.method_9574(level, pos, state);
        ItemData.set(item, null);

        return item;
    }

    @Override
    public void method_9606(class_2680 pState, class_1937 pLevel, class_2338 pPos, class_1657 pPlayer) {
        // This hook goes straight to onRemoveColor, which acts only when a brush is held.
        onRemoveColor(pState, pLevel, pPos, pPlayer);
    }

    @Override
    public void onRemoveColor(class_2680 pState, class_1937 pLevel, class_2338 pPos, class_1657 pPlayer) {
        // The item is read from the inventory's selected stack, not from a hand argument.
        class_1799 currentItem = pPlayer.method_31548().method_7391();
        class_1792 item = currentItem.method_7909();

        // Only reset the block if a brush is in use.
        if (!(item instanceof BrushItem)) return;

        class_2248 originalBaseBlock = this.getDefaultRoadType().getBlock();

        // A block that is already its road type's base block is left as is.
        if (this == originalBaseBlock) return;

        if (originalBaseBlock != null) {
            // This replaces the block with the base block's default state, so properties of the
            // painted state are not carried over.
            pLevel.method_8501(pPos, originalBaseBlock.method_9564());
            pLevel.method_8396(null, pPos, class_3417.field_14788, class_3419.field_15245, 0.8f, 2f);
        }
    }
}

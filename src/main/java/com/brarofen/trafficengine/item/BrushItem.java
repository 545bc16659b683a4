package com.brarofen.trafficengine.item;

import com.brarofen.trafficengine.block.data.IPaintableBlock;
import com.brarofen.trafficengine.client.ClientWrapper;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.data.PixelPattern;
import com.brarofen.trafficengine.util.ItemData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The paint brush. Its data holds "paint" (0..128), "color" (a PaintColor index) and "pattern"
 * (0..317), with the road settings RoadPainting reads.
 */
public class BrushItem extends Item {
    public static final int MAX_PAINT = 128;

    public BrushItem(Item.Properties properties) {
        super(properties.stacksTo(1));
    }

    public static PaintColor getColor(ItemStack stack) {
        CompoundTag tag = ItemData.get(stack);
        return tag == null ? PaintColor.WHITE : PaintColor.getByIndex(tag.getInt("color"));
    }

    public static int getPaint(ItemStack stack) {
        CompoundTag tag = ItemData.get(stack);
        return tag == null ? 0 : tag.getInt("paint");
    }

    public static int getPatternId(ItemStack stack) {
        CompoundTag tag = ItemData.get(stack);
        return tag == null ? 0 : tag.getInt("pattern");
    }

    /**
     * The brush's data with "paint" and "color" present: an empty white brush when it had none.
     */
    public static CompoundTag checkNbt(ItemStack stack) {
        CompoundTag tag = ItemData.getOrCreate(stack);
        if (!tag.contains("paint")) tag.putInt("paint", 0);
        if (!tag.contains("color")) tag.putInt("color", PaintColor.WHITE.getIndex());
        return tag;
    }

    public int getMaxPaint() {
        return MAX_PAINT;
    }

    /**
     * A custom pattern paints first when enabled; otherwise roads are painted and paintable blocks
     * take the brush colour.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        CompoundTag tag = ItemData.get(context.getItemInHand());
        if (tag != null && tag.getBoolean("custom_road_enabled")) {
            InteractionResult result = CustomRoadPainting.use(context, PixelPattern.of(tag.getLongArray("custom_road_pattern")));
            if (result != InteractionResult.PASS) return result;
        }
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        if (RoadPainting.isRoad(state)) return RoadPainting.use(context);
        if (state.getBlock() instanceof IPaintableBlock paintable) return paintable.onSetColor(context);
        return InteractionResult.PASS;
    }

    /**
     * Use in the air opens the brush settings; sneak-use undoes the last brush operation.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!player.isShiftKeyDown()) {
            if (level.isClientSide) ClientWrapper.showPaintBrushScreen(stack, hand);
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        if (player instanceof ServerPlayer serverPlayer) RoadPaintUndo.undo(serverPlayer, stack);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}

package com.brarofen.trafficengine.block.data;

import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.item.BrushItem;
import com.brarofen.trafficengine.util.ColorValue;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block the paint brush can colour. The defaults work on a block entity that is an
 * IColorBlockEntity.
 */
public interface IPaintableBlock {
    /**
     * Gives the block entity the brush's colour, on the server, with the slime sound.
     */
    default InteractionResult onSetColor(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (!(level.getBlockEntity(pos) instanceof IColorBlockEntity colored)) return InteractionResult.FAIL;
        if (level.isClientSide) return InteractionResult.CONSUME;
        colored.setColor(BrushItem.getColor(context.getItemInHand()));
        level.playSound(null, pos, SoundEvents.SLIME_BLOCK_PLACE, SoundSource.BLOCKS, 0.8F, 2F);
        return InteractionResult.CONSUME;
    }

    /**
     * With a brush in the main hand, the paint is taken off again.
     */
    default void onRemoveColor(BlockState state, Level level, BlockPos pos, Player player) {
        if (!(player.getMainHandItem().getItem() instanceof BrushItem) || level.isClientSide) return;
        if (level.getBlockEntity(pos) instanceof IColorBlockEntity colored) colored.setColor(PaintColor.NONE);
    }

    /**
     * The colour shown while no paint is applied.
     */
    default ColorValue getDefaultColor() {
        return ColorValue.WHITE;
    }
}

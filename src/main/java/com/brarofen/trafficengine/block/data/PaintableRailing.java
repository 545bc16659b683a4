/*
 * Gives railing blocks paint support through a RailingPaintBlockEntity that stores a PaintColor. A
 * brush sets the stored colour, removal resets it to NONE, and normalizePaintVariant clears the
 * GRAY state whenever a real colour is stored. Player permissions are checked before any change.
 */
package com.brarofen.trafficengine.block.data;

import com.brarofen.trafficengine.block.PedestrianRailingBlock;
import com.brarofen.trafficengine.block.entity.RailingPaintBlockEntity;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.item.BrushItem;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface PaintableRailing extends IPaintableBlock, EntityBlock {
    /** Stored paint always takes precedence over the plain-gray visual state. */
    static void normalizePaintVariant(Level world,
        BlockPos pos, BlockState state) {
        // The GRAY check comes first, so the block entity is looked up only for gray states. A
        // block update happens only when the flag actually flips.
        if (state.getValue(PedestrianRailingBlock.GRAY)
                && world.getBlockEntity(pos) instanceof RailingPaintBlockEntity paint
                && paint.getColor() != PaintColor.NONE)
            world.setBlockAndUpdate(pos, state.setValue(PedestrianRailingBlock.GRAY, false));
    }

    @Override
    default BlockEntity newBlockEntity(BlockPos pos,
        BlockState state) {
        // Each block using this interface gets a paint entity, which the colour methods depend on.
        return new RailingPaintBlockEntity(pos, state);
    }

    @Override
    default InteractionResult onSetColor(UseOnContext context) {
        var world = context.getLevel();
        var player = context.getPlayer();
        var pos = context.getClickedPos();
        // Permissions are checked before the side check, so a disallowed player gets FAIL on both
        // client and server.
        if (player == null || !player.mayBuild() || !world.mayInteract(player, pos))
            return InteractionResult.FAIL;
        // The client reports CONSUME without changing anything; the server writes the colour.
        if (world.isClientSide)
            return InteractionResult.CONSUME;
        // If the position holds no RailingPaintBlockEntity, the result is FAIL.
        if (world.getBlockEntity(pos) instanceof RailingPaintBlockEntity paint) {
            paint.setColor(BrushItem.getColor(context.getItemInHand()));
            // A null player makes the sound play for every nearby player, including the painter.
            world.playSound(null, pos, SoundEvents.SLIME_BLOCK_PLACE,
                SoundSource.BLOCKS, 0.8F, 2F);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.FAIL;
    }

    @Override
    default void onRemoveColor(BlockState state,
        Level world, BlockPos pos, Player player) {
        // Only the main hand is checked. Any failed condition simply returns with no feedback.
        if (!(player.getMainHandItem().getItem() instanceof BrushItem)
                || world.isClientSide || !player.mayBuild() || !world.mayInteract(player, pos))
            return;
        // Resetting to NONE leaves the block's GRAY state as it is.
        if (world.getBlockEntity(pos) instanceof RailingPaintBlockEntity paint)
            paint.setColor(PaintColor.NONE);
    }
}

package com.brarofen.trafficengine.block.data;

import com.brarofen.trafficengine.block.entity.RailingPaintBlockEntity;

/**
 * A railing whose paint colour is stored in a RailingPaintBlockEntity created for every instance.
 */
public interface PaintableRailing extends IPaintableBlock, net.minecraft.world.level.block.EntityBlock {
    /** Stored paint always takes precedence over the plain-gray visual state. */
    static void normalizePaintVariant(net.minecraft.world.level.Level world,
        net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        // This only ever clears GRAY, when stored paint other than NONE exists. It never sets GRAY
        // back to true.
        if (state.getValue(com.brarofen.trafficengine.block.PedestrianRailingBlock.GRAY)
                && world.getBlockEntity(pos) instanceof RailingPaintBlockEntity paint
                && paint.getColor() != com.brarofen.trafficengine.data.PaintColor.NONE)
            world.setBlockAndUpdate(pos, state.setValue(com.brarofen.trafficengine.block.PedestrianRailingBlock.GRAY, false));
    }

    @Override
    default net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(net.minecraft.core.BlockPos pos,
        net.minecraft.world.level.block.state.BlockState state) {
        return new RailingPaintBlockEntity(pos, state);
    }

    @Override
    default net.minecraft.world.InteractionResult onSetColor(net.minecraft.world.item.context.UseOnContext context) {
        var world = context.getLevel();
        var player = context.getPlayer();
        var pos = context.getClickedPos();
        // Painting needs a player with build rights at this position, so a missing player fails.
        // The client only reports CONSUME; the server applies the colour.
        if (player == null || !player.mayBuild() || !world.mayInteract(player, pos))
            return net.minecraft.world.InteractionResult.FAIL;
        if (world.isClientSide)
            return net.minecraft.world.InteractionResult.CONSUME;
        if (world.getBlockEntity(pos) instanceof RailingPaintBlockEntity paint) {
            paint.setColor(com.brarofen.trafficengine.item.BrushItem.getColor(context.getItemInHand()));
            world.playSound(null, pos, net.minecraft.sounds.SoundEvents.SLIME_BLOCK_PLACE,
                net.minecraft.sounds.SoundSource.BLOCKS, 0.8F, 2F);
            return net.minecraft.world.InteractionResult.CONSUME;
        }
        // A missing or different block entity means there is nothing to paint.
        return net.minecraft.world.InteractionResult.FAIL;
    }

    @Override
    default void onRemoveColor(net.minecraft.world.level.block.state.BlockState state,
        net.minecraft.world.level.Level world, net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player) {
        // This requires a brush in the main hand and runs only on the server for a player allowed
        // to build here. Otherwise it silently does nothing.
        if (!(player.getMainHandItem().getItem() instanceof com.brarofen.trafficengine.item.BrushItem)
                || world.isClientSide || !player.mayBuild() || !world.mayInteract(player, pos))
            return;
        if (world.getBlockEntity(pos) instanceof RailingPaintBlockEntity paint)
            paint.setColor(com.brarofen.trafficengine.data.PaintColor.NONE);
    }
}

/*
 * Abstract base for paintable blocks that carry a block entity: each placed block gets a
 * ColoredBlockEntity, a player's left-click is routed to the paint interface's onRemoveColor, and
 * the block draws through its normal model.
 */
package com.brarofen.trafficengine.block.data;

import com.brarofen.trafficengine.block.entity.ColoredBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Base for paintable blocks: every subclass gets a ColoredBlockEntity unless it overrides
 * newBlockEntity.
 */
public abstract class ColorableBlock extends BaseEntityBlock implements IPaintableBlock {
    public ColorableBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
    }

    @Override
    public void attack(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer) {
        // Runs when a player left-clicks the block; super is not called, so the colour-removal
        // handler is the only thing that happens here.
        onRemoveColor(pState, pLevel, pPos, pPlayer);
    }

    @Override
    public RenderShape getRenderShape(BlockState pState) {
        // BaseEntityBlock does not render a model by default, so without MODEL the block would not
        // draw its model.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pPos, BlockState pState) {
        return new ColoredBlockEntity(pPos, pState);
    }

    protected MapCodec<? extends BaseEntityBlock> codec() {
        // Unit codec with no fields; it always decodes to this same block instance.
        return MapCodec.unit(this);
    }
}

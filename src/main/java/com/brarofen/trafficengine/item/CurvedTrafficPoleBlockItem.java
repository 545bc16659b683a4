/*
 * Puts this item's block into the world through the curved pole block's own placeAssembly routine
 * instead of the default single-block placement.
 */
package com.brarofen.trafficengine.item;

import com.brarofen.trafficengine.block.CurvedTrafficPoleBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class CurvedTrafficPoleBlockItem extends BlockItem {
    public CurvedTrafficPoleBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        // The cast makes placement throw ClassCastException if this item wraps any block other
        // than a CurvedTrafficPoleBlock.
        return ((CurvedTrafficPoleBlock) getBlock()).placeAssembly(context, state);
    }
}

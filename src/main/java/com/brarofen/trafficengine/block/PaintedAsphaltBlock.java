/*
 * An asphalt block carrying paint markings, which a player holding a brush can reset to the road
 * type's default block. A left click calls onRemoveColor, which swaps this block for that default
 * block when it differs from this one. Pick-block returns the pickup block's stack, or this
 * block's own, with its item data cleared. A pickup block given at construction also selects a
 * loot table keyed on the road type name.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.RoadBlock;
import com.brarofen.trafficengine.block.data.RoadType;
import com.brarofen.trafficengine.item.BrushItem;
import com.brarofen.trafficengine.util.ItemData;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.Registries;

public class PaintedAsphaltBlock extends RoadBlock {

    /**
     * The block whose clone stack pick-block returns; when it is null or is this block, this
     * block's own stack is used instead.
     */
    private Block pickupBlock;

    public PaintedAsphaltBlock(RoadType roadType, Block pickupBlock) {
        super(
                BlockBehaviour.Properties.of()
                        .mapColor(MapColor.STONE)
                        .strength(1.5F)
                        .requiresCorrectToolForDrops(),
                roadType
        );

        this.pickupBlock = pickupBlock;
        // The loot table path is blocks/painted/ plus the road type name; with no pickup block,
        // drops is not assigned here.
        if (pickupBlock != null)
            this.drops = ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("trafficengine", "blocks/painted/" + roadType.getRoadType()));
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        if (pickupBlock == null || this.pickupBlock == this) {
            var item = super.getCloneItemStack(level, pos, state);
            // Item data is cleared in both branches, so a picked stack carries no stored item
            // data.
            ItemData.set(item, null);

            return item;
        }

        var item = pickupBlock.getCloneItemStack(level, pos, state);
        ItemData.set(item, null);

        return item;
    }

    @Override
    public void attack(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer) {
        onRemoveColor(pState, pLevel, pPos, pPlayer);
    }

    @Override
    public void onRemoveColor(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer) {
        ItemStack currentItem = pPlayer.getInventory().getSelected();
        Item item = currentItem.getItem();

        // Only reset the block if a brush is in use.
        if (!(item instanceof BrushItem)) return;

        Block originalBaseBlock = this.getDefaultRoadType().getBlock();

        // A block that already is the road type's default has no markings to remove, so nothing
        // changes.
        if (this == originalBaseBlock) return;

        // When the road type gives no block, the click leaves the block as it is.
        if (originalBaseBlock != null) {
            pLevel.setBlockAndUpdate(pPos, originalBaseBlock.defaultBlockState());
            pLevel.playSound(null, pPos, SoundEvents.SLIME_BLOCK_PLACE, SoundSource.BLOCKS, 0.8f, 2f);
        }
    }
}

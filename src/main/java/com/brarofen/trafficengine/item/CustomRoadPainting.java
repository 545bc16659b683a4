/*
 * Handles a brush used on the top face of a road block while a custom pixel pattern is loaded.
 * Sneaking on a block that already holds a custom pattern copies that pattern and its marking
 * colour into the brush's item data. Otherwise the clicked road or slope is replaced by the
 * connected variant of the same road type. Slopes keep their layers and waterlogging, and flat
 * roads are reconnected. The new block entity gets the old base colour, the brush colour and the
 * pattern. Outside creative mode this spends one paint, and the change is bracketed by an undo
 * transaction.
 */
package com.brarofen.trafficengine.item;

import com.brarofen.trafficengine.block.AsphaltBlock;
import com.brarofen.trafficengine.block.AsphaltSlope;
import com.brarofen.trafficengine.block.ConnectedRoadBlock;
import com.brarofen.trafficengine.block.PaintedAsphaltSlope;
import com.brarofen.trafficengine.block.data.RoadBlock;
import com.brarofen.trafficengine.block.data.RoadType;
import com.brarofen.trafficengine.block.entity.ColoredBlockEntity;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.data.PixelPattern;
import com.brarofen.trafficengine.registry.ModBlocks;
import com.brarofen.trafficengine.util.ItemData;

import dev.architectury.registry.registries.RegistrySupplier;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class CustomRoadPainting {
    private CustomRoadPainting() {}

    public static InteractionResult use(UseOnContext context, PixelPattern loadedPattern) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        BlockPos pos = context.getClickedPos();
        ItemStack stack = context.getItemInHand();
        BlockState old = level.getBlockState(pos);
        // A missing player, a block that is not a road, or a face other than the top returns PASS
        // so other handlers may act. A permission failure below returns FAIL instead.
        if (player == null || !RoadPainting.isRoad(old) || context.getClickedFace() != Direction.UP) {
            return InteractionResult.PASS;
        }
        if (!level.mayInteract(player, pos) || !player.mayUseItemAt(pos, Direction.UP, stack)) {
            return InteractionResult.FAIL;
        }
        // Sneak-use copies the clicked block's custom pattern and marking colour into the brush.
        if (player.isShiftKeyDown() && level.getBlockEntity(pos) instanceof ColoredBlockEntity source
                && !source.getCustomRoadPattern().isEmpty()) {
            if (!level.isClientSide) {
                // Item data is edited only on the server, then written back and the inventory
                // marked changed. The client just returns the sided success result.
                CompoundTag data = ItemData.getOrCreate(stack);
                data.putLongArray("custom_road_pattern", source.getCustomRoadPattern().bits());
                data.putBoolean("custom_road_enabled", true);
                data.putInt("road_line_style", -1);
                data.putInt("road_area_style", 0);
                data.putBoolean("road_batch", false);
                RoadPainting.clearSelection(data);
                data.putInt("color", source.getMarkingColor().getIndex());
                ItemData.set(stack, data);
                player.getInventory().setChanged();
                player.displayClientMessage(Component.translatable("item.trafficengine.paint_brush.copied"), true);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // A sneak-use that copied nothing, or a brush with an empty pattern, falls through with
        // PASS.
        if (player.isShiftKeyDown() || loadedPattern.isEmpty()) return InteractionResult.PASS;
        // Creative players paint for free; everyone else needs at least one unit of paint.
        if (!player.isCreative() && BrushItem.getPaint(stack) < 1) return InteractionResult.FAIL;

        boolean slope = old.getBlock() instanceof AsphaltSlope || old.getBlock() instanceof PaintedAsphaltSlope;
        // A road block that is neither a RoadBlock nor an AsphaltBlock would throw
        // ClassCastException at this cast.
        RoadType roadType = old.getBlock() instanceof RoadBlock road ? road.getDefaultRoadType()
                : ((AsphaltBlock) old.getBlock()).getDefaultRoadType();
        RegistrySupplier<Block> replacement = (slope ? ModBlocks.CONNECTED_SLOPES : ModBlocks.CONNECTED_ROADS).get(roadType);
        // A road type with no registered connected variant fails before anything in the world
        // changes.
        if (replacement == null) return InteractionResult.FAIL;
        // The client stops here with SUCCESS; every block and item change happens on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        // The base colour stays NONE when the old block has no ColoredBlockEntity.
        PaintColor oldBase = PaintColor.NONE;
        boolean basePaint = old.hasProperty(RoadBlock.BASE_PAINTED) && old.getValue(RoadBlock.BASE_PAINTED);
        if (level.getBlockEntity(pos) instanceof ColoredBlockEntity oldColored) {
            oldBase = oldColored.getColor();
            if (!basePaint && BuiltInRegistries.BLOCK.getKey(old.getBlock()).getPath().endsWith("_pattern_0")) {
                // Blocks ending in "_pattern_0" keep their paint in the marking colour; carry it over as the base.
                if (oldColored.getMarkingColor() != PaintColor.NONE) oldBase = oldColored.getMarkingColor();
                // Example: an unpainted "_pattern_0" block with marking colour X becomes base X
                // with BASE_PAINTED true. With marking NONE, basePaint follows whether its
                // existing base colour is not NONE.
                basePaint = oldBase != PaintColor.NONE;
            }
        }
        // Facing comes from the player's horizontal direction, so repainting the same block from
        // another side yields a different state.
        BlockState state = replacement.get().defaultBlockState()
                .setValue(RoadBlock.FACING, player.getDirection())
                .setValue(RoadBlock.BASE_PAINTED, basePaint);
        if (slope) {
            // For both slope kinds, LAYERS and WATERLOGGED are read from the old state using the
            // PaintedAsphaltSlope properties.
            state = state.setValue(PaintedAsphaltSlope.LAYERS, old.getValue(PaintedAsphaltSlope.LAYERS))
                    .setValue(PaintedAsphaltSlope.WATERLOGGED, old.getValue(PaintedAsphaltSlope.WATERLOGGED));
        } else {
            // Flat roads get STROKE set, then their connection properties are recomputed from the
            // neighbours of pos.
            state = ConnectedRoadBlock.reconnect(state.setValue(ConnectedRoadBlock.STROKE, true), level, pos);
        }
        // If the state, pattern and marking colour already match, CONSUME is returned without
        // spending paint or recording undo.
        if (state.equals(old) && level.getBlockEntity(pos) instanceof ColoredBlockEntity same
                && same.getCustomRoadPattern().equals(loadedPattern)
                && same.getMarkingColor() == BrushItem.getColor(stack)) {
            return InteractionResult.CONSUME;
        }
        // begin runs before setBlockAndUpdate, and finish runs only after the block entity and
        // paint edits, so the transaction brackets every change at this position.
        RoadPaintUndo.Transaction undo = RoadPaintUndo.begin(level, player, stack, List.of(pos));
        level.setBlockAndUpdate(pos, state);
        // Colours go onto whatever block entity exists after replacement: the base keeps the old
        // colour and the marking takes the brush colour.
        if (level.getBlockEntity(pos) instanceof ColoredBlockEntity colored) {
            colored.setRoadColors(oldBase, BrushItem.getColor(stack));
            colored.setCustomRoadPattern(loadedPattern);
        }
        if (!player.isCreative()) {
            // Example: a brush holding 5 paint stores 4 after one successful use.
            int nextPaint = BrushItem.getPaint(stack) - 1;
            ItemData.edit(stack, data -> data.putInt("paint", nextPaint));
        }
        RoadPaintUndo.finish(undo);
        player.getInventory().setChanged();
        level.playSound(null, pos, SoundEvents.SLIME_BLOCK_PLACE, SoundSource.BLOCKS, 0.8F, 2.0F);
        return InteractionResult.CONSUME;
    }
}

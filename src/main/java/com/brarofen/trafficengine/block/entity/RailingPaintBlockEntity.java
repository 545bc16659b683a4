/*
 * Keeps a railing's paint colour in step with the block state's GRAY property, which setColor sets
 * to true exactly when the colour is NONE. setColor acts only on the server; it rewrites the state
 * when GRAY disagrees, then calls notifyUpdate. Loading maps out-of-range indices to NONE. On the
 * client, loading corrects GRAY when the tag carries a colour and forces a redraw when the colour
 * changed. Attaching a level, or loading on the server, schedules a block tick whenever a real
 * colour sits on a GRAY state.
 */
package com.brarofen.trafficengine.block.entity;

import com.brarofen.trafficengine.block.PedestrianRailingBlock;
import com.brarofen.trafficengine.block.data.IColorBlockEntity;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class RailingPaintBlockEntity extends SyncedBlockEntity implements IColorBlockEntity {
    private volatile PaintColor color = PaintColor.NONE;

    public RailingPaintBlockEntity(BlockPos position, BlockState state) {
        super(ModBlockEntities.RAILING_PAINT_BLOCK_ENTITY.get(), position, state);
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        // Runs again once a level is known, since schedulePaintVariant needs a server level to
        // act.
        schedulePaintVariant();
    }

    private void schedulePaintVariant() {
        // Fires only for a mismatch: a real colour while the state still says GRAY. The block gets
        // a tick one game tick later to react to it.
        if (level != null && !level.isClientSide && color != PaintColor.NONE
                && getBlockState().getValue(PedestrianRailingBlock.GRAY)) {
            level.scheduleTick(worldPosition, getBlockState().getBlock(), 1);
        }
    }

    public static int tint(boolean gray, PaintColor color) {
        // A gray railing uses -1, which is all bits set and so opaque white in ARGB. An unpainted,
        // non-gray one uses the fixed constant, and a painted one uses its texture colour.
        return gray ? -1 : color == PaintColor.NONE ? -8816263 : color.getTextureARGB();
    }

    @Override
    public PaintColor getColor() {
        return color;
    }

    @Override
    public void setColor(PaintColor value) {
        // Client calls and null values are ignored; the server change reaches clients through the
        // state update and notifyUpdate.
        if (level == null || level.isClientSide || value == null) return;
        BlockState state = getBlockState();
        boolean gray = value == PaintColor.NONE;
        // This is a no-op only when both the colour and GRAY already match. For example, colour
        // RED with GRAY still true goes on and clears GRAY.
        if (color == value && state.getValue(PedestrianRailingBlock.GRAY) == gray) return;
        color = value;
        if (state.getValue(PedestrianRailingBlock.GRAY) != gray) {
            level.setBlockAndUpdate(worldPosition, state.setValue(PedestrianRailingBlock.GRAY, gray));
        }
        notifyUpdate();
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        PaintColor before = color;
        super.loadAdditional(tag, provider);
        // A missing key becomes -1. Indices from -1 to 15 go to getByIndex, and anything else,
        // such as 16, becomes NONE.
        int index = tag.contains("color") ? tag.getInt("color") : -1;
        color = index < -1 || index > 15 ? PaintColor.NONE : PaintColor.getByIndex(index);
        schedulePaintVariant();
        if (level != null && level.isClientSide) {
            BlockState state = getBlockState();
            // Only a tag that carries a colour may correct GRAY on the client.
            if (tag.contains("color") && state.getValue(PedestrianRailingBlock.GRAY) != (color == PaintColor.NONE)) {
                level.setBlock(worldPosition,
                        state.setValue(PedestrianRailingBlock.GRAY, color == PaintColor.NONE), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
            // A changed colour triggers a redraw, and setBlocksDirty marks the area for re-meshing
            // so the new tint shows.
            if (before != color) {
                level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
                level.setBlocksDirty(worldPosition, state, state);
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        tag.putInt("color", color.getIndex());
    }
}

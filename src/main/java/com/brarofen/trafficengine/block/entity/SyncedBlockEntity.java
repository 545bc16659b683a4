/*
 * Block entity base that syncs its full saved data to clients: both the update tag and the data
 * packet carry the saveWithoutMetadata output. Subclasses call notifyUpdate after changing state.
 */
package com.brarofen.trafficengine.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.core.HolderLookup;

public abstract class SyncedBlockEntity
        extends BlockEntity {

    protected SyncedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        return this.saveWithoutMetadata(provider);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Marks the entity dirty for saving. Only on a server does it also flag the block as changed
     * so the chunk sends an update to watching clients; on a client it just marks dirty.
     */
    public void notifyUpdate() {
        this.setChanged();
        if (this.level instanceof ServerLevel server) {
            server.getChunkSource().blockChanged(this.worldPosition);
        }
    }
}

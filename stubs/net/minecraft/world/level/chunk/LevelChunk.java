// Stand-in for the host (Minecraft 1.21.1): a loaded chunk of a level; setting a state runs onRemove/onPlace and keeps the block entity in step.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    @Override
    public int getHeight() { return level.getHeight(); }

    @Override
    public int getMinBuildHeight() { return level.getMinBuildHeight(); }

    /**
     * Unlike Minecraft's, this keeps no heightmaps, sections or lighting in step, and a kept block
     * entity gets the new state without its ticker being refreshed.
     */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = getBlockState(pos);
        if (old == state) return null;
        BlockPos key = pos.immutable();
        if (state.isAir()) states.remove(key);
        else states.put(key, state);
        Block block = state.getBlock();
        boolean blockChanged = !old.is(block);
        if (!level.isClientSide) {
            old.onRemove(level, key, state, isMoving);
        } else if (blockChanged && old.hasBlockEntity()) {
            removeBlockEntity(key);
        }
        if (!getBlockState(key).is(block)) return null;
        if (!level.isClientSide) state.onPlace(level, key, old, isMoving);
        if (state.hasBlockEntity()) {
            BlockEntity entity = getBlockEntity(key, false);
            if (entity == null) {
                entity = ((EntityBlock) block).newBlockEntity(key, state);
                if (entity != null) addAndRegisterBlockEntity(entity);
            } else {
                entity.setBlockState(state);
            }
        }
        setUnsaved(true);
        return old;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return getBlockEntity(pos, true);
    }

    private BlockEntity getBlockEntity(BlockPos pos, boolean create) {
        BlockEntity entity = blockEntities.get(pos);
        if (entity != null && entity.isRemoved()) {
            blockEntities.remove(pos);
            entity = null;
        }
        if (entity == null && create) {
            BlockState state = getBlockState(pos);
            if (state.hasBlockEntity()) {
                entity = ((EntityBlock) state.getBlock()).newBlockEntity(pos.immutable(), state);
                if (entity != null) addAndRegisterBlockEntity(entity);
            }
        }
        return entity;
    }

    /**
     * Only stores the entity here; Minecraft also registers its ticker and game-event listener
     * when the chunk is in a level.
     */
    public void addAndRegisterBlockEntity(BlockEntity entity) {
        setBlockEntity(entity);
    }

    public void setBlockEntity(BlockEntity entity) {
        BlockPos pos = entity.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) return;
        entity.setLevel(level);
        entity.clearRemoved();
        BlockEntity old = blockEntities.put(pos.immutable(), entity);
        if (old != null && old != entity) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity entity = blockEntities.remove(pos);
        if (entity != null) entity.setRemoved();
    }
}

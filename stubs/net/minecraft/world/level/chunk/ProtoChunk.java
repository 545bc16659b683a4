// Stand-in for the host (Minecraft 1.21.1): a chunk read from disk before it joins the level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ProtoChunk extends ChunkAccess {
    private final LevelHeightAccessor heightAccessor;

    public ProtoChunk(ChunkPos pos, LevelHeightAccessor heightAccessor) {
        super(pos);
        this.heightAccessor = heightAccessor;
    }

    @Override
    public int getHeight() { return heightAccessor.getHeight(); }

    @Override
    public int getMinBuildHeight() { return heightAccessor.getMinBuildHeight(); }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /**
     * Only the state map changes here; Minecraft's proto chunk may also update heightmaps and
     * lighting.
     */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = getBlockState(pos);
        if (state.isAir()) states.remove(pos); else states.put(pos.immutable(), state);
        return old;
    }
}

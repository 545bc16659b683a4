package com.brarofen.trafficengine.block.data;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Marks pole-like blocks: posts, pole bases, curved poles and the fixtures that carry a pole on.
 */
public interface ITrafficPostLike {
    /** Whether a fixture may attach on this side of the block. */
    boolean canAttach(BlockState state, BlockPos pos, Direction towardsAttachment);

    /** Whether a pole continues through this side. Blocks that only carry fixtures never do. */
    default boolean canConnect(BlockState state, Direction direction) {
        return false;
    }
}

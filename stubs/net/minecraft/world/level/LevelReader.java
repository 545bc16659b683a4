// Stand-in for the host (Minecraft 1.21.1): a readable level (blocks, signals, chunks, registries).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelReader extends BlockAndTintGetter, SignalGetter {
    boolean isClientSide();

    RegistryAccess registryAccess();

    default boolean hasChunkAt(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    default boolean isUnobstructed(BlockState state, BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        return true;
    }
}

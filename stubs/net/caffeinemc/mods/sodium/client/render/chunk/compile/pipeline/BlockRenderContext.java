// Stand-in for Sodium (optional mod, older versions): the block being meshed.
package net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline;

import net.minecraft.core.BlockPos;

public class BlockRenderContext {
    private final BlockPos pos;

    public BlockRenderContext(BlockPos pos) { this.pos = pos; }

    public BlockPos pos() { return pos; }
}

// Stand-in for Embeddium (optional mod): the block being meshed.
package org.embeddedt.embeddium.api.render.chunk;

import net.minecraft.core.BlockPos;

public class BlockRenderContext {
    private final BlockPos pos;

    public BlockRenderContext(BlockPos pos) { this.pos = pos; }

    public BlockPos pos() { return pos; }
}

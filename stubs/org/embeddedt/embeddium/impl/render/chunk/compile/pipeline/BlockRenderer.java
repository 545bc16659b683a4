// Stand-in for Embeddium (optional mod): the quad writer EmbeddiumColoredLightMixin targets.
package org.embeddedt.embeddium.impl.render.chunk.compile.pipeline;

import net.minecraft.world.phys.Vec3;
import org.embeddedt.embeddium.api.render.chunk.BlockRenderContext;
import org.embeddedt.embeddium.impl.model.light.data.QuadLightData;

public class BlockRenderer {
    private void writeGeometry(BlockRenderContext ctx, Object buffers, Vec3 origin, Object material, Object quad,
                               int[] colors, QuadLightData light) {}
}

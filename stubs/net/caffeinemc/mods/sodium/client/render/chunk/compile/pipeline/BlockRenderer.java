// Stand-in for Sodium (optional mod, older versions): the quad writer LegacySodiumColoredLightMixin targets.
package net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline;

import net.caffeinemc.mods.sodium.client.model.light.data.QuadLightData;
import net.minecraft.world.phys.Vec3;

public class BlockRenderer {
    private void writeGeometry(BlockRenderContext ctx, Object buffers, Vec3 origin, Object material, Object quad,
                               int[] colors, QuadLightData light) {}
}

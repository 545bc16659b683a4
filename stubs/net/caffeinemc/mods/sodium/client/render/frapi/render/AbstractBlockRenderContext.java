// Stand-in for Sodium (optional mod): the block render context SodiumColoredLightMixin targets.
package net.caffeinemc.mods.sodium.client.render.frapi.render;

import net.minecraft.core.BlockPos;

public abstract class AbstractBlockRenderContext {
    protected BlockPos pos;

    protected void shadeQuad(Object quad, Object lighter, boolean emissive, Object shadeMode) {}
}

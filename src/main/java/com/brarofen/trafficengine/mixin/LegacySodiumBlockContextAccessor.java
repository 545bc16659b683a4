/*
 * Exposes the legacy Sodium block render context's position by invoking its pos() method; the
 * legacy coloured-light mixin uses it to locate the block.
 */
package com.brarofen.trafficengine.mixin;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Invoker;

@Pseudo
@Mixin(targets = "net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderContext",
        remap = false)
public interface LegacySodiumBlockContextAccessor {
    /** {@code BlockRenderContext#pos} */
    @Invoker(value = "pos", remap = false)
    BlockPos trafficengine$position();
}

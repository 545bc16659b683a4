/*
 * Exposes the block position of Embeddium's block render context through a generated invoker.
 * @Pseudo lets the target class be absent, and remap=false keeps the names as written.
 */
package com.brarofen.trafficengine.mixin;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Invoker;

@Pseudo
@Mixin(targets = "org.embeddedt.embeddium.api.render.chunk.BlockRenderContext", remap = false)
public interface EmbeddiumBlockContextAccessor {
    @Invoker(value = "pos", remap = false)
    BlockPos trafficengine$position();
}

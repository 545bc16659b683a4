/*
 * Applies coloured light to quads shaded by Sodium's FRAPI block render context. After shadeQuad
 * finishes, the block position, the light face and the quad's four lightmap values go to
 * ClientColoredLighting. A non-null tint is then blended into each corner's ARGB colour through
 * the Fabric mutable quad view.
 */
package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.client.lighting.ClientColoredLighting;
import com.brarofen.trafficengine.client.lighting.RgbLightMath;

import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;
import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tints each corner of a shaded quad by the nearby RGB light and raises its block light to at
 * least the tint's brightness.
 */
@Pseudo
@Mixin(targets = "net.caffeinemc.mods.sodium.client.render.frapi.render.AbstractBlockRenderContext",
        remap = false, priority = 900)
public abstract class SodiumColoredLightMixin {

    /**
     * The context's current block position, read for the tint lookup.
     */
    @Shadow(remap = false) protected BlockPos pos;

    /**
     * Injecting at TAIL applies the tint after shadeQuad has set the shaded colours and light, so
     * those values are not written over afterwards.
     */
    @Inject(method = "shadeQuad", at = @At("TAIL"), require = 0)
    private void trafficengine$rgb(@Coerce Object quadView, @Coerce Object lighter, boolean emissive,
                                   @Coerce Object shadeMode, CallbackInfo ci) {
        // Skips emissive quads, views that are not MutableQuadViews and quads with no light face,
        // since the lookup needs a face.
        if (emissive || !(quadView instanceof MutableQuadView mutable) || mutable.lightFace() == null) return;
        ClientColoredLighting.Tint tint = ClientColoredLighting.tint(pos, mutable.lightFace(),
                mutable.lightmap(0), mutable.lightmap(1), mutable.lightmap(2), mutable.lightmap(3));
        if (tint == null) return;
        // Brightness 9 gives 0x90; a corner at 0x30 in bits 4-7 is raised to 0x90 with its other
        // bits kept, while 0xB0 stays.
        int floor = tint.brightness() << 4;
        for (int i = 0; i < 4; i++) {
            mutable.color(i, RgbLightMath.tintArgb(mutable.color(i),
                    tint.red(), tint.green(), tint.blue()));
            int packed = mutable.lightmap(i);
            if ((packed & 0xF0) < floor) mutable.lightmap(i, (packed & ~0xF0) | floor);
        }
    }
}

/*
 * Hooks the Embeddium block renderer so that, before a quad's geometry is written, each corner's
 * colour is tinted by nearby RGB light and its block light is raised to the tint's brightness. The
 * quad's block position comes from the block context accessor and its per-corner lightmap from the
 * light data accessor. ClientColoredLighting turns these into a tint, and RgbLightMath blends it
 * into each ABGR colour. Being pseudo with require = 0, the hook only takes effect when that
 * renderer class is present.
 */
package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.client.lighting.ClientColoredLighting;
import com.brarofen.trafficengine.client.lighting.RgbLightMath;
import com.brarofen.trafficengine.client.model.EmissiveQuad;

import java.util.Arrays;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Pseudo
@Mixin(targets = "org.embeddedt.embeddium.impl.render.chunk.compile.pipeline.BlockRenderer",
        remap = false)
public abstract class EmbeddiumColoredLightMixin {

    /**
     * Scratch colours for quads that arrive with no colour array; ThreadLocal gives each thread
     * its own array, reused on every such call.
     */
    @Unique
    private static final ThreadLocal<int[]> trafficengine$plainColors = ThreadLocal.withInitial(() -> new int[4]);

    @ModifyVariable(method = "writeGeometry", at = @At("HEAD"), argsOnly = true,
            ordinal = 0, require = 0)
    private int[] trafficengine$coloredSurface(int[] colors, @Coerce Object ctx, @Coerce Object buffers,
            Vec3 origin, @Coerce Object slice, @Coerce Object quad, int[] overlays,
            @Coerce Object lightData) {
        // Emissive quads keep their own look, and only a BakedQuad supplies the face direction the
        // tint lookup needs.
        if (!(quad instanceof BakedQuad bakedQuad) || quad instanceof EmissiveQuad) return colors;
        int[] lightmap = ((EmbeddiumLightDataAccessor) lightData).trafficengine$lightmap();
        ClientColoredLighting.Tint tint = ClientColoredLighting.tint(
                ((EmbeddiumBlockContextAccessor) ctx).trafficengine$position(),
                bakedQuad.getDirection(), lightmap);
        // With no tint, the original array, even a null one, is passed on untouched.
        if (tint == null) return colors;
        int[] out = colors;
        // A null colour array is tinted as four opaque white corners.
        if (out == null) {
            out = trafficengine$plainColors.get();
            Arrays.fill(out, 0xFFFFFFFF);
        }
        // Handles exactly four corners, so both arrays must hold at least four entries.
        for (int i = 0; i < 4; i++) {
            out[i] = RgbLightMath.tintAbgr(out[i], tint.red(), tint.green(), tint.blue());
            // Brightness is a light level shifted into bits 4-7 of the packed lightmap, so 10
            // gives 0xA0. Light is only raised, never lowered. lightmap is changed in place.
            int floor = tint.brightness() << 4;
            if ((lightmap[i] & 0xF0) < floor) lightmap[i] = (lightmap[i] & ~0xF0) | floor;
        }
        return out;
    }
}

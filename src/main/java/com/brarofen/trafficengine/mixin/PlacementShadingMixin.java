/*
 * Rewrites the four per-vertex brightness arguments of the vanilla block renderer's putQuadData
 * before its body runs, with one injector per argument ordinal. Each injector passes its value,
 * the level and the quad to a shared helper. The helper leaves ordinary quads untouched. For
 * placement-shaded quads it divides out the level's directional shade and multiplies in the quad's
 * own shade for that vertex.
 */
package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.client.model.PlacementShadeQuad;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.ModelBlockRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/// Rescales each vertex brightness of placement-shaded quads from the level's directional shade to
/// the quad's own per-vertex shade.
@Mixin(ModelBlockRenderer.class)
public class PlacementShadingMixin {

    /**
     * Ordinal 0 picks the first float argument of putQuadData, and the methods below use ordinals
     * 1 to 3 for the next three, so the ordinal and the vertex index passed on always match.
     */
    @ModifyVariable(method = "putQuadData", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float trafficengine$shade0(float brightness, @Local(argsOnly = true) BlockAndTintGetter level,
                                       @Local(argsOnly = true) BakedQuad quad) {
        return trafficengine$matchShade(brightness, level, quad, 0);
    }

    @ModifyVariable(method = "putQuadData", at = @At("HEAD"), argsOnly = true, ordinal = 1)
    private float trafficengine$shade1(float brightness, @Local(argsOnly = true) BlockAndTintGetter level,
                                       @Local(argsOnly = true) BakedQuad quad) {
        return trafficengine$matchShade(brightness, level, quad, 1);
    }

    @ModifyVariable(method = "putQuadData", at = @At("HEAD"), argsOnly = true, ordinal = 2)
    private float trafficengine$shade2(float brightness, @Local(argsOnly = true) BlockAndTintGetter level,
                                       @Local(argsOnly = true) BakedQuad quad) {
        return trafficengine$matchShade(brightness, level, quad, 2);
    }

    @ModifyVariable(method = "putQuadData", at = @At("HEAD"), argsOnly = true, ordinal = 3)
    private float trafficengine$shade3(float brightness, @Local(argsOnly = true) BlockAndTintGetter level,
                                       @Local(argsOnly = true) BakedQuad quad) {
        return trafficengine$matchShade(brightness, level, quad, 3);
    }

    @Unique
    private static float trafficengine$matchShade(float brightness, BlockAndTintGetter level, BakedQuad quad, int vertex) {
        // Quads that are not placement-shaded keep the brightness the renderer computed.
        if (!(quad instanceof PlacementShadeQuad matched)) {
            return brightness;
        }
        float actual = level.getShade(quad.getDirection(), quad.isShade());
        // A zero or negative level shade would make the division below blow up or flip sign, so
        // the brightness is left as it came.
        if (actual <= 0.0F) {
            return brightness;
        }
        // Only the level shade factor is swapped, and anything else in brightness is kept; for
        // example 0.48 from a level shade of 0.6 with a vertex shade of 0.9 gives 0.48 * 0.9 / 0.6
        // = 0.72.
        return brightness * matched.shade(level, vertex) / actual;
    }
}

/*
 * Hooks NeoForge's QuadLighter at two points in its process method, and is marked pseudo so its
 * target need not be present. The first hook replaces the level shade result with a
 * placement-shaded quad's own shade. The second hook wraps the bulk vertex submit and may rewrite
 * its brightness, color and light arguments before passing them on. Both hooks read the lighter's
 * pos and level fields through the shadows below.
 */
package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.client.lighting.ClientColoredLighting;
import com.brarofen.trafficengine.client.model.EmissiveQuad;
import com.brarofen.trafficengine.client.model.PlacementShadeQuad;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.block.model.BakedQuad;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/// Extends NeoForge's QuadLighter lighting lookup with the colored light map.
@Pseudo
@Mixin(targets = "net.neoforged.neoforge.client.model.lighting.QuadLighter", remap = false)
public abstract class PlatformColoredLightMixin {
    @Shadow(remap = false) private BlockPos pos;
    @Shadow(remap = false) private BlockAndTintGetter level;

    /// Uses the quad's placement shade instead of the level's directional shade for matching quads.
    @ModifyExpressionValue(
            method = "process",
            remap = false,
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/BlockAndTintGetter;getShade(FFFZ)F",
                    remap = false
            )
    )
    private float trafficengine$placementShade(float shade, VertexConsumer vc, PoseStack.Pose pose,
                                               BakedQuad quad, int overlay) {
        // This uses the quad-wide shade overload that takes only the level, so the direction
        // floats given to getShade play no part for matching quads.
        return quad instanceof PlacementShadeQuad matched ? matched.shade(level) : shade;
    }

    @WrapOperation(
            method = "process",
            remap = false,
            at = @At(
                    value = "INVOKE",
                    remap = true,
                    target = "Lcom/mojang/blaze3d/vertex/VertexConsumer;putBulkData(Lcom/mojang/blaze3d/vertex/PoseStack$Pose;Lnet/minecraft/client/renderer/block/model/BakedQuad;[FFFFF[IIZ)V"
            )
    )
    private void trafficengine$coloredSurface(VertexConsumer vc, PoseStack.Pose pose, BakedQuad quad, float[] brightness,
                                              float red, float green, float blue, float alpha, int[] light, int overlay,
                                              boolean useColor, Operation<Void> original) {
        // Emissive quads swap the lighter's computed brightness and light arrays for fixed ones,
        // dropping whatever shading and sampled light the lighter produced.
        if (quad instanceof EmissiveQuad) {
            brightness = EmissiveQuad.BRIGHTNESS;
            light = EmissiveQuad.LIGHT;
        }
        // The result is not assigned, so any per-vertex shade change reaches the submit only
        // through the brightness array passed in.
        if (quad instanceof PlacementShadeQuad matched) {
            matched.applyVertexShade(level, brightness);
        }
        // Emissive quads skip the colored light lookup entirely; for other quads a null tint
        // leaves color and light as the lighter computed them.
        ClientColoredLighting.Tint tint = quad instanceof EmissiveQuad
                ? null : ClientColoredLighting.tint(pos, quad.getDirection(), light);
        // Each channel is scaled by the tint, so red 1.0 with a tint red of 0.5 becomes 0.5, and
        // promoteLight folds the tint's brightness into the packed light values.
        if (tint != null) {
            red *= tint.red();
            green *= tint.green();
            blue *= tint.blue();
            light = ClientColoredLighting.promoteLight(light, tint.brightness());
        }
        // The wrapped submit runs in every case, with whatever arguments were replaced above.
        original.call(vc, pose, quad, brightness, red, green, blue, alpha, light, overlay, useColor);
    }
}

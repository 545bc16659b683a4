/*
 * Tints block faces with coloured light while the vanilla model renderer writes quad vertices. The
 * putBulkData call inside putQuadData is wrapped. ClientColoredLighting is asked for a tint from
 * the block position, the face direction and the light values. Any tint scales the colour
 * multipliers and swaps in a promoted light array before the original call runs.
 */
package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.client.lighting.ClientColoredLighting;
import com.brarofen.trafficengine.client.model.EmissiveQuad;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.BlockPos;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.ModelBlockRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(ModelBlockRenderer.class)
public class ColoredLightModelMixin {
    @WrapOperation(
            method = "putQuadData",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/vertex/VertexConsumer;putBulkData(Lcom/mojang/blaze3d/vertex/PoseStack$Pose;Lnet/minecraft/client/renderer/block/model/BakedQuad;[FFFFF[IIZ)V"
            )
    )
    private void trafficengine$coloredSurface(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            BakedQuad quad,
            float[] ao,
            float r,
            float g,
            float b,
            float alpha,
            int[] light,
            int overlay,
            boolean useColor,
            Operation<Void> original,
            @Local(argsOnly = true) BlockPos pos
    ) {
        // Emissive quads keep their own colour
        ClientColoredLighting.Tint tint =
                quad instanceof EmissiveQuad
                        ? null
                        : ClientColoredLighting.tint(pos, quad.getDirection(), light);
        // A null tint, either because the quad is emissive or because the lookup found none,
        // passes every value through unchanged.
        if (tint != null) {
            r *= tint.red();
            g *= tint.green();
            b *= tint.blue();
            // promoteLight receives the original light array and the tint brightness, and its
            // result replaces the array that is passed on.
            light = ClientColoredLighting.promoteLight(light, tint.brightness());
        }
        // The original call runs exactly once on every path, so vertices are written whether or
        // not a tint applied.
        original.call(consumer, pose, quad, ao, r, g, b, alpha, light, overlay, useColor);
    }
}

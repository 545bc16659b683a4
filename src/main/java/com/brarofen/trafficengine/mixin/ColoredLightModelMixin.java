package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.client.lighting.ClientColoredLighting;
import com.brarofen.trafficengine.client.model.EmissiveQuad;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_2338;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_777;
import net.minecraft.class_778;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Tints vanilla block-model quads by nearby coloured light before they are written out.
 */
@Mixin(class_778.class)
public class ColoredLightModelMixin {
    @WrapOperation(
            method = "putQuadData",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/vertex/VertexConsumer;putBulkData(Lcom/mojang/blaze3d/vertex/PoseStack$Pose;Lnet/minecraft/client/renderer/block/model/BakedQuad;[FFFFF[IIZ)V"
            )
    )
    private void trafficengine$coloredSurface(
            class_4588 consumer,
            class_4587.class_4665 pose,
            class_777 quad,
            float[] ao,
            float r,
            float g,
            float b,
            float alpha,
            int[] light,
            int overlay,
            boolean useColor,
            Operation<Void> original,
            @Local(argsOnly = true) class_2338 pos
    ) {
        // Emissive quads keep their own colour
        ClientColoredLighting.Tint tint =
                quad instanceof EmissiveQuad
                        ? null
                        : ClientColoredLighting.tint(pos, quad.method_3358(), light);
        // A null tint leaves colour and light as passed in.
        if (tint != null) {
            r *= tint.red();
            g *= tint.green();
            b *= tint.blue();
            // Colour is multiplied by the tint; the light array is replaced by a promoted one.
            light = ClientColoredLighting.promoteLight(light, tint.brightness());
        }
        // The original write always runs exactly once, with adjusted or unchanged arguments.
        original.call(consumer, pose, quad, ao, r, g, b, alpha, light, overlay, useColor);
    }
}

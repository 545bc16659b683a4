/*
 * Wraps the vertex upload in ItemRenderer.renderQuadList so that quads which are EmissiveQuad
 * instances are drawn full-bright, while every other quad goes through unchanged. Loaders expose
 * two putBulkData signatures, so there is one wrapper for each. Both wrappers share one injection
 * group, so exactly one of them must apply and the other may find no target. The Fabric-side
 * wrapper replaces the call outright for emissive quads. The Forge-side wrapper only swaps the
 * light argument.
 */
package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.client.model.EmissiveQuad;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.entity.ItemRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;

/**
 * Routes emissive item quads to fullbright vertices.
 * Fabric version: vanilla VertexConsumer.putBulkData with red, green, blue and alpha
 * Forge version: Forge's extended signature, which adds a readColor parameter
 */
@Mixin(ItemRenderer.class)
public abstract class EmissiveItemRenderMixin {
    /**
     * Matches the eight-argument putBulkData call. require = 0 lets this wrapper apply nowhere
     * when that signature is absent, while the group's min and max of one still demand that
     * exactly one of the two wrappers lands.
     */
    @WrapOperation(
            method = "renderQuadList",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/vertex/VertexConsumer;putBulkData(Lcom/mojang/blaze3d/vertex/PoseStack$Pose;Lnet/minecraft/client/renderer/block/model/BakedQuad;FFFFII)V"
            ),
            require = 0
    )
    @Group(name = "trafficengine$itemEmission", min = 1, max = 1)
    private static void trafficengine$emissiveQuad(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            BakedQuad quad,
            float red,
            float green,
            float blue,
            float alpha,
            int light,
            int overlay,
            Operation<Void> original
    ) {
        if (quad instanceof EmissiveQuad) {
            // Emissive quads go through a different putBulkData overload. It takes the
            // EmissiveQuad brightness and light constants and a trailing false flag in place of
            // the caller's light value.
            consumer.putBulkData(
                    pose,
                    quad,
                    EmissiveQuad.BRIGHTNESS,
                    red,
                    green,
                    blue,
                    alpha,
                    EmissiveQuad.LIGHT,
                    overlay,
                    false
            );
            // Returning here skips original, so the wrapped call is never made for this quad and
            // it is not drawn twice.
            return;
        }
        original.call(consumer, pose, quad, red, green, blue, alpha, light, overlay);
    }

    /**
     * remap = false makes Mixin look up this descriptor, with its trailing boolean, exactly as
     * written.
     */
    @WrapOperation(
            method = "renderQuadList",
            at = @At(
                    value = "INVOKE",
                    remap = false,
                    target = "Lcom/mojang/blaze3d/vertex/VertexConsumer;putBulkData(Lcom/mojang/blaze3d/vertex/PoseStack$Pose;Lnet/minecraft/client/renderer/block/model/BakedQuad;FFFFIIZ)V"
            ),
            require = 0
    )
    @Group(name = "trafficengine$itemEmission", min = 1, max = 1)
    private static void trafficengine$forgeEmissiveQuad(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            BakedQuad quad,
            float red,
            float green,
            float blue,
            float alpha,
            int light,
            int overlay,
            boolean readColor,
            Operation<Void> original
    ) {
        // The original call still runs for every quad. For emissive quads only the light argument
        // changes, to LightTexture.FULL_BRIGHT, while colour, overlay and readColor pass through.
        original.call(
                consumer,
                pose,
                quad,
                red,
                green,
                blue,
                alpha,
                quad instanceof EmissiveQuad ? LightTexture.FULL_BRIGHT : light,
                overlay,
                readColor
        );
    }
}

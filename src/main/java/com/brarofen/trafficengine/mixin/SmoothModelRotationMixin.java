/*
 * Runs at the start of the block element deserializer's getAngle. When SmoothModelAngles accepts
 * the rotation object, it returns that angle and cancels the method, so the vanilla angle check
 * never runs. Any other rotation falls through to the vanilla parsing unchanged.
 */
package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.client.model.SmoothModelAngles;
import com.google.gson.JsonObject;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Lets Minecraft's block-model rotation parser accept the angles handled by SmoothModelAngles.
@Mixin(targets = "net.minecraft.client.renderer.block.model.BlockElement$Deserializer")
public abstract class SmoothModelRotationMixin {
    @Inject(method = "getAngle", at = @At("HEAD"), cancellable = true)
    private void trafficengine$curveAngle(JsonObject rotation, CallbackInfoReturnable<Float> callback) {
        if (SmoothModelAngles.supported(rotation)) {
            callback.setReturnValue(SmoothModelAngles.angle(rotation));
        }
    }
}

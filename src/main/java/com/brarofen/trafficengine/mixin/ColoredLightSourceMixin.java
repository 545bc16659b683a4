package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.client.lighting.ClientColoredLighting;

import net.minecraft.class_1937;
import net.minecraft.class_2586;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Every block entity is passed to the coloured lighting, not only light sources.
 */
@Mixin(class_2586.class)
public class ColoredLightSourceMixin {
    @Inject(method = "setLevel", at = @At("TAIL"))
    private void trafficengine$registerLight(
            class_1937 level,
            CallbackInfo ci
    ) {
        ClientColoredLighting.register((class_2586) (Object) this);
    }

    /**
     * Loading saved data can follow setLevel, so the same block entity may be registered more than
     * once.
     */
    @Inject(method = "loadAdditional", at = @At("TAIL"))
    private void trafficengine$restoreLight(
            CallbackInfo ci
    ) {
        ClientColoredLighting.register((class_2586) (Object) this);
    }
}

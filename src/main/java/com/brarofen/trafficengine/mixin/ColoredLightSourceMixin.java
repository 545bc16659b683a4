/*
 * Registers every block entity with ClientColoredLighting twice: after setLevel attaches it to a
 * level, and again after loadAdditional reads its saved data. Which block entities actually matter
 * is left to register.
 */
package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.client.lighting.ClientColoredLighting;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockEntity.class)
public class ColoredLightSourceMixin {
    @Inject(method = "setLevel", at = @At("TAIL"))
    private void trafficengine$registerLight(
            Level level,
            CallbackInfo ci
    ) {
        ClientColoredLighting.register((BlockEntity) (Object) this);
    }

    /**
     * Running again after loading means data read after the level was set is seen by register too,
     * so one block entity can be registered more than once.
     */
    @Inject(method = "loadAdditional", at = @At("TAIL"))
    private void trafficengine$restoreLight(
            CallbackInfo ci
    ) {
        ClientColoredLighting.register((BlockEntity) (Object) this);
    }
}

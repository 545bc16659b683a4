/*
 * Reads the legacy Sodium quad light data's lm array; the coloured-light mixin passes it to the
 * tint lookup and then raises it in place.
 */
package com.brarofen.trafficengine.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(targets = "net.caffeinemc.mods.sodium.client.model.light.data.QuadLightData",
        remap = false)
public interface LegacySodiumLightDataAccessor {
    /**
     * {@code QuadLightData.lm} - the per-corner lightmap array.
     */
    @Accessor(value = "lm", remap = false)
    int[] trafficengine$lightmap();
}

/*
 * Gives read access to the lm int array of Embeddium's quad light data. @Pseudo lets the target
 * class be absent, and remap=false keeps the field name as written.
 */
package com.brarofen.trafficengine.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(
        targets = "org.embeddedt.embeddium.impl.model.light.data.QuadLightData",
        remap = false
)
public interface EmbeddiumLightDataAccessor {
    @Accessor(value = "lm", remap = false)
    int[] trafficengine$lightmap();
}

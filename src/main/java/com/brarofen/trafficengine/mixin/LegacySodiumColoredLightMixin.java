/*
 * Tints the colours and raises the block light of each quad corner before the legacy Sodium block
 * renderer writes its geometry. It follows the same steps as the Embeddium version but reads
 * position and lightmap through the legacy Sodium accessors.
 */
package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.client.lighting.ClientColoredLighting;
import com.brarofen.trafficengine.client.lighting.RgbLightMath;
import com.brarofen.trafficengine.client.model.EmissiveQuad;

import java.util.Arrays;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Mirror of {@link EmbeddiumColoredLightMixin} for the legacy Sodium renderer.
 */
@Pseudo
@Mixin(targets = "net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderer",
        remap = false)
public abstract class LegacySodiumColoredLightMixin {

    /**
     * Per-thread scratch array for quads given no colour array; it is reused across calls on the
     * same thread.
     */
    @Unique
    private static final ThreadLocal<int[]> trafficengine$plainColors = ThreadLocal.withInitial(() -> new int[4]);

    /**
     * Rewrites the colour argument at method head; require = 0 lets loading go on if writeGeometry
     * does not match.
     */
    @ModifyVariable(method = "writeGeometry", at = @At("HEAD"), argsOnly = true,
            ordinal = 0, require = 0)
    private int[] trafficengine$coloredSurface(int[] colors, @Coerce Object ctx, @Coerce Object buffers,
            Vec3 origin, @Coerce Object material, @Coerce Object quad, int[] overlays,
            @Coerce Object lightData) {
        // Only non-emissive BakedQuads are tinted, as the face direction comes from BakedQuad.
        if (!(quad instanceof BakedQuad bakedQuad) || quad instanceof EmissiveQuad) return colors;
        int[] lightmap = ((LegacySodiumLightDataAccessor) lightData).trafficengine$lightmap();
        ClientColoredLighting.Tint tint = ClientColoredLighting.tint(
                ((LegacySodiumBlockContextAccessor) ctx).trafficengine$position(),
                bakedQuad.getDirection(), lightmap);
        // No tint means the original colours, even null, are returned as is.
        if (tint == null) return colors;
        int[] out = colors;
        // Null colours are treated as four opaque white corners.
        if (out == null) {
            out = trafficengine$plainColors.get();
            Arrays.fill(out, 0xFFFFFFFF);
        }
        for (int i = 0; i < 4; i++) {
            out[i] = RgbLightMath.tintAbgr(out[i], tint.red(), tint.green(), tint.blue());
            // Brightness 12 gives 0xC0. A corner at 0x50 in bits 4-7 becomes 0xC0 with its other
            // bits kept, and one at 0xE0 stays. Writes go straight into the light data's lm array.
            int floor = tint.brightness() << 4;
            if ((lightmap[i] & 0xF0) < floor) lightmap[i] = (lightmap[i] & ~0xF0) | floor;
        }
        return out;
    }
}

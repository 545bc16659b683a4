/*
 * Picks particle states and textures for pedestrian railings: supports matches the straight, gate
 * and sloped railing classes. straightParticleState gives a standard state the sloped state's SINK
 * and GRAY values. texture uses the sign texture for gray railings and the railing paint texture
 * otherwise.
 */
package com.brarofen.trafficengine.client;

import com.brarofen.trafficengine.block.PedestrianRailingBlock;
import com.brarofen.trafficengine.block.PedestrianRailingGateBlock;
import com.brarofen.trafficengine.block.SlopedPedestrianRailingBlock;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/** Particle textures and states for pedestrian railings. */
public final class PedestrianRailingParticles {
    private static final ResourceLocation GRAY = ResourceLocation.fromNamespaceAndPath(
            "trafficengine", "block/sign");
    private static final ResourceLocation PAINT = ResourceLocation.fromNamespaceAndPath(
            "trafficengine", "block/railing_paint");

    public static boolean supports(BlockState state) {
        return state.getBlock() instanceof PedestrianRailingBlock
                || state.getBlock() instanceof PedestrianRailingGateBlock
                || state.getBlock() instanceof SlopedPedestrianRailingBlock;
    }

    private PedestrianRailingParticles() {}

    /** Copies the sink and gray values of the sloped state onto the standard state. */
    public static BlockState straightParticleState(BlockState standard, BlockState sloped) {
        // Both states must carry PedestrianRailingBlock's SINK and GRAY properties, or getValue
        // and setValue throw.
        return standard
                .setValue(PedestrianRailingBlock.SINK, sloped.getValue(PedestrianRailingBlock.SINK))
                .setValue(PedestrianRailingBlock.GRAY, sloped.getValue(PedestrianRailingBlock.GRAY));
    }

    public static ResourceLocation texture(BlockState state) {
        // Only the GRAY flag decides the texture; any state passed in must have that property.
        return state.getValue(PedestrianRailingBlock.GRAY) ? GRAY : PAINT;
    }
}

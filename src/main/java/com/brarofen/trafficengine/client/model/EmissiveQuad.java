package com.brarofen.trafficengine.client.model;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.block.model.BakedQuad;

/** A full-bright quad: drawn with these fixed brightness and light values, skipped by lighting and outlines. */
public class EmissiveQuad extends BakedQuad {
    public static final float[] BRIGHTNESS = {1f, 1f, 1f, 1f};
    public static final int[] LIGHT = {LightTexture.FULL_BRIGHT, LightTexture.FULL_BRIGHT, LightTexture.FULL_BRIGHT,
            LightTexture.FULL_BRIGHT};

    public EmissiveQuad(BakedQuad quad) {
        super(quad.getVertices(), quad.getTintIndex(), quad.getDirection(), quad.getSprite(), quad.isShade());
    }
}

/*
 * Collapses the texture coordinates of quads using the railing paint sprite onto the sprite's
 * centre, so all four vertices sample a single point. Quads using any other sprite are left
 * unchanged.
 */
package com.brarofen.trafficengine.client.model;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public final class RailingPaintUV {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "trafficengine", "block/railing_paint");

    private RailingPaintUV(){}

    public static void prepare(BakedQuad quad){
        TextureAtlasSprite sprite = quad.getSprite();
        if(!TEXTURE.equals(sprite.contents().name()))return;
        center(quad.getVertices(), (sprite.getU0() + sprite.getU1()) * .5F,
                (sprite.getV0() + sprite.getV1()) * .5F);
    }

    static void center(int[] vertices, float u, float v){
        // Assumes four vertices of equal stride, with U at offset 4 and V at offset 5. The quad's
        // own array is overwritten in place.
        int stride = vertices.length / 4;
        int packedU = Float.floatToRawIntBits(u);
        int packedV = Float.floatToRawIntBits(v);
        for(int i = 0; i < 4; i++){
            vertices[i * stride + 4] = packedU;
            vertices[i * stride + 5] = packedV;
        }
    }
}

// Stand-in for the host (Minecraft 1.21.1): a sprite's place in its atlas, as UV bounds.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/**
 * A sprite's UV bounds from its pixel position, e.g. x 16 in a 1024 atlas gives u0 0.015625.
 */
public class TextureAtlasSprite {
    private final SpriteContents contents;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    protected TextureAtlasSprite(ResourceLocation atlasLocation, SpriteContents contents, int atlasWidth, int atlasHeight, int x, int y) {
        this.contents = contents;
        this.u0 = (float) x / atlasWidth;
        this.u1 = (float) (x + contents.width()) / atlasWidth;
        this.v0 = (float) y / atlasHeight;
        this.v1 = (float) (y + contents.height()) / atlasHeight;
    }

    public SpriteContents contents() { return contents; }

    public float getU0() { return u0; }

    public float getU1() { return u1; }

    public float getV0() { return v0; }

    public float getV1() { return v1; }

    public float getU(float u) { return u0 + (u1 - u0) * u; }

    public float getV(float v) { return v0 + (v1 - v0) * v; }

    public float uvShrinkRatio() { return 4.0F / Math.max(u1 - u0, v1 - v0) / 1024.0F / 16.0F; }
}

package com.brarofen.trafficengine.client.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * A painted road block drawn as its unpainted base road with the painted model's markings (its
 * tinted quads) on top, so the asphalt keeps the base model's look. A painted base turns the base
 * quads into the blank sprite with tint 0, the base paint colour; full paint shows only that.
 */
public class PreservedAsphaltModel implements BakedModel {
    /** States with equal keys share one wrapper. */
    public record CacheKey(BakedModel painted, BlockState baseState, boolean paintedBase, boolean fullPaint) {}

    private final BakedModel painted;
    private final BakedModel base;
    private final BlockState baseState;
    private final TextureAtlasSprite blank;
    private final boolean paintedBase;
    private final boolean fullPaint;
    /** Base quads to their blank-painted copies, shared by every wrapper of one road type. */
    private final Map<BakedQuad, BakedQuad> quadCache;

    public PreservedAsphaltModel(BakedModel painted, BakedModel base, BlockState baseState, TextureAtlasSprite blank,
                                 boolean paintedBase, boolean fullPaint, Map<BakedQuad, BakedQuad> quadCache) {
        this.painted = painted;
        this.base = base;
        this.baseState = baseState;
        this.blank = blank;
        this.paintedBase = paintedBase;
        this.fullPaint = fullPaint;
        this.quadCache = quadCache;
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType layer) {
        List<BakedQuad> quads = new ArrayList<>();
        for (BakedQuad quad : base.getQuads(baseState, side, random, data, layer))
            quads.add(paintedBase ? quadCache.computeIfAbsent(quad, this::blankPainted) : quad);
        if (!fullPaint) {
            for (BakedQuad quad : painted.getQuads(state, side, random, data, layer)) if (quad.isTinted()) quads.add(quad);
        }
        return quads;
    }

    @Override public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
        return getQuads(state, side, random, ModelData.EMPTY, null);
    }

    /** The same quad on the blank sprite, at the same place within it, tinted with the base paint. */
    private BakedQuad blankPainted(BakedQuad quad) {
        int[] vertices = quad.getVertices().clone();
        int stride = vertices.length / 4;
        TextureAtlasSprite sprite = quad.getSprite();
        for (int i = 0; i < vertices.length; i += stride) {
            float u = (Float.intBitsToFloat(vertices[i + 4]) - sprite.getU0()) / (sprite.getU1() - sprite.getU0());
            float v = (Float.intBitsToFloat(vertices[i + 5]) - sprite.getV0()) / (sprite.getV1() - sprite.getV0());
            vertices[i + 4] = Float.floatToRawIntBits(blank.getU(u));
            vertices[i + 5] = Float.floatToRawIntBits(blank.getV(v));
        }
        return new BakedQuad(vertices, 0, quad.getDirection(), blank, quad.isShade());
    }

    @Override public boolean useAmbientOcclusion() { return base.useAmbientOcclusion(); }
    @Override public boolean isGui3d() { return painted.isGui3d(); }
    @Override public boolean usesBlockLight() { return painted.usesBlockLight(); }
    @Override public boolean isCustomRenderer() { return false; }
    @Override public TextureAtlasSprite getParticleIcon() { return base.getParticleIcon(); }
    @Override public ItemTransforms getTransforms() { return painted.getTransforms(); }
    @Override public ItemOverrides getOverrides() { return painted.getOverrides(); }
}

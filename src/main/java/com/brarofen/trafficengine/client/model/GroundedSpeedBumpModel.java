/*
 * Lowers a wrapped model's quads onto a shorter support below them. getModelData measures the top
 * of the block underneath and stores the gap as DROP. The full getQuads overload then returns
 * copies of the wrapped quads moved down by that gap. Without DROP the wrapped quads come back
 * unchanged.
 */
package com.brarofen.trafficengine.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

/**
 * A speed bump set down on the ground it lies on: over a support lower than a full block (a
 * layered road) its quads drop to the support's top instead of floating at the block's floor.
 */
public class GroundedSpeedBumpModel implements BakedModel {
    private static final ModelProperty<Float> DROP = new ModelProperty<>();
    private final BakedModel original;
    /** The first state using this model; stands in for a missing state (item and particle calls). */
    private final BlockState firstState;

    public GroundedSpeedBumpModel(BakedModel original, BlockState firstState) {
        this.original = original;
        this.firstState = firstState;
    }

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
        ModelData own = original.getModelData(level, pos, state, data);
        BlockState support = level.getBlockState(pos.below());
        // Air counts as a full top, so a bump over air keeps its normal height.
        double top = support.isAir() ? 1 : support.getShape(level, pos.below()).max(Direction.Axis.Y);
        // Only a support with a top inside its own block lowers the bump.
        return top > 0 && top < 1 ? own.derive().with(DROP, (float) (1 - top)).build() : own;
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType layer) {
        // Calls made without a block state use firstState in its place.
        List<BakedQuad> quads = original.getQuads(state == null ? firstState : state, side, random, data, layer);
        Float drop = data.get(DROP);
        if (drop == null) return quads;
        List<BakedQuad> lowered = new ArrayList<>(quads.size());
        for (BakedQuad quad : quads) {
            // The vertex data is cloned so the wrapped model's own quads keep their positions.
            int[] vertices = quad.getVertices().clone();
            // Each of the four vertices takes stride ints. Starting at index 1 and stepping by
            // stride visits each vertex's y coordinate, the second of its position floats.
            int stride = vertices.length / 4;
            for (int i = 1; i < vertices.length; i += stride)
                vertices[i] = Float.floatToRawIntBits(Float.intBitsToFloat(vertices[i]) - drop);
            lowered.add(new BakedQuad(vertices, quad.getTintIndex(), quad.getDirection(), quad.getSprite(), quad.isShade()));
        }
        return lowered;
    }

    /**
     * This overload carries no model data, so its quads are never lowered.
     */
    @Override public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
        return original.getQuads(state == null ? firstState : state, side, random);
    }

    /**
     * The remaining properties come straight from the wrapped model.
     */
    @Override public boolean useAmbientOcclusion() { return original.useAmbientOcclusion(); }
    @Override public boolean isGui3d() { return original.isGui3d(); }
    @Override public boolean usesBlockLight() { return original.usesBlockLight(); }
    @Override public boolean isCustomRenderer() { return original.isCustomRenderer(); }
    @Override public TextureAtlasSprite getParticleIcon() { return original.getParticleIcon(); }
    @Override public ItemTransforms getTransforms() { return original.getTransforms(); }
    @Override public ItemOverrides getOverrides() { return original.getOverrides(); }
}

/*
 * Wraps a road sign's baked model so that its quads depend on where the block sits. getModelData
 * samples the neighbour connections and the surface light at the block's position and stores both
 * in the ModelData. getQuads reads them back and builds the joined, lit quads from them. When no
 * light value is present, it falls back to the wrapped model's own quads.
 */
package com.brarofen.trafficengine.client.model.neoforge;

import com.brarofen.trafficengine.client.model.RoadSignJoinedBakedModel;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

public final class RoadSignModelsImpl {
    public static BakedModel wrap(BakedModel original, BlockState state) {
        return new JoinedModel(original, state);
    }

    private static final class JoinedModel extends RoadSignJoinedBakedModel {
        /**
         * These keys are private, so only this model writes or reads these two entries, and
         * getQuads relies on getModelData having filled them for the same position.
         */
        private static final ModelProperty<Integer> JOINS = new ModelProperty<>();
        private static final ModelProperty<Integer> LIGHT = new ModelProperty<>();

        JoinedModel(BakedModel original, BlockState state) {
            super(original, state);
        }

        @Override
        public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
            return original.getModelData(level, pos, state, data).derive()
                    .with(JOINS, connections(level, pos)).with(LIGHT, surfaceLight(level, pos, state)).build();
        }

        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data,
                RenderType layer) {
            Integer joins = data.get(JOINS), light = data.get(LIGHT);
            // A missing LIGHT entry means the data did not come from getModelData, so the wrapped
            // model is used unchanged; a missing join count alone is read as 0.
            return light == null ? original.getQuads(state, side, random, data, layer)
                    : lit(side, joins == null ? 0 : joins, light);
        }

        @Override
        public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
            // Render types come from the wrapped model, so the joined quads go into the same chunk
            // layers as the original.
            return original.getRenderTypes(state, random, data);
        }
    }
}

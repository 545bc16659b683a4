/*
 * Wraps a road marking block's baked model so that painted strokes are added to its quads.
 * getModelData computes the stroke mesh as a float array from the world around the block and keeps
 * it in the ModelData. getQuads then hands the wrapped model's quads, the state, the side and that
 * array to decorate. refresh asks a block entity to recompute its model data, which is the route
 * by which a changed stroke reaches the rendered mesh.
 */
package com.brarofen.trafficengine.client.model.neoforge;

import com.brarofen.trafficengine.client.model.RoadStrokeBakedModel;
import com.brarofen.trafficengine.item.RoadMarkingMesh;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

public final class RoadStrokeModelsImpl {
    public static BakedModel wrap(BakedModel original, TextureAtlasSprite white) {
        return new StrokeModel(original, white);
    }

    public static void refresh(BlockEntity entity) {
        // The mesh array is only computed in getModelData, so without this request the previously
        // stored array stays in use.
        entity.requestModelDataUpdate();
    }

    private static final class StrokeModel extends RoadStrokeBakedModel {
        private static final ModelProperty<float[]> STROKE = new ModelProperty<>();

        StrokeModel(BakedModel original, TextureAtlasSprite white) {
            super(original, white);
        }

        @Override
        public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
            float[] mesh = RoadMarkingMesh.renderVertices(level, pos, state);
            return original.getModelData(level, pos, state, data).derive().with(STROKE, mesh).build();
        }

        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data,
                RenderType layer) {
            // The STROKE entry is absent when the data was not built by getModelData, and decorate
            // then receives null as the mesh.
            return decorate(original.getQuads(state, side, random, data, layer), state, side, data.get(STROKE));
        }

        @Override
        public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
            // Always cutout, whatever layers the wrapped model uses, so chunk meshing only asks
            // this model for quads in the cutout layer.
            return ChunkRenderTypeSet.of(RenderType.cutout());
        }
    }
}

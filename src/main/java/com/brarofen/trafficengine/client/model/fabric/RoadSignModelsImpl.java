/*
 * Wraps a block's baked model so that Fabric's renderer draws it through emitBlockQuads rather
 * than getQuads. wrap pairs the original model with its block state. On each render the wrapper
 * reads the block's connections from the world and takes the joined quads for each side from the
 * base class. It then re-emits those quads with one shared material that turns ambient occlusion
 * off, and gives quads tinted 110 the sign's surface light.
 */
package com.brarofen.trafficengine.client.model.fabric;

import com.brarofen.trafficengine.client.model.RoadSignJoinedBakedModel;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.renderer.v1.Renderer;
import net.fabricmc.fabric.api.renderer.v1.RendererAccess;
import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.renderer.v1.model.FabricBakedModel;
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.util.RandomSource;
import net.minecraft.client.renderer.block.model.BakedQuad;

public final class RoadSignModelsImpl {
    /**
     * Returns a new wrapper on each call; the original model and the state go to the base class.
     */
    public static BakedModel wrap(BakedModel original, BlockState state) {
        return new JoinedModel(original, state);
    }

    private static final class JoinedModel extends RoadSignJoinedBakedModel implements FabricBakedModel {
        /**
         * Built on the first render and reused by later calls on this model; it stays null while
         * no Fabric renderer is available.
         */
        private RenderMaterial material;

        JoinedModel(BakedModel original, BlockState state) { super(original, state); }

        /**
         * False makes Fabric call emitBlockQuads instead of getQuads.
         */
        @Override public boolean isVanillaAdapter() { return false; }

        @Override
        public void emitBlockQuads(BlockAndTintGetter level, BlockState state,
                                   BlockPos pos, Supplier<RandomSource> random, RenderContext context) {
            int joins = connections(level, pos);
            if (material == null) {
                Renderer renderer = RendererAccess.INSTANCE.getRenderer();
                // With no renderer, no material can be built, so the block emits nothing this time
                // and the lookup runs again on the next call.
                if (renderer == null) return;
                material = renderer.materialFinder().ambientOcclusion(TriState.FALSE).find();
            }
            QuadEmitter emitter = context.getEmitter();
            // Quads with tint index 110 take the sign's surface light.
            int light = surfaceLight(level, pos, state);
            for (Direction side : SIDES) for (BakedQuad quad : joined(side, joins)) {
                // Copies the quad's data into the emitter with the shared material, using side as
                // its cull face.
                emitter.fromVanilla(quad, material, side);
                if (quad.getTintIndex() == 110) {
                    // Writes the same packed light into all four vertices, replacing the light
                    // copied from the quad.
                    for (int i = 0; i < 4; i++) emitter.lightmap(i, light);
                }
                // Outputs the quad and resets the emitter for the next one.
                emitter.emit();
            }
        }
    }
}

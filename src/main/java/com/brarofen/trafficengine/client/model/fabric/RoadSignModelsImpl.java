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
import net.minecraft.class_1087;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_5819;
import net.minecraft.class_777;

/**
 * Fabric side of the joined road sign model, emitting through the renderer API instead of the
 * vanilla quad lists.
 */
public final class RoadSignModelsImpl {
    public static class_1087 wrap(class_1087 original, class_2680 state) {
        return new JoinedModel(original, state);
    }

    private static final class JoinedModel extends RoadSignJoinedBakedModel implements FabricBakedModel {
        /**
         * Created on the first emit and kept for later calls.
         */
        private RenderMaterial material;

        JoinedModel(class_1087 original, class_2680 state) { super(original, state); }

        /**
         * False makes Fabric call emitBlockQuads instead of method_4707.
         */
        @Override public boolean isVanillaAdapter() { return false; }

        @Override
        public void emitBlockQuads(class_1920 level, class_2680 state,
                                   class_2338 pos, Supplier<class_5819> random, RenderContext context) {
            // Computed before the renderer check even though a missing renderer emits nothing.
            int joins = connections(level, pos);
            if (material == null) {
                Renderer renderer = RendererAccess.INSTANCE.getRenderer();
                // Without a renderer nothing is emitted this call, and the lookup is retried on
                // the next one.
                if (renderer == null) return;
                material = renderer.materialFinder().ambientOcclusion(TriState.FALSE).find();
            }
            QuadEmitter emitter = context.getEmitter();
            // Quads with tint index 110 take the sign's surface light.
            int light = surfaceLight(level, pos, state);
            for (class_2350 side : SIDES) for (class_777 quad : joined(side, joins)) {
                emitter.fromVanilla(quad, material, side);
                if (quad.method_3359() == 110) {
                    // Must follow fromVanilla, which loads the vertex data including lightmap.
                    for (int i = 0; i < 4; i++) emitter.lightmap(i, light);
                }
                emitter.emit();
            }
        }
    }
}

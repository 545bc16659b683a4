// Stand-in for the Fabric renderer API: emits quads into the current render context.
package net.fabricmc.fabric.api.renderer.v1.mesh;

import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

public interface QuadEmitter extends MutableQuadView {
    QuadEmitter fromVanilla(BakedQuad quad, RenderMaterial material, Direction cullFace);

    @Override
    QuadEmitter lightmap(int vertexIndex, int lightmap);

    QuadEmitter emit();
}

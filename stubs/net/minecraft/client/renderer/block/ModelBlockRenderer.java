// Stand-in for the host (Minecraft 1.21.1): writes a model's quads to a vertex consumer, through putQuadData as the mixins expect.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Writes a model's quads to a consumer, clamping colour only on tinted quads.
 */
public class ModelBlockRenderer {
    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model,
                            float red, float green, float blue, int packedLight, int packedOverlay) {
        List<BakedQuad> quads = new ArrayList<>();
        for (Direction direction : Direction.values()) quads.addAll(model.getQuads(state, direction, RandomSource.create(42L)));
        quads.addAll(model.getQuads(state, null, RandomSource.create(42L)));
        for (BakedQuad quad : quads) {
            float r = quad.isTinted() ? Math.max(0, Math.min(1, red)) : 1.0F;
            float g = quad.isTinted() ? Math.max(0, Math.min(1, green)) : 1.0F;
            float b = quad.isTinted() ? Math.max(0, Math.min(1, blue)) : 1.0F;
            consumer.putBulkData(pose, quad, r, g, b, 1.0F, packedLight, packedOverlay);
        }
    }

    private void putQuadData(BlockAndTintGetter level, BlockState state, BlockPos pos, VertexConsumer consumer,
                             PoseStack.Pose pose, BakedQuad quad, float brightness0, float brightness1, float brightness2,
                             float brightness3, int lightmap0, int lightmap1, int lightmap2, int lightmap3, int packedOverlay) {
        // Tint colour stays 1 here whatever the level, state and position, unlike Minecraft, which
        // uses the block colour for tinted quads.
        consumer.putBulkData(pose, quad, new float[]{brightness0, brightness1, brightness2, brightness3}, 1.0F, 1.0F, 1.0F,
                1.0F, new int[]{lightmap0, lightmap1, lightmap2, lightmap3}, packedOverlay, true);
    }
}

// Stand-in for the host (NeoForge 21.1): the block-model light pipeline PlatformColoredLightMixin targets; flat light at the position, shaded by face.
package net.neoforged.neoforge.client.model.lighting;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lights every vertex with the block position's light and one face shade and ignores tint, unlike
 * NeoForge's per-vertex, tinted lighting.
 */
public abstract class QuadLighter {
    private BlockAndTintGetter level;
    private BlockPos pos;
    private BlockState state;

    public void process(VertexConsumer consumer, PoseStack.Pose pose, BakedQuad quad, int overlay) {
        float shade = level.getShade(quad.getDirection().getStepX(), quad.getDirection().getStepY(),
                quad.getDirection().getStepZ(), quad.isShade());
        int light = LevelRenderer.getLightColor(level, state, pos);
        consumer.putBulkData(pose, quad, new float[]{shade, shade, shade, shade}, 1.0F, 1.0F, 1.0F, 1.0F,
                new int[]{light, light, light, light}, overlay, true);
    }
}

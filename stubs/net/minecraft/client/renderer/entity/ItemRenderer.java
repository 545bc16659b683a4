// Stand-in for the host (Minecraft 1.21.1, NeoForge): item quads go out through putBulkData in renderQuadList, as EmissiveItemRenderMixin expects.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.world.item.ItemStack;

public class ItemRenderer {
    private void renderQuadList(PoseStack poseStack, VertexConsumer consumer, List<BakedQuad> quads, ItemStack stack,
                                int packedLight, int packedOverlay) {
        for (BakedQuad quad : quads) {
            consumer.putBulkData(poseStack.last(), quad, 1.0F, 1.0F, 1.0F, 1.0F, packedLight, packedOverlay, true);
        }
    }
}

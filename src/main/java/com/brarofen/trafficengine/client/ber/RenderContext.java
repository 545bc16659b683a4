package com.brarofen.trafficengine.client.ber;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

/**
 * What one render call of a block-entity renderer works with. The block entity may be null.
 */
public record RenderContext<T>(T blockEntity, PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight) {
}

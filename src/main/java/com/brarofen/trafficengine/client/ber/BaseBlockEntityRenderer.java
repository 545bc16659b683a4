package com.brarofen.trafficengine.client.ber;

import com.brarofen.trafficengine.TrafficEngine;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Wraps the render arguments in a {@link RenderContext} and hands them to renderSafe, leaving the
 * pose as the game set it (block origin, block units). A failing renderer is reported once and
 * otherwise skipped, so one bad block entity does not break the frame.
 */
public abstract class BaseBlockEntityRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {
    private boolean failed;

    protected BaseBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                       int packedLight, int packedOverlay) {
        try {
            renderSafe(new RenderContext<>(blockEntity, poseStack, bufferSource, packedLight), partialTick);
        } catch (RuntimeException e) {
            if (!failed) TrafficEngine.LOGGER.warn("Could not render {}", blockEntity, e);
            failed = true;
        }
    }

    protected abstract void renderSafe(RenderContext<T> context, float partialTick);
}

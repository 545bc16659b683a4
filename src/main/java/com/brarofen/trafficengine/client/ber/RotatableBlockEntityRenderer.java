package com.brarofen.trafficengine.client.ber;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Sets up the block's own frame before renderBlock: 16 units per block, the front (FACING)
 * toward +z, x to the right and y downward as seen from the front, origin at the top left rear
 * corner, so the block centre is (8, 8, 8).
 */
public abstract class RotatableBlockEntityRenderer<T extends BlockEntity> extends BaseBlockEntityRenderer<T> {

    protected RotatableBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(RenderContext<T> context, float partialTick) {
        BlockState state = context.blockEntity() == null ? null : context.blockEntity().getBlockState();
        Direction facing = state != null && state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.SOUTH;
        PoseStack pose = context.poseStack();
        pose.pushPose();
        pose.translate(.5f, .5f, .5f);
        pose.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        pose.translate(-.5f, .5f, -.5f);
        pose.scale(1f / 16f, -1f / 16f, 1f / 16f);
        try {
            renderBlock(context, partialTick);
        } finally {
            pose.popPose();
        }
    }

    public abstract void renderBlock(RenderContext<T> context, float partialTick);
}

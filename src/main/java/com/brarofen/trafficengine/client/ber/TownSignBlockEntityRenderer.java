/*
 * Draws a town sign's text, using the block state's VARIANT to pick the front config with the
 * front text, the back config with the back text, or both one after the other.
 */
package com.brarofen.trafficengine.client.ber;

import com.brarofen.trafficengine.block.TownSignBlock;
import com.brarofen.trafficengine.block.entity.TownSignBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

public class TownSignBlockEntityRenderer extends WritableSignBlockEntityRenderer<TownSignBlockEntity> {

    public TownSignBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void renderSafe(RenderContext<TownSignBlockEntity> context, float partialTick) {
        // Each case passes opposite as false, so no 180-degree turn is added here. Placement of
        // the back text comes wholly from getBackRenderConfig, and backText true makes the base
        // renderer read getBackText.
        switch (context.blockEntity().getBlockState().getValue(TownSignBlock.VARIANT)) {
            case FRONT -> renderInternal(context.blockEntity().getRenderConfig(), context,false, false);
            case BACK -> renderInternal(context.blockEntity().getBackRenderConfig(), context, true, false);
            case BOTH -> {
                renderInternal(context.blockEntity().getRenderConfig(), context, false, false);
                renderInternal(context.blockEntity().getBackRenderConfig(), context, true, false);
            }
        }
    }
}

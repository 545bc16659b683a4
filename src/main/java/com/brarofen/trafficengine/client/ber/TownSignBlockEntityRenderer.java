package com.brarofen.trafficengine.client.ber;

import com.brarofen.trafficengine.block.TownSignBlock;
import com.brarofen.trafficengine.block.entity.TownSignBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

public class TownSignBlockEntityRenderer extends WritableSignBlockEntityRenderer<TownSignBlockEntity> {

    public TownSignBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void renderSafe(RenderContext<TownSignBlockEntity> graphics, float pPartialTick) {
        // VARIANT picks the sides to draw: BACK uses the back config with backText set, so lines
        // come from getBackText. BOTH draws the front and then the back, neither one flipped.
        switch (graphics.blockEntity().getBlockState().getValue(TownSignBlock.VARIANT)) {
            case FRONT -> renderInternal(graphics.blockEntity().getRenderConfig(), graphics,false, false);
            case BACK -> renderInternal(graphics.blockEntity().getBackRenderConfig(), graphics, true, false);
            case BOTH -> {
                renderInternal(graphics.blockEntity().getRenderConfig(), graphics, false, false);
                renderInternal(graphics.blockEntity().getBackRenderConfig(), graphics, true, false);
            }
        }
    }
}

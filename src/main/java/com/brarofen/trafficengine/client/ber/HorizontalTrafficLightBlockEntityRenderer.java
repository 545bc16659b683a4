package com.brarofen.trafficengine.client.ber;

import com.brarofen.trafficengine.block.TrafficLightBlock;
import com.brarofen.trafficengine.block.data.TrafficLightColor;
import com.brarofen.trafficengine.block.entity.TrafficLightBlockEntity;
import com.brarofen.trafficengine.client.TrafficLightTextureManager;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * The lamps of a horizontal traffic light: one row across the block's centre, left to right as
 * seen from the front, inside the housing that grows 5 units per extra lamp.
 */
public class HorizontalTrafficLightBlockEntityRenderer extends RotatableBlockEntityRenderer<TrafficLightBlockEntity> {

    public HorizontalTrafficLightBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void renderBlock(RenderContext<TrafficLightBlockEntity> context, float partialTick) {
        TrafficLightBlockEntity be = context.blockEntity();
        int lamps = be.getBlockState().getValue(TrafficLightBlock.MODEL).getLightsCount();
        context.poseStack().pushPose();
        // Slot boxes are 4 wide and 5 apart, centred on x 8 and y 8; the lenses sit 1 unit behind
        // the housing front at 15.5.
        context.poseStack().translate(6f - 2.5f * (lamps - 1), 10f, 13.5f);
        for (int i = 0; i < Math.min(be.getColorSlotCount(), lamps); i++) {
            TrafficLightColor color = be.getColorOfSlot(i);
            boolean lit = color != null && be.isColorEnabled(color, true) && !be.isScheduleBlinkOff();
            TrafficLightTextureManager.renderSlot(context, be, i, be.getIcon(), lit ? color : TrafficLightColor.NONE,
                    context.packedLight());
            context.poseStack().translate(5f, 0f, 0f);
        }
        context.poseStack().popPose();
    }
}

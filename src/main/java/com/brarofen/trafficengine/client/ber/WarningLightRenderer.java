package com.brarofen.trafficengine.client.ber;

import com.brarofen.trafficengine.block.TrafficLightBlock;
import com.brarofen.trafficengine.block.WarningLightBlock;
import com.brarofen.trafficengine.block.entity.TrafficLightBlockEntity;
import com.brarofen.trafficengine.client.TrafficLightTextureManager;

import net.minecraft.world.level.block.state.BlockState;

/**
 * The lenses of a standalone warning light: one or two lenses, drawn while their bit in the
 * flash sequence mask is set and the warning is active.
 */
public final class WarningLightRenderer {

    private WarningLightRenderer() {}

    public static void render(RenderContext<TrafficLightBlockEntity> context) {
        TrafficLightBlockEntity lamp = context.blockEntity();
        BlockState state = lamp.getBlockState();
        // Any model whose light count is not 1 is drawn with two lenses.
        int leds = state.getValue(TrafficLightBlock.MODEL).getLightsCount() == 1 ? 1 : 2;
        boolean horizontal = state.getValue(WarningLightBlock.HORIZONTAL);
        // The mask changes with game time. When the warning is inactive the mask is 0, so nothing
        // is drawn.
        int lit = lamp.isWarningActive()
                ? lamp.getFlashSequence().mask(lamp.getLevel().getGameTime()) : 0;
        // Nothing lit: nothing to draw.
        if ((lit & ((1 << leds) - 1)) == 0) return;
        context.poseStack().pushPose();
        // A horizontal pair has lenses at x 3 and 9. A vertical pair has them at y 7 and 13,
        // before the housing offset. A single lens sits at 6, 10.
        context.poseStack().translate(leds == 2 && horizontal ? 3d : 6d,
                (leds == 2 && !horizontal ? 7 : 10) - WarningLightBlock.housingOffset(state), 8.6d);
        for (int i = 0; i < leds; i++) {
            if ((lit & (1 << i)) != 0) {
                TrafficLightTextureManager.renderWarningLens(context, lamp.getWarningColor(i));
            }
            // The step is taken even for an unlit lens, so each lens keeps its own position.
            context.poseStack().translate(horizontal ? 6f : 0f, horizontal ? 0f : 6f, 0f);
        }
        context.poseStack().popPose();
    }
}

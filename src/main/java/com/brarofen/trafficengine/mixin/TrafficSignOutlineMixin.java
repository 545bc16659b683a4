/*
 * Runs at the start of the level renderer's hit outline drawing. It first draws the blueprint
 * preview into the same line consumer with the camera offsets, then lets TrafficSignOutline try
 * the targeted block. Only when that call returns true is the vanilla wireframe cancelled, so
 * blocks it declines still get the default outline.
 */
package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.client.BlueprintPreview;
import com.brarofen.trafficengine.client.TrafficSignOutline;

import net.minecraft.world.entity.Entity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Replaces Minecraft's default cuboid selection wireframe for supported traffic signs.
@Mixin(LevelRenderer.class)
public abstract class TrafficSignOutlineMixin {
    @Inject(method = "renderHitOutline", at = @At("HEAD"), cancellable = true)
    private void trafficengine$cleanSignOutline(PoseStack pose, VertexConsumer lines, Entity camera,
                                                double x, double y, double z, BlockPos pos,
                                                BlockState state, CallbackInfo ci) {
        // The preview is drawn on every outline call, whatever block state is targeted, before the
        // sign check decides anything.
        BlueprintPreview.render(pose, lines, x, y, z);
        if (!TrafficSignOutline.render(pose, lines, state, pos, x, y, z)) {
            return;
        }
        ci.cancel();
    }
}

package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.client.BlueprintPreview;
import com.brarofen.trafficengine.client.lighting.ClientColoredLighting;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Every block change of the client level: coloured light and the blueprint ghost recheck the
 * position. The platform has no event for it.
 */
@Mixin(LevelRenderer.class)
public abstract class LevelRendererBlockChangeMixin {
    @Inject(method = "blockChanged", at = @At("HEAD"))
    private void trafficengine$blockChanged(BlockGetter level, BlockPos pos, BlockState oldState, BlockState newState,
                                            int flags, CallbackInfo callback) {
        ClientColoredLighting.blockChanged(pos);
        BlueprintPreview.invalidate(pos);
    }
}

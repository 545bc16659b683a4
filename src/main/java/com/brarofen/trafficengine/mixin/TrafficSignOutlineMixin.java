package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.client.BlueprintPreview;
import com.brarofen.trafficengine.client.TrafficSignOutline;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Replaces Minecraft's default cuboid selection wireframe for supported traffic signs.
@Mixin(class_761.class)
public abstract class TrafficSignOutlineMixin {
    @Inject(method = "renderHitOutline", at = @At("HEAD"), cancellable = true)
    private void trafficengine$cleanSignOutline(class_4587 pose, class_4588 lines, class_1297 camera,
                                                double x, double y, double z, class_2338 pos,
                                                class_2680 state, CallbackInfo ci) {
        // The blueprint preview is drawn on every call, whether or not the block is a sign.
        BlueprintPreview.render(pose, lines, x, y, z);
        // The default outline is cancelled only when a sign outline was drawn. Otherwise it
        // renders as usual.
        if (!TrafficSignOutline.render(pose, lines, state, pos, x, y, z)) {
            return;
        }
        ci.cancel();
    }
}

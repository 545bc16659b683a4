package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.block.data.PaintableRailing;
import com.brarofen.trafficengine.client.ClientWrapper;
import com.brarofen.trafficengine.item.BrushItem;
import com.brarofen.trafficengine.network.NetworkDirection;
import com.brarofen.trafficengine.network.packets.cts.RailingPaintErasePacket;
import com.brarofen.trafficengine.registry.ModNetworkManager;

import net.minecraft.class_1268;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3965;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_310.class)
public class MinecraftMixin {
    /**
     * Returns the targeted position only when player and level exist, the main hand holds a
     * BrushItem, and the crosshair hit is a block that is a PaintableRailing. Otherwise it returns
     * null.
     */
    @Unique
    private class_2338 trafficengine$brushRailing() {
        class_310 mc = (class_310) (Object) this;
        if (mc.field_1724 != null && mc.field_1687 != null
                && mc.field_1724.method_6047().method_7909() instanceof BrushItem
                && (Object) mc.field_1765 instanceof class_3965 hit
                && mc.field_1687.method_8320(hit.method_17777()).method_26204() instanceof PaintableRailing) {
            return hit.method_17777();
        }
        return null;
    }

    /**
     * Left-clicking a railing with a brush swings the main hand and sends the erase packet to the
     * server. Returning true skips vanilla's attack, so the railing is not hit or mined.
     */
    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void trafficengine$eraseRailing(CallbackInfoReturnable<Boolean> ci) {
        class_2338 pos = trafficengine$brushRailing();
        if (pos == null) return;
        ((class_310) (Object) this).field_1724.method_6104(class_1268.field_5808);
        ModNetworkManager.ERASE_RAILING_PAINT.send(NetworkDirection.C2S,
                new RailingPaintErasePacket(pos));
        ci.setReturnValue(true);
    }

    /**
     * Holding the button would otherwise keep mining the railing each tick; cancelling stops
     * breaking progress.
     */
    @Inject(method = "continueAttack", at = @At("HEAD"), cancellable = true)
    private void trafficengine$skipRailingMining(boolean holdingButton, CallbackInfo ci) {
        if (holdingButton && trafficengine$brushRailing() != null) ci.cancel();
    }

    /**
     * Runs at TAIL, so scheduled render tasks run after the rest of each runTick.
     */
    @Inject(method = "runTick", at = @At("TAIL"))
        public void tc$runAfterClientTick(boolean tick, CallbackInfo ci) {
            ClientWrapper.runAllScheduledRenderTasks();
    }
}

/*
 * Lets a player holding a BrushItem erase paint from a PaintableRailing by left-clicking it, and
 * drains scheduled render tasks at the end of every runTick. A private helper decides whether the
 * crosshair targets such a railing. The startAttack hook then swings, sends
 * RailingPaintErasePacket to the server and ends the attack early. The continueAttack hook stops
 * held-button mining of that same railing.
 */
package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.block.data.PaintableRailing;
import com.brarofen.trafficengine.client.ClientWrapper;
import com.brarofen.trafficengine.item.BrushItem;
import com.brarofen.trafficengine.network.NetworkDirection;
import com.brarofen.trafficengine.network.packets.cts.RailingPaintErasePacket;
import com.brarofen.trafficengine.registry.ModNetworkManager;

import net.minecraft.world.InteractionHand;
import net.minecraft.core.BlockPos;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public class MinecraftMixin {
    /**
     * Returns the targeted railing's position. It returns null when there is no player or level,
     * when the main hand holds no brush, or when the hit is not a block whose block is a
     * PaintableRailing. Player and level are checked first, so the later dereferences never meet
     * null.
     */
    @Unique
    private BlockPos trafficengine$brushRailing() {
        Minecraft mc = (Minecraft) (Object) this;
        if (mc.player != null && mc.level != null
                && mc.player.getMainHandItem().getItem() instanceof BrushItem
                && mc.hitResult instanceof BlockHitResult hit
                && mc.level.getBlockState(hit.getBlockPos()).getBlock() instanceof PaintableRailing) {
            return hit.getBlockPos();
        }
        return null;
    }

    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void trafficengine$eraseRailing(CallbackInfoReturnable<Boolean> ci) {
        BlockPos pos = trafficengine$brushRailing();
        if (pos == null) return;
        ((Minecraft) (Object) this).player.swing(InteractionHand.MAIN_HAND);
        ModNetworkManager.ERASE_RAILING_PAINT.send(NetworkDirection.C2S,
                new RailingPaintErasePacket(pos));
        // Setting the return value cancels the rest of startAttack, which then returns true
        // without attacking the block.
        ci.setReturnValue(true);
    }

    @Inject(method = "continueAttack", at = @At("HEAD"), cancellable = true)
    private void trafficengine$skipRailingMining(boolean holdingButton, CallbackInfo ci) {
        // Cancels only while the button is held, so vanilla cannot mine the railing. With the
        // button released, vanilla continueAttack runs as usual.
        if (holdingButton && trafficengine$brushRailing() != null) ci.cancel();
    }

    @Inject(method = "runTick", at = @At("TAIL"))
        public void trafficengine$runAfterClientTick(boolean renderLevel, CallbackInfo ci) {
            ClientWrapper.runAllScheduledRenderTasks();
    }
}

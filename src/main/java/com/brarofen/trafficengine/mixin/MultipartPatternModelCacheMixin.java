package com.brarofen.trafficengine.mixin;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import net.minecraft.class_1058;
import net.minecraft.class_1086;
import net.minecraft.class_1087;
import net.minecraft.class_1091;
import net.minecraft.class_2960;
import net.minecraft.class_3665;
import net.minecraft.class_4730;
import net.minecraft.class_7775;
import net.minecraft.class_816;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reuses the first baked multipart model for trafficengine block-state models
 * baked with the identity model state, so later bakes share that one model
 * instead of baking separate copies.
 */
@Mixin(class_816.class)
public abstract class MultipartPatternModelCacheMixin {
    /**
     * This field lives on each multipart instance, so only bakes of the same instance share a
     * model. AtomicReference handles bakes that reach it from several threads.
     */
    @Unique
    private final AtomicReference<class_1087> trafficengine$sharedPatternModel =
            new AtomicReference<>();

    /**
     * Once a model is stored, later qualifying bakes return it here and skip baking entirely.
     */
    @Inject(method = "bake", at = @At("HEAD"), cancellable = true)
    private void trafficengine$reusePatternModel(class_7775 loader, Function<class_4730, class_1058> textureGetter,
                                                 class_3665 state, class_2960 id,
                                                 CallbackInfoReturnable<class_1087> callback) {
        if (!trafficengine$isPatternBlock(id, state)) return;

        class_1087 cached = trafficengine$sharedPatternModel.get();
        if (cached != null) callback.setReturnValue(cached);
    }

    @Inject(method = "bake", at = @At("RETURN"), cancellable = true)
    private void trafficengine$rememberPatternModel(class_7775 loader, Function<class_4730, class_1058> textureGetter,
                                                    class_3665 state, class_2960 id,
                                                    CallbackInfoReturnable<class_1087> callback) {
        if (!trafficengine$isPatternBlock(id, state)) return;

        class_1087 baked = callback.getReturnValue();
        if (baked == null) return;
        // Two bakes can both pass the HEAD check. compareAndSet keeps the first stored result, and
        // a later one is swapped for it, so every caller gets the same model.
        if (!trafficengine$sharedPatternModel.compareAndSet(null, baked)) {
            callback.setReturnValue(trafficengine$sharedPatternModel.get());
        }
    }

    /**
     * Only the identity model state with a trafficengine-namespaced id qualifies. Rotated states
     * and other mods bake normally.
     */
    @Unique
    private static boolean trafficengine$isPatternBlock(class_2960 id, class_3665 state) {
        return state == class_1086.field_5350
                && id instanceof class_1091 model
                && "trafficengine".equals(model.method_12836());
    }
}

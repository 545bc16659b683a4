/*
 * Caches the model baked for a trafficengine model location with the identity rotation X0_Y0, and
 * returns that same object from later bakes by the same MultiPart instance. The HEAD hook cuts
 * bake short once a model is stored. The RETURN hook stores the first non-null result and swaps
 * any different result for the stored one. Bakes with other rotations, other namespaces or plain
 * ResourceLocation ids pass through untouched.
 */
package com.brarofen.trafficengine.mixin;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BlockModelRotation;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.renderer.block.model.multipart.MultiPart;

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
@Mixin(MultiPart.class)
public abstract class MultipartPatternModelCacheMixin {
    /**
     * This is an instance field, not a static one, so each MultiPart keeps its own slot.
     * AtomicReference lets concurrent bakes settle on a single stored model.
     */
    @Unique
    private final AtomicReference<BakedModel> trafficengine$sharedPatternModel =
            new AtomicReference<>();

    @Inject(method = "bake", at = @At("HEAD"), cancellable = true)
    private void trafficengine$reusePatternModel(ModelBaker loader, Function<Material, TextureAtlasSprite> textureGetter,
                                                 ModelState state, ResourceLocation id,
                                                 CallbackInfoReturnable<BakedModel> callback) {
        // Returning before any lookup leaves non-matching bakes entirely to vanilla.
        if (!trafficengine$isPatternBlock(id, state)) return;

        BakedModel cached = trafficengine$sharedPatternModel.get();
        // Setting the return value at HEAD cancels the bake, so the stored model is handed back
        // without baking again.
        if (cached != null) callback.setReturnValue(cached);
    }

    @Inject(method = "bake", at = @At("RETURN"), cancellable = true)
    private void trafficengine$rememberPatternModel(ModelBaker loader, Function<Material, TextureAtlasSprite> textureGetter,
                                                    ModelState state, ResourceLocation id,
                                                    CallbackInfoReturnable<BakedModel> callback) {
        if (!trafficengine$isPatternBlock(id, state)) return;

        BakedModel baked = callback.getReturnValue();
        // A null bake result is never stored, so a later bake can still fill the slot.
        if (baked == null) return;
        // compareAndSet stores this result only while the slot is still empty. If another bake
        // stored first, its model replaces this return value, so every caller gets the same
        // instance.
        if (!trafficengine$sharedPatternModel.compareAndSet(null, baked)) {
            callback.setReturnValue(trafficengine$sharedPatternModel.get());
        }
    }

    @Unique
    private static boolean trafficengine$isPatternBlock(ResourceLocation id, ModelState state) {
        // BlockModelRotation is an enum, so the identity comparison matches only the unrotated
        // X0_Y0 state. The id must also be a ModelResourceLocation in the trafficengine namespace.
        return state == BlockModelRotation.X0_Y0
                && id instanceof ModelResourceLocation model
                && "trafficengine".equals(model.getNamespace());
    }
}

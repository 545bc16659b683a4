/*
 * At the start of every FontSet reload, invalidates the cached menu text bounds, scrolling text,
 * signal icons and ground feature outlines, and clears blueprint previews. This runs before the
 * font data changes, so none of these keeps results tied to the old font.
 */
package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.client.BlueprintPreview;
import com.brarofen.trafficengine.client.GroundFeatureOutline;
import com.brarofen.trafficengine.client.ScrollingText;
import com.brarofen.trafficengine.client.gui.MenuTextBounds;
import com.brarofen.trafficengine.client.gui.components.TESignalIcons;

import net.minecraft.client.gui.font.FontSet;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Clears cached text metrics, previews and icons when a font set reloads.
 */
@Mixin(FontSet.class)
public abstract class MenuFontReloadMixin {
    @Inject(method = "reload", at = @At("HEAD"))
    private void trafficengine$fontReload(CallbackInfo callback) {
        MenuTextBounds.invalidate();
        ScrollingText.invalidate();
        BlueprintPreview.clear();
        TESignalIcons.invalidate();
        GroundFeatureOutline.invalidate();
    }
}

/*
 * Lets unihex font glyphs report their ink through MenuGlyphInk by shadowing the glyph's line data
 * and passing it to MenuGlyphInk.unihex. It matches what the bitmap glyph mixin does for bitmap
 * glyphs.
 */
package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.client.gui.MenuGlyphInk;

import net.minecraft.client.gui.font.providers.UnihexProvider;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(targets = "net/minecraft/client/gui/font/providers/UnihexProvider$Glyph")
public abstract class UnihexGlyphInkMixin implements MenuGlyphInk {

    @Shadow @Final private UnihexProvider.LineData contents;

    @Override
    public Ink trafficengine$ink() {
        return MenuGlyphInk.unihex(contents);
    }
}

package com.brarofen.trafficengine.mixin;

import net.minecraft.client.gui.font.glyphs.BakedGlyph;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads {@code BakedGlyph}'s private {@code up} and {@code down} fields.
 */
@Mixin(BakedGlyph.class)
public interface MenuGlyphAccessor {

    /**
     * The names must match BakedGlyph's private fields exactly, or the accessor fails when it is
     * applied.
     */
    @Accessor("up")
    float trafficengine$top();

    @Accessor("down")
    float trafficengine$bottom();
}

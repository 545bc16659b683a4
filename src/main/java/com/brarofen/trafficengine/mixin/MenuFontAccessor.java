/*
 * Lets code call Font's getFontSet with a font resource name, returning the FontSet behind text
 * drawn in that font.
 */
package com.brarofen.trafficengine.mixin;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Font.class)
public interface MenuFontAccessor {

    @Invoker("getFontSet")
    FontSet trafficengine$fontSet(ResourceLocation name);
}

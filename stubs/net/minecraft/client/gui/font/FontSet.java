// Stand-in for the host (Minecraft 1.21.1): a font's glyphs, each with the same fixed advance.
package net.minecraft.client.gui.font;

import com.mojang.blaze3d.font.GlyphInfo;
import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

/**
 * Glyph lookups ignore their arguments and reload does nothing, unlike Minecraft's.
 */
public class FontSet {
    private static final GlyphInfo GLYPH = () -> 6.0F;
    private static final BakedGlyph BAKED = new BakedGlyph(0.0F, 5.0F, 0.0F, 7.0F);
    private final ResourceLocation name;

    public FontSet(TextureManager textureManager, ResourceLocation name) { this.name = name; }

    public void reload() {}

    public GlyphInfo getGlyphInfo(int codepoint, boolean filterFishyGlyphs) { return GLYPH; }

    public BakedGlyph getGlyph(int codepoint) { return BAKED; }
}

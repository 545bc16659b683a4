// Stand-in for the host (Minecraft 1.21.1): the bitmap font glyph, with the fields BitmapGlyphInkMixin names.
package net.minecraft.client.gui.font.providers;

import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.platform.NativeImage;

public class BitmapProvider {
    record Glyph(float scale, NativeImage image, int offsetX, int offsetY, int width, int height, int advance, int ascent)
            implements GlyphInfo {
        @Override
        public float getAdvance() { return advance; }
    }
}

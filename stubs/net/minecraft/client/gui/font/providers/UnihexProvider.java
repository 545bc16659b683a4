// Stand-in for the host (Minecraft 1.21.1): the unihex font glyph and its rows, as UnihexGlyphInkMixin names them.
package net.minecraft.client.gui.font.providers;

import com.mojang.blaze3d.font.GlyphInfo;

public class UnihexProvider {
    public interface LineData {
        int line(int index);
    }

    record Glyph(LineData contents, int left, int right) implements GlyphInfo {
        @Override
        public float getAdvance() { return (right - left) / 2 + 1; }
    }
}

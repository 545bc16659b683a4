// Stand-in for the host (Minecraft 1.21.1): a glyph's advance.
package com.mojang.blaze3d.font;

@FunctionalInterface
public interface GlyphInfo {
    float getAdvance();
}

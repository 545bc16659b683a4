// Stand-in for the host (Minecraft 1.21.1): a baked glyph's bounds, kept under the fields the mixins name.
package net.minecraft.client.gui.font.glyphs;

public class BakedGlyph {
    private final float left;
    private final float right;
    private final float up;
    private final float down;

    public BakedGlyph(float left, float right, float up, float down) {
        this.left = left;
        this.right = right;
        this.up = up;
        this.down = down;
    }
}

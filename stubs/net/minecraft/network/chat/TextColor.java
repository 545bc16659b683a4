// Stand-in for the host (Minecraft 1.21.1): an RGB text colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public final class TextColor {
    private final int value;
    private TextColor(int value) { this.value = value & 0xFFFFFF; }
    public static TextColor fromRgb(int rgb) { return new TextColor(rgb); }
    @Nullable public static TextColor fromLegacyFormat(ChatFormatting f) { return f.isColor() && f.getColor() != null ? new TextColor(f.getColor()) : null; }
    @Override public boolean equals(Object o) { return o instanceof TextColor t && t.value == value; }
    @Override public int hashCode() { return value; }
    /**
     * This stub always prints hex, while the game prints a legacy colour by its name, such as red.
     */
    @Override public String toString() { return String.format("#%06X", value); }
}

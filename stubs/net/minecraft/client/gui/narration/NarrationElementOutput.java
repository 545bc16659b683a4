// Stand-in for the host (Minecraft 1.21.1): where a widget writes its narration; nothing is spoken.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}

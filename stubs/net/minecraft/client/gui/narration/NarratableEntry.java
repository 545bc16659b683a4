// Stand-in for the host (Minecraft 1.21.1): marks a widget as narratable; narration is not modelled.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {}

// Stand-in for the host (Minecraft 1.21.1): a screen (filled in by the client stand-ins).
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;

public class Screen {
    public void init(Minecraft minecraft, int width, int height) {
    }

    public void removed() {
    }
}

package com.brarofen.trafficengine.client.gui;

import net.minecraft.resources.ResourceLocation;

/** One sprite on a GUI texture: its texture, the sprite's UV box and the texture's size. */
public record GuiIcon(ResourceLocation texture, int u, int v, int width, int height, int textureWidth,
                      int textureHeight) {
}

/*
 * Implementers choose one 16-pixel cell of a shared icon sheet by column and row multipliers, and
 * getSprite turns that choice into a GuiIcon.
 */
package com.brarofen.trafficengine.block.data;

import com.brarofen.trafficengine.client.gui.GuiIcon;

import net.minecraft.resources.ResourceLocation;

public interface IIconEnum {
    ResourceLocation ICON_TEXTURE = ResourceLocation.fromNamespaceAndPath("trafficengine", "textures/gui/icons.png");
    int DEFAULT_SPRITE_SIZE = 16;

    int getUMultiplier();

    int getVMultiplier();

    default GuiIcon getSprite() {
        // The pixel offset is the cell index times 16: for example, multipliers 3 and 1 give u =
        // 48 and v = 16.
        return new GuiIcon(ICON_TEXTURE, DEFAULT_SPRITE_SIZE * getUMultiplier(), DEFAULT_SPRITE_SIZE * getVMultiplier(), DEFAULT_SPRITE_SIZE, DEFAULT_SPRITE_SIZE, 256, 256);
    }
}

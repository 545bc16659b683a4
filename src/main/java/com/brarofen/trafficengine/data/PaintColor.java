package com.brarofen.trafficengine.data;

import com.brarofen.trafficengine.util.ColorValue;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;

/**
 * The paint colours: no paint, or one of the 16 dye colours. The index is the dye id, -1 for
 * NONE, and is what NBT and item data store under "color".
 */
public enum PaintColor {
    NONE(null),
    WHITE(DyeColor.WHITE),
    ORANGE(DyeColor.ORANGE),
    MAGENTA(DyeColor.MAGENTA),
    LIGHT_BLUE(DyeColor.LIGHT_BLUE),
    YELLOW(DyeColor.YELLOW),
    LIME(DyeColor.LIME),
    PINK(DyeColor.PINK),
    GRAY(DyeColor.GRAY),
    LIGHT_GRAY(DyeColor.LIGHT_GRAY),
    CYAN(DyeColor.CYAN),
    PURPLE(DyeColor.PURPLE),
    BLUE(DyeColor.BLUE),
    BROWN(DyeColor.BROWN),
    GREEN(DyeColor.GREEN),
    RED(DyeColor.RED),
    BLACK(DyeColor.BLACK);

    private final DyeColor dye;

    PaintColor(DyeColor dye) {
        this.dye = dye;
    }

    public int getIndex() {
        return dye == null ? -1 : dye.getId();
    }

    /**
     * -1 and any unknown index give NONE.
     */
    public static PaintColor getByIndex(int index) {
        for (PaintColor color : values()) {
            if (color.getIndex() == index) return color;
        }
        return NONE;
    }

    public static PaintColor getByDye(DyeItem dye) {
        return getByIndex(dye.getDyeColor().getId());
    }

    /**
     * The dye's texture colour, opaque; NONE is white.
     */
    public ColorValue getTextureColor() {
        return dye == null ? ColorValue.WHITE : ColorValue.fromInt(dye.getTextureDiffuseColor());
    }

    public int getTextureARGB() {
        return getTextureColor().getAsARGB();
    }

    public Component getValueTranslation() {
        return Component.translatable(dye == null ? "color.trafficengine.none" : "color.minecraft." + dye.getName());
    }
}

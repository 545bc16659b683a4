/*
 * Each face choice serializes to its lowercase name, and that name also keys its GUI translation.
 */
package com.brarofen.trafficengine.block.data;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/** Which faces of a town sign show text. */
public enum TownSignVariant implements StringRepresentable {
    FRONT,
    BACK,
    BOTH;

    @Override
    public String getSerializedName() {
        // Locale.ROOT keeps the result locale-independent, e.g. BOTH gives "both".
        return name().toLowerCase(Locale.ROOT);
    }

    public Component getValueTranslation() {
        return Component.translatable("gui.trafficengine.writable_sign.variant." + getSerializedName());
    }
}

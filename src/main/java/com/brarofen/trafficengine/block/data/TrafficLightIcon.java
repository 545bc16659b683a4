package com.brarofen.trafficengine.block.data;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/** The built-in symbols a signal face can show on its lenses; NONE is a plain lens. */
public enum TrafficLightIcon {
    NONE,
    ARROW_LEFT,
    ARROW_STRAIGHT,
    ARROW_RIGHT,
    ARROW_STRAIGHT_LEFT,
    ARROW_STRAIGHT_RIGHT,
    PEDESTRIAN,
    BICYCLE;

    private static final TrafficLightIcon[] VALUES = values();

    public byte getIndex() {
        return (byte) ordinal();
    }

    /** Unknown indices read as NONE. */
    public static TrafficLightIcon getIconByIndex(byte index) {
        return index >= 0 && index < VALUES.length ? VALUES[index] : NONE;
    }

    /** The texture stem, e.g. "arrow_left" for textures/block/traffic_light/arrow_left_green.png. */
    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public Component getValueTranslation() {
        return Component.translatable("gui.trafficengine.signal_icon." + getName());
    }
}

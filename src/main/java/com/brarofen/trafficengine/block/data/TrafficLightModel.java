package com.brarofen.trafficengine.block.data;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * The number of lamps in a traffic light housing. The housing hangs from 15.5 px down, 5 px per
 * lamp plus a 1 px rim, so three and four lamps reach below the block (bottom -0.5 and -5.5).
 */
public enum TrafficLightModel implements StringRepresentable {
    ONE_LIGHT,
    TWO_LIGHTS,
    THREE_LIGHTS,
    FOUR_LIGHTS;

    public int getLightsCount() {
        return ordinal() + 1;
    }

    public double getHitboxTop() {
        return 15.5;
    }

    public double getHitboxBottom() {
        return getHitboxTop() - 1 - 5 * getLightsCount();
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}

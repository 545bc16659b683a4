/*
 * Keys are dimension_position, with _face added unless horizontal, and each phase key adds _color
 * for colors 0 to 4.
 */
package com.brarofen.trafficengine.util;

/** Builds and caches the timing keys of one signal. */
public final class SignalTimingKeys {
    private final String light;
    private String[] phases;

    public SignalTimingKeys(String dimension, long position, int face, boolean horizontal) {
        String prefix = dimension + "_" + position;
        // For example, ("d", 42, 1, false) gives d_42_1, and horizontal gives d_42.
        light = horizontal ? prefix : prefix + "_" + face;
    }

    public String light() {
        return light;
    }

    public String phase(int color) {
        if (color < 0 || color > 4) throw new IllegalArgumentException("Unsupported timing colour: " + color);
        // The array and each key are built on first use and the same string is returned after
        // that.
        if (phases == null) phases = new String[5];
        String key = phases[color];
        if (key == null) phases[color] = key = light + "_" + color;
        return key;
    }
}

package com.brarofen.trafficengine.util;

/**
 * An ARGB colour value.
 */
public final class ColorValue {
    public static final ColorValue WHITE = fromInt(0xFFFFFFFF);
    public static final ColorValue BLACK = fromInt(0xFF000000);

    private final int argb;

    private ColorValue(int argb) {
        this.argb = argb;
    }

    public static ColorValue fromInt(int argb) {
        return new ColorValue(argb);
    }

    public int getAsARGB() {
        return argb;
    }

    /**
     * Relative luminance from 0 to 1, with the usual weights of the three channels.
     */
    private float brightness() {
        return (0.299F * ((argb >> 16) & 0xFF) + 0.587F * ((argb >> 8) & 0xFF) + 0.114F * (argb & 0xFF)) / 255F;
    }

    /**
     * Picks the colour that contrasts with the face: ifDark on a face darker than the threshold,
     * ifLight otherwise.
     */
    public static ColorValue pickBasedOnBrightness(ColorValue face, ColorValue ifDark, ColorValue ifLight, float threshold) {
        return face.brightness() < threshold ? ifDark : ifLight;
    }
}

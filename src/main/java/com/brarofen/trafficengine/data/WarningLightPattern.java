/*
 * Named flash step strings, one for a single light and one for two lights. find maps a stored step
 * string back to a pattern, and it also accepts a few extra strings for each light count.
 */
package com.brarofen.trafficengine.data;

import java.util.Locale;

public enum WarningLightPattern {
    BLINK("10", "30"),
    ALTERNATE("10", "12"),
    DOUBLE("101000", "101020200000");

    private final String single;
    private final String dual;

    WarningLightPattern(String single, String dual) {
        this.single = single;
        this.dual = dual;
    }

    public String steps(int lights) {
        // Any light count other than 1 uses the two-light string.
        return lights == 1 ? single : dual;
    }

    public String key() {
        return "gui.trafficengine.warning.pattern." + name().toLowerCase(Locale.ROOT);
    }

    public static WarningLightPattern find(String steps, int lights) {
        for (WarningLightPattern pattern : values()) {
            if (pattern.steps(lights).equals(steps)) return pattern;
        }
        // These alternate strings are tried only after every exact match has failed; an
        // unrecognised string gives null.
        if (lights == 2 && "1020".equals(steps)) return ALTERNATE;
        if (lights == 2 && "10102020".equals(steps)) return DOUBLE;
        if (lights == 1 && ("1020".equals(steps) || "12".equals(steps))) return BLINK;
        return null;
    }
}

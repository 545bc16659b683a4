package com.brarofen.trafficengine.block.data;

import net.minecraft.util.StringRepresentable;

/**
 * The line of a connected road; the ordinal is the style number the brush stores.
 */
public enum ConnectedLineStyle implements StringRepresentable {
    /** A solid line 0.125 wide. */
    THIN("thin"),
    DASHED("dashed"),
    /** Two bands at ±3/16. */
    DOUBLE("double"),
    /** A solid line 0.25 wide. */
    SOLID("solid");

    private final String name;

    ConnectedLineStyle(String name) {
        this.name = name;
    }

    /**
     * Out-of-range numbers are clamped to 0..3.
     */
    public static ConnectedLineStyle byIndex(int index) {
        return values()[Math.max(0, Math.min(values().length - 1, index))];
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}

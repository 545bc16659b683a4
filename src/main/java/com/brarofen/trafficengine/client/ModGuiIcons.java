/*
 * Lists GUI icons by column and row on a 16-pixel icon grid, returned through the IIconEnum
 * multiplier getters.
 */
package com.brarofen.trafficengine.client;

import com.brarofen.trafficengine.block.data.IIconEnum;

/** GUI icons on the 16-pixel grid of {@code trafficengine:textures/gui/icons.png}. */
public enum ModGuiIcons implements IIconEnum {
    /**
     * ERASE sits in column 0 and EDIT beside it in column 1, both in row 0.
     */
    ERASE(0, 0),
    EDIT(1, 0);

    private final int u;
    private final int v;

    ModGuiIcons(int u, int v) {
        this.u = u;
        this.v = v;
    }

    @Override
    public int getUMultiplier() {
        return u;
    }

    @Override
    public int getVMultiplier() {
        return v;
    }
}

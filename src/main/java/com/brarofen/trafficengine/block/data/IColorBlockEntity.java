package com.brarofen.trafficengine.block.data;

import com.brarofen.trafficengine.data.PaintColor;

/**
 * A block entity that holds a paint colour.
 */
public interface IColorBlockEntity {
    PaintColor getColor();

    void setColor(PaintColor color);
}

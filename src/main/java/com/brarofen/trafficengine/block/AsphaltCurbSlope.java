package com.brarofen.trafficengine.block;

/**
 * A layered asphalt curb: layers like the sidewalk slope, and not a road to paint on.
 */
public class AsphaltCurbSlope extends SidewalkSlopeBlock {
}

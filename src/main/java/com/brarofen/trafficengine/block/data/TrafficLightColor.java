package com.brarofen.trafficengine.block.data;

/** The colour of one lamp; NONE is an unlit lamp. */
public enum TrafficLightColor {
    RED,
    YELLOW,
    GREEN,
    NONE;

    /** True for the same signal colour; an unlit lamp is like no colour. */
    public boolean isSimilar(TrafficLightColor other) {
        return this == other && this != NONE;
    }
}

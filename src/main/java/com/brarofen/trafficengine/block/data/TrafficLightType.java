package com.brarofen.trafficengine.block.data;

/** COUNTDOWN lights show the seconds left in a red or green phase. */
public enum TrafficLightType {
    NORMAL,
    COUNTDOWN
}

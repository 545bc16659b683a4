package com.brarofen.trafficengine.block.data;

/**
 * What starts a face's schedule: REDSTONE runs it in a loop while the block is powered; REQUEST
 * faces ignore redstone and run it once per request (a request button press).
 */
public enum TrafficLightTrigger {
    REDSTONE,
    REQUEST
}

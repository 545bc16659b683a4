package com.brarofen.trafficengine.block.data;

/** The kinds of LED device: a one-block pixel sign and the text displays, by width in blocks. */
public enum LedDeviceType {
    LED_SIGN(1, false),
    TRAFFIC_DISPLAY(2, true),
    LARGE_TRAFFIC_DISPLAY(3, true);

    private final int displaySize;
    private final boolean trafficDisplay;

    LedDeviceType(int displaySize, boolean trafficDisplay) {
        this.displaySize = displaySize;
        this.trafficDisplay = trafficDisplay;
    }

    public boolean isTrafficDisplay() {
        return trafficDisplay;
    }

    public int getDisplaySize() {
        return displaySize;
    }
}

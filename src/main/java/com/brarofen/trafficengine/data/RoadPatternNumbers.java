/*
 * Converts road pattern ids to shown numbers: ids 29 and 30 are hidden and stand for 11 and 10,
 * and the remaining ids are renumbered.
 */
package com.brarofen.trafficengine.data;

public final class RoadPatternNumbers {
    public  static final int NARROW_STRAIGHT_ID = 316;

    private RoadPatternNumbers() {
    }

    public static boolean isVisible(int id) {
        return id >= 0 && id < 318 && id != 29 && id != 30;
    }

    public static int canonicalId(int id) {
        if (id == 29) return 11;
        return id == 30 ? 10 : id;
    }

    public static int displayNumber(int id) {
        id = canonicalId(id);
        if (id == NARROW_STRAIGHT_ID) return 2;
        // Example: id 100 becomes old 98 and displays as 99, while NARROW_STRAIGHT_ID always shows
        // 2.
        int old = id > 30 && id < 318 ? id - 2 : id;
        return old >= 2 && old < 314 ? old + 1 : old;
    }
}

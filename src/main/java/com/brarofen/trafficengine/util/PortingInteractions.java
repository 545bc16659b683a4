package com.brarofen.trafficengine.util;

import net.minecraft.class_1269;
import net.minecraft.class_9062;

public final class PortingInteractions {
    private PortingInteractions() {}

    public static class_9062 forItem(class_1269 result) {
        // field_5812 and field_51370 both give field_47728; every other constant maps to its own
        // value.
        return switch (result) {
            case class_1269.field_5812, class_1269.field_51370 -> class_9062.field_47728;
            case class_1269.field_21466 -> class_9062.field_47729;
            case class_1269.field_33562 -> class_9062.field_47730;
            case class_1269.field_5814 -> class_9062.field_47733;
            case class_1269.field_5811 -> class_9062.field_47731;
        };
    }
}

/*
 * Reads a rotation object from model JSON: the marker flag defaults to false when absent, and
 * angle requires an "angle" value.
 */
package com.brarofen.trafficengine.client.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import net.minecraft.util.GsonHelper;

/** Reads smooth-curve rotation settings from model JSON. */
public final class SmoothModelAngles {
    public static final String MARKER = "trafficengine:smooth_curve";

    private SmoothModelAngles() {}

    public static boolean supported(JsonObject rotation) {
        return GsonHelper.getAsBoolean(rotation, MARKER, false);
    }

    public static float angle(JsonObject rotation) {
        float angle = GsonHelper.getAsFloat(rotation, "angle");
        // Angles that are non-finite, beyond 90 degrees either way, or paired with rescale true
        // are rejected.
        if (!Float.isFinite(angle) || Math.abs(angle) > 90f || GsonHelper.getAsBoolean(rotation, "rescale", false)) {
            throw new JsonParseException("Traffic Engine curve rotation must be finite, within 90 degrees and unscaled");
        }
        return angle;
    }
}

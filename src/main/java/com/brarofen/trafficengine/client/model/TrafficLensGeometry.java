package com.brarofen.trafficengine.client.model;

/** Rounded lens silhouette and countdown digit scales. */
public final class TrafficLensGeometry {
    public static final float DEPTH = .18f;
    /** Eight side quads around the lens rim, one per 45 degree step. */
    public static final float[][] SIDES = new float[8][12];
    public static final float[][] NORMALS = new float[8][3];

    /** Countdown scales indexed by digit count and number of narrow digits. */
    private static final float[][] COUNTDOWN_SCALES;

    static {
        // An octagon of radius 2 around (2, -2), extruded from z 1 back to 0.82, matching DEPTH.
        // Side 0 runs from (4, -2) to about (3.414, -0.586), and each normal points outward at the
        // mid-angle.
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4, b = (i + 1) * Math.PI / 4;
            float ax = 2f + 2f * (float) Math.cos(a), ay = -2f + 2f * (float) Math.sin(a);
            float bx = 2f + 2f * (float) Math.cos(b), by = -2f + 2f * (float) Math.sin(b);
            SIDES[i] = new float[]{bx, by, 1f, ax, ay, 1f, ax, ay, .82f, bx, by, .82f};
            NORMALS[i] = new float[]{(float) Math.cos((a + b) / 2), (float) Math.sin((a + b) / 2), 0f};
        }
        // Row 0, and entries with more narrow digits than digits, stay 0.
        COUNTDOWN_SCALES = new float[4][4];
        for (int reading = 1; reading <= 3; reading++) {
            for (int narrowDigits = 0; narrowDigits <= reading; narrowDigits++) {
                // Wide digits are 1.6, narrow ones 0.4 and gaps 0.8. Two wide digits give width
                // 4.0 and, with height 3.2, a diagonal near 5.12 and a scale near 0.71. A single
                // digit fits at 1.
                float filledWidth = narrowDigits * .4f + (reading - narrowDigits) * 1.6f
                        + (reading - 1) * .8f;
                COUNTDOWN_SCALES[reading][narrowDigits] = fitCountdown(filledWidth, 3.2f);
            }
        }
    }

    /** Scale for a countdown with the given digit count, of which narrowDigits are narrow. */
    public static float countdownScale(int reading, int narrowDigits) {
        // Indexes outside 0 to 3 throw.
        return COUNTDOWN_SCALES[reading][narrowDigits];
    }

    /** Scale at which the diagonal of the given bounds fits within 3.65, capped at 1. */
    private static float fitCountdown(float filledWidth, float height) {
        return Math.min(1f, 3.65f / (float) Math.sqrt(filledWidth * filledWidth
                + height * height));
    }

    private TrafficLensGeometry() {}
}

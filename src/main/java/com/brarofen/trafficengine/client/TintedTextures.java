package com.brarofen.trafficengine.client;

/**
 * Blends road and marking colours into one map colour.
 */
public final class TintedTextures {
    private TintedTextures() {}

    /**
     * Weighs the marking by the share of the block top its stroke quads cover (12 floats a quad,
     * block-local).
     */
    public static int strokeMapColor(int roadArgb, int markingArgb, float[] strokeVertices) {
        double area = 0;
        for (int quad = 0; quad + 11 < strokeVertices.length; quad += 12) {
            // Two triangles (0,1,2) and (0,2,3), each half the cross product in x/z.
            for (int v = 1; v <= 2; v++) {
                area += Math.abs((strokeVertices[quad + v * 3] - strokeVertices[quad])
                        * (strokeVertices[quad + (v + 1) * 3 + 2] - strokeVertices[quad + 2])
                        - (strokeVertices[quad + v * 3 + 2] - strokeVertices[quad + 2])
                        * (strokeVertices[quad + (v + 1) * 3] - strokeVertices[quad])) / 2.0;
            }
        }
        return strokeMapColor(roadArgb, markingArgb, Math.min(1.0, area));
    }

    /**
     * Mixes each channel: a fraction of 0 gives the road, 1 the marking.
     */
    public static int strokeMapColor(int roadArgb, int markingArgb, double markingFraction) {
        double t = Math.max(0.0, Math.min(1.0, markingFraction));
        int result = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int road = (roadArgb >>> shift) & 0xFF, marking = (markingArgb >>> shift) & 0xFF;
            result |= ((int) Math.round(road + (marking - road) * t) & 0xFF) << shift;
        }
        return result;
    }
}

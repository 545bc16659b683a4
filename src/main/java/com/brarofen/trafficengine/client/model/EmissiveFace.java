/*
 * Declares paired getters and setters, under a trafficengine$ prefix, for a face's vertex array,
 * its shade normals, and flags for smooth shading, straight-shade matching and emissive rendering.
 */
package com.brarofen.trafficengine.client.model;

public interface EmissiveFace {
    float[] trafficengine$getVertices();

    void trafficengine$setVertices(float[] vertices);

    float[] trafficengine$getShadeNormals();

    void trafficengine$setShadeNormals(float[] normals);

    boolean trafficengine$smoothShade();

    void trafficengine$setSmoothShade(boolean smoothShade);

    boolean trafficengine$matchesStraightShade();

    void trafficengine$setMatchesStraightShade(boolean matches);

    boolean trafficengine$isEmissive();

    void trafficengine$setEmissive(boolean emissive);
}

/*
 * Adds per-face storage to BlockElementFace so that code can attach an emissive flag, vertex
 * positions, shading normals and two shading flags to a face and read them back through
 * EmissiveFace. Every getter returns exactly what its setter last stored, with no checks. Arrays
 * are kept by reference, so later changes by the caller show through.
 */
package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.client.model.EmissiveFace;

import net.minecraft.client.renderer.block.model.BlockElementFace;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(BlockElementFace.class)
public class EmissiveFaceMixin implements EmissiveFace {
    /**
     * False until set.
     */
    @Unique private boolean trafficengine$emissive;
    /**
     * Both arrays stay null until set, so readers must handle faces that were never filled in.
     */
    @Unique private float[] trafficengine$vertices;
    @Unique private float[] trafficengine$shadeNormals;
    /**
     * Both shading flags default to false.
     */
    @Unique private boolean trafficengine$smoothShade;
    @Unique private boolean trafficengine$matchesStraightShade;

    @Override public float[] trafficengine$getShadeNormals()        { return trafficengine$shadeNormals; }
    @Override public void    trafficengine$setShadeNormals(float[] n){ trafficengine$shadeNormals = n; }
    @Override public boolean trafficengine$smoothShade()            { return trafficengine$smoothShade; }
    @Override public void    trafficengine$setSmoothShade(boolean v){ trafficengine$smoothShade = v; }
    @Override public boolean trafficengine$matchesStraightShade()   { return trafficengine$matchesStraightShade; }
    @Override public void    trafficengine$setMatchesStraightShade(boolean v) { trafficengine$matchesStraightShade = v; }

    @Override public float[] trafficengine$getVertices()            { return trafficengine$vertices; }
    @Override public void    trafficengine$setVertices(float[] v)   { trafficengine$vertices = v; }
    @Override public boolean trafficengine$isEmissive()             { return trafficengine$emissive; }
    @Override public void    trafficengine$setEmissive(boolean v)   { trafficengine$emissive = v; }
}

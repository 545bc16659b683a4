package com.brarofen.trafficengine.client.model;

import net.minecraft.class_1920;
import net.minecraft.class_2350;
import net.minecraft.class_777;

/** Baked quad that uses the same placed-orientation shade weights as solid blocks. */
public final class PlacementShadeQuad extends class_777 {
	/**
	 * Null when the quad has a normal; shade() then blends the axis weights instead.
	 */
	private final class_2350 shadeDirection;
	private final float xWeight, yWeight, zWeight;
	private final float vertical;
	/**
	 * Null unless per-vertex normals were given; otherwise four floats per vertex: x², y², z² and
	 * signed y. withVertices shares this array with the copy rather than cloning it.
	 */
	private float[] vertexWeights;

	/**
	 * All weights stay zero, so shade() uses only the fixed direction.
	 */
	public PlacementShadeQuad(class_777 original, class_2350 shadeDirection) {
		this(original, shadeDirection, 0, 0, 0, 0);
	}

	private PlacementShadeQuad(
		class_777 original, class_2350 shadeDirection, float xWeight, float yWeight, float zWeight,
		float vertical
	) {
		this(original, original.method_3357(), shadeDirection, xWeight, yWeight, zWeight, vertical);
	}

	/**
	 * Geometry is passed separately so withVertices can swap the vertices while keeping the other
	 * quad attributes.
	 */
	private PlacementShadeQuad(
		class_777 original, int[] geometry, class_2350 shadeDirection, float xWeight, float yWeight,
		float zWeight, float vertical
	) {
		super(
			geometry, original.method_3359(), original.method_3358(), original.method_35788(),
			original.method_24874()
		);
		this.shadeDirection = shadeDirection;
		this.xWeight = xWeight;
		this.yWeight = yWeight;
		this.zWeight = zWeight;
		this.vertical = vertical;
	}

	public static PlacementShadeQuad smooth(class_777 original) {
		// Index 7 holds the packed normal of the first vertex.
		int packed = original.method_3357()[7];
		// The byte casts recover signed components from the low three bytes, e.g. 0x00007F00 gives
		// y = 127.
		float x = (byte) packed;
		float y = (byte) (packed >> 8);
		float z = (byte) (packed >> 16);
		float length = (float) Math.sqrt(x * x + y * y + z * z);
		// A zero normal cannot be normalised, so the fixed direction from original.method_3358()
		// is used instead.
		if (length == 0) return new PlacementShadeQuad(original, original.method_3358());

		x /= length;
		y /= length;
		z /= length;
		// The squared unit components sum to 1, so shade() takes a weighted average. For example,
		// normal (0.6, 0.8, 0) gives x 0.36 and y 0.64.
		return new PlacementShadeQuad(original, null, x * x, y * y, z * z, y);
	}

	/**
	 * xyz must hold at least 12 floats, three per vertex in vertex order. Null keeps whole-quad
	 * shading.
	 */
	public static PlacementShadeQuad smooth(class_777 original, float[] xyz) {
		PlacementShadeQuad result = smooth(original);
		if (xyz == null) return result;

		result.vertexWeights = new float[16];
		for (int vertex = 0; vertex < 4; vertex++) {
			float x = xyz[vertex * 3], y = xyz[vertex * 3 + 1], z = xyz[vertex * 3 + 2];
			float inverse = 1 / (float) Math.sqrt(x * x + y * y + z * z);
			x *= inverse;
			y *= inverse;
			z *= inverse;
			result.vertexWeights[vertex * 4] = x * x;
			result.vertexWeights[vertex * 4 + 1] = y * y;
			result.vertexWeights[vertex * 4 + 2] = z * z;
			result.vertexWeights[vertex * 4 + 3] = y;
		}
		return result;
	}

	public PlacementShadeQuad withVertices(int[] geometry) {
		PlacementShadeQuad result = new PlacementShadeQuad(
			this, geometry, shadeDirection, xWeight, yWeight, zWeight, vertical
		);
		result.vertexWeights = vertexWeights;
		return result;
	}

	public boolean hasVertexShade() {
		return vertexWeights != null;
	}

	/**
	 * vertex must be 0 to 3. Without per-vertex weights every vertex gets the whole-quad shade.
	 */
	public float shade(class_1920 level, int vertex) {
		if (vertexWeights == null) return shade(level);
		int offset = vertex * 4;
		float up = level.method_24852(class_2350.field_11036, method_24874());
		float down = level.method_24852(class_2350.field_11033, method_24874());
		return vertexShade(offset, level.method_24852(class_2350.field_11034, method_24874()),
			level.method_24852(class_2350.field_11043, method_24874()), up, down);
	}

	private float vertexShade(int offset, float east, float north, float up, float down) {
		// This is the same blend as shade(level), with per-vertex weights. Signed y picks between
		// up and down: 1 gives up, -1 gives down, and 0 gives their average. East and north serve
		// both signs because the squared weights lose the sign.
		return Math.min(1, vertexWeights[offset] * east + vertexWeights[offset + 2] * north
			+ vertexWeights[offset + 1] * ((up + down) * 0.5F + vertexWeights[offset + 3] * (up - down) * 0.5F));
	}

	/**
	 * Scales each vertex brightness by that vertex's shade relative to the shade of the whole quad.
	 */
	public void applyVertexShade(class_1920 level, float[] ambient) {
		if (vertexWeights == null) return;
		float base = shade(level);
		// Guards the division below against a zero or negative base.
		if (base <= 0) return;
		float east = level.method_24852(class_2350.field_11034, method_24874());
		float north = level.method_24852(class_2350.field_11043, method_24874());
		float up = level.method_24852(class_2350.field_11036, method_24874());
		float down = level.method_24852(class_2350.field_11033, method_24874());
		// Each vertex is scaled by its shade relative to the quad's shade. For example, base 0.8
		// and vertex 0.6 multiply by 0.75. ambient needs at least four entries.
		for (int vertex = 0; vertex < 4; vertex++)
			ambient[vertex] *= vertexShade(vertex * 4, east, north, up, down) / base;
	}

	public class_2350 getShadeDirection() {
		return shadeDirection;
	}

	public float shade(class_1920 level) {
		if (shadeDirection != null)
			return level.method_24852(shadeDirection, method_24874());
		// Zero weights skip the lookup entirely.
		float east = xWeight == 0 ? 0 : xWeight * level.method_24852(class_2350.field_11034, method_24874());
		float north = zWeight == 0 ? 0 : zWeight * level.method_24852(class_2350.field_11043, method_24874());
		float up = level.method_24852(class_2350.field_11036, method_24874());
		float down = level.method_24852(class_2350.field_11033, method_24874());
		// Clamped to 1. An upward normal gives yWeight 1 and vertical 1, which is exactly the up
		// shade.
		return Math.min(1, east + north + yWeight * ((up + down) * 0.5F + vertical * (up - down) * 0.5F));
	}
}

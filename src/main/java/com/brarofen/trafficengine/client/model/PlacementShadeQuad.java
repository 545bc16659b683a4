/*
 * Wraps a baked quad so that its brightness comes either from one fixed face direction or from the
 * level's directional shades, weighted by the quad's normal. The smooth factories read the normal
 * from the first vertex's packed data and normalise it. They keep the squared components as
 * weights and the signed y part as a vertical factor, and can also store one weight set per vertex
 * from separate normals. Callers ask shade for the whole-quad value or a single vertex's value, or
 * pass an ambient array to applyVertexShade. withVertices swaps the geometry and keeps all the
 * weights.
 */
package com.brarofen.trafficengine.client.model;

import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.core.Direction;
import net.minecraft.client.renderer.block.model.BakedQuad;

/** Baked quad that uses the same placed-orientation shade weights as solid blocks. */
public final class PlacementShadeQuad extends BakedQuad {
	/**
	 * When non-null, this direction alone decides the shade and the weight fields are ignored.
	 */
	private final Direction shadeDirection;
	/**
	 * Squared components of the normalised normal, so for a unit normal they sum to 1.
	 */
	private final float xWeight, yWeight, zWeight;
	/**
	 * Signed y component of the normal, which picks between the up and down shades.
	 */
	private final float vertical;
	/**
	 * Four floats per vertex (x², y², z², signed y), or null when only the whole-quad weights
	 * apply.
	 */
	private float[] vertexWeights;

	public PlacementShadeQuad(BakedQuad original, Direction shadeDirection) {
		// All weights are zero, so the shade comes only from shadeDirection.
		this(original, shadeDirection, 0, 0, 0, 0);
	}

	private PlacementShadeQuad(
		BakedQuad original, Direction shadeDirection, float xWeight, float yWeight, float zWeight,
		float vertical
	) {
		this(original, original.getVertices(), shadeDirection, xWeight, yWeight, zWeight, vertical);
	}

	private PlacementShadeQuad(
		BakedQuad original, int[] geometry, Direction shadeDirection, float xWeight, float yWeight,
		float zWeight, float vertical
	) {
		super(
			geometry, original.getTintIndex(), original.getDirection(), original.getSprite(),
			original.isShade()
		);
		this.shadeDirection = shadeDirection;
		this.xWeight = xWeight;
		this.yWeight = yWeight;
		this.zWeight = zWeight;
		this.vertical = vertical;
	}

	public static PlacementShadeQuad smooth(BakedQuad original) {
		// Index 7 holds the packed normal of the first vertex.
		int packed = original.getVertices()[7];
		// Each cast to byte takes 8 bits as a signed component; only the direction matters because
		// the vector is normalised below.
		float x = (byte) packed;
		float y = (byte) (packed >> 8);
		float z = (byte) (packed >> 16);
		float length = (float) Math.sqrt(x * x + y * y + z * z);
		// A zero normal cannot be normalised, so the fixed direction from original.getDirection()
		// is used instead.
		if (length == 0) return new PlacementShadeQuad(original, original.getDirection());

		x /= length;
		y /= length;
		z /= length;
		// A normal pointing straight up gives weights (0, 1, 0) and vertical 1, so shade reduces
		// to (up+down)/2 + (up-down)/2 = up.
		return new PlacementShadeQuad(original, null, x * x, y * y, z * z, y);
	}

	public static PlacementShadeQuad smooth(BakedQuad original, float[] xyz) {
		PlacementShadeQuad result = smooth(original);
		if (xyz == null) return result;

		// xyz holds three floats for each of four vertices; the weights are packed four per
		// vertex, in the same order as the fields.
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
		// The weight array is shared by reference between both quads.
		result.vertexWeights = vertexWeights;
		return result;
	}

	public boolean hasVertexShade() {
		return vertexWeights != null;
	}

	public float shade(BlockAndTintGetter level, int vertex) {
		if (vertexWeights == null) return shade(level);
		int offset = vertex * 4;
		float up = level.getShade(Direction.UP, isShade());
		float down = level.getShade(Direction.DOWN, isShade());
		return vertexShade(offset, level.getShade(Direction.EAST, isShade()),
			level.getShade(Direction.NORTH, isShade()), up, down);
	}

	/**
	 * Applies the whole-quad blend with one vertex's weights, capped at 1.
	 */
	private float vertexShade(int offset, float east, float north, float up, float down) {
		return Math.min(1, vertexWeights[offset] * east + vertexWeights[offset + 2] * north
			+ vertexWeights[offset + 1] * ((up + down) * 0.5F + vertexWeights[offset + 3] * (up - down) * 0.5F));
	}

	/**
	 * Scales each vertex brightness by that vertex's shade relative to the shade of the whole quad.
	 */
	public void applyVertexShade(BlockAndTintGetter level, float[] ambient) {
		if (vertexWeights == null) return;
		float base = shade(level);
		// A non-positive base would divide by zero or flip the sign, so ambient is left unchanged.
		if (base <= 0) return;
		float east = level.getShade(Direction.EAST, isShade());
		float north = level.getShade(Direction.NORTH, isShade());
		float up = level.getShade(Direction.UP, isShade());
		float down = level.getShade(Direction.DOWN, isShade());
		// For example, a base of 0.8 and a vertex shade of 0.6 scale that vertex's ambient value
		// by 0.75.
		for (int vertex = 0; vertex < 4; vertex++)
			ambient[vertex] *= vertexShade(vertex * 4, east, north, up, down) / base;
	}

	public Direction getShadeDirection() {
		return shadeDirection;
	}

	public float shade(BlockAndTintGetter level) {
		if (shadeDirection != null)
			return level.getShade(shadeDirection, isShade());
		// A zero weight skips the level query for that axis.
		float east = xWeight == 0 ? 0 : xWeight * level.getShade(Direction.EAST, isShade());
		float north = zWeight == 0 ? 0 : zWeight * level.getShade(Direction.NORTH, isShade());
		float up = level.getShade(Direction.UP, isShade());
		float down = level.getShade(Direction.DOWN, isShade());
		// The y weight blends the midpoint of up and down with half their difference times
		// vertical: vertical -1 yields down, and 0 yields the average.
		return Math.min(1, east + north + yWeight * ((up + down) * 0.5F + vertical * (up - down) * 0.5F));
	}
}

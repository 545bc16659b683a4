/*
 * Converts a straight painted line between two cells at the same height into quad vertex data on
 * the top face of each cell the line covers. markings sets up a direction frame and lays one
 * rectangle per row, band and dash. Each rectangle goes through strip to appendPolygon, which
 * clips it to every cell it overlaps and appends vertices to that cell's list; pack then turns the
 * lists into float arrays. single uses the same rectangle and clipping path for one cardinal step
 * through one cell. When appendPolygon returns false, markings drops everything and returns the
 * empty result.
 */
package com.brarofen.trafficengine.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds road line strokes as polygons clipped to each block cell they cross, packed as
 * quad vertices on the cell's top face.
 */
public final class RoadStrokeGeometry {
	record Point(double x, double z) {}
	private RoadStrokeGeometry() {}

	/**
	 * Style 0 is the only narrow line, at 0.125 block; every other style is 0.25 wide.
	 */
	public static double lineWidth(int style) { return style == 0 ? 0.125 : 0.25; }
	public static double positionOffset(int position) { return position == 1 ? -0.1875 : position == 2 ? 0.1875 : 0.0; }

	public static Map<RoadPaintPlan.Cell, float[]> between(RoadPaintPlan.Cell start, RoadPaintPlan.Cell end, int width, int style) {
		return between(start, end, width, style, 2);
	}
	public static Map<RoadPaintPlan.Cell, float[]> between(RoadPaintPlan.Cell start, RoadPaintPlan.Cell end, int width, int style, int dashGap) {
		return between(start, end, width, style, dashGap, 0);
	}
	/**
	 * Uses the default line spacing and no separate center row, and returns only the side
	 * markings.
	 */
	public static Map<RoadPaintPlan.Cell, float[]> between(RoadPaintPlan.Cell start, RoadPaintPlan.Cell end, int width, int style, int dashGap, int position) {
		return markings(start, end, width, style, dashGap, position, RoadPaintPlan.LINE_SPACING, false).sides();
	}

	static RoadPaintPlan.Markings markings(RoadPaintPlan.Cell start, RoadPaintPlan.Cell end, int width, int style, int dashGap, int position, int spacing, boolean yellowCenter) {
		long dx = (long) end.x() - start.x(), dz = (long) end.z() - start.z();
		// These inputs give the empty markings: different heights, a span beyond MAX_DISTANCE on
		// either axis, a width outside 1 to MAX_WIDTH, an unknown style, or a zero-length line.
		if (start.y() != end.y() || Math.max(Math.abs(dx), Math.abs(dz)) > RoadPaintPlan.MAX_DISTANCE || width < 1 || width > RoadPaintPlan.MAX_WIDTH || style < 0 || style > 3 || (dx == 0 && dz == 0)) return RoadPaintPlan.Markings.EMPTY;
		boolean reversed = start.x() > end.x() || (start.x() == end.x() && start.z() > end.z());
		// Swapping so the end with the smaller x (or the smaller z on a tie) comes first makes a
		// line and its reverse build the same geometry.
		if (reversed) { var swap = start; start = end; end = swap; dx = -dx; dz = -dz; }
		double length = Math.hypot(dx, dz);
		// (px, pz) is the direction turned a quarter turn, so each offset sign stays on one fixed
		// side of the line.
		double ux = dx / length, uz = dz / length, px = -uz, pz = ux;
		double cx = start.x() + 0.5, cz = start.z() + 0.5;

		Map<RoadPaintPlan.Cell, List<Float>> sides = new LinkedHashMap<>(), center = yellowCenter && RoadPaintPlan.hasCenterRow(width) ? new LinkedHashMap<>() : null;
		double thickness = lineWidth(style);
		double[] bands = style == 2 ? new double[] { -0.1875, 0.1875 } : new double[] { 0.0 };
		// The position offset applies only to single-row lines; lines with more rows use offset 0.
		double settled = positionOffset(width > 1 ? 0 : position);
		// The swap turns the perpendicular around, so negating the offset keeps the line on the
		// side chosen for the caller's start-to-end direction.
		if (reversed) settled = -settled;
		for (int row = 0; row < width; row++)
			for (double offset : bands) {
				// When there is a center map, the middle row width / 2 goes into it, for example
				// row 1 of 3.
				var output = center != null && row == width / 2 ? center : sides;
				double base = RoadPaintPlan.rowOffset(row, width, spacing) + offset + settled;
				if (style == 1) {
					int gap = dashGap == 4 ? 4 : 2;
					// Each dash is 2 blocks long, starting half a block before the start center.
					// For length 5 and gap 2, the dashes span -0.5 to 1.5 and 3.5 to 5.5. The
					// tolerance lets the last dash end exactly at length + 0.5.
					for (double at = -0.5; at + 2.0 <= length + 0.5 + 1e-8; at += 2 + gap)
						if (!strip(output, start.y(), cx, cz, ux, uz, px, pz, at, at + 2.0, base, thickness)) return RoadPaintPlan.Markings.EMPTY;
				} else if (!strip(output, start.y(), cx, cz, ux, uz, px, pz, -0.5, length + 0.5, base, thickness)) return RoadPaintPlan.Markings.EMPTY;
			}
		return new RoadPaintPlan.Markings(pack(sides), center == null ? Map.of() : pack(center));
	}

	/** A one-block stroke through a single cell along a cardinal direction. */
	public static float[] single(RoadPaintPlan.Cell cell, int dx, int dz, int style, int position) {
		// Only a unit step along x or z is accepted; any other step, or an unknown style, gives an
		// empty array.
		if (Math.abs(dx) + Math.abs(dz) != 1 || style < 0 || style > 3) return new float[0];
		Map<RoadPaintPlan.Cell, List<Float>> output = new LinkedHashMap<>();
		double[] bands = style == 2 ? new double[] { -0.1875, 0.1875 } : new double[] { 0.0 };
		// (-dz, dx) is the same quarter-turned perpendicular that markings uses, and the stroke
		// runs from edge to edge of the cell.
		for (double offset : bands) strip(output, cell.y(), cell.x() + 0.5, cell.z() + 0.5, dx, dz, -dz, dx, -0.5, 0.5, offset + positionOffset(position), lineWidth(style));
		// Only this cell's vertices are returned, even if a band reaches into a neighbouring cell.
		return pack(output).getOrDefault(cell, new float[0]);
	}

	private static boolean strip(Map<RoadPaintPlan.Cell, List<Float>> output, int y, double cx, double cz, double ux, double uz, double px, double pz, double from, double to, double base, double width) {
		// The corners lie at the distances from and to along the line, at half the width on each
		// side of base across it.
		List<Point> polygon = List.of(
			new Point(cx + ux * from + px * (base + width / 2), cz + uz * from + pz * (base + width / 2)),
			new Point(cx + ux * to + px * (base + width / 2), cz + uz * to + pz * (base + width / 2)),
			new Point(cx + ux * to + px * (base - width / 2), cz + uz * to + pz * (base - width / 2)),
			new Point(cx + ux * from + px * (base - width / 2), cz + uz * from + pz * (base - width / 2)));
		return appendPolygon(output, y, polygon, true);
	}

	static Map<RoadPaintPlan.Cell, float[]> pack(Map<RoadPaintPlan.Cell, List<Float>> raw) {
		Map<RoadPaintPlan.Cell, float[]> packed = new LinkedHashMap<>();
		raw.forEach((cell, values) -> { float[] data = new float[values.size()]; for (int i = 0; i < data.length; i++) data[i] = values.get(i); packed.put(cell, data); });
		return Collections.unmodifiableMap(packed);
	}

	static boolean appendPolygon(Map<RoadPaintPlan.Cell, List<Float>> output, int y, List<Point> polygon, boolean oneQuad) {
		return appendPolygon(output, y, polygon, oneQuad, 384);
	}

	static boolean appendPolygon(Map<RoadPaintPlan.Cell, List<Float>> output, int y, List<Point> polygon, boolean oneQuad, int maxVertices) {
		// Shapes with fewer than three points, or with near-zero area, add nothing and still count
		// as success.
		if (polygon.size() < 3 || Math.abs(area(polygon)) < 1e-9) return true;
		// Flooring the bounding box gives every cell the polygon can touch; cells it misses clip
		// to nothing below.
		int left = (int) Math.floor(polygon.stream().mapToDouble(Point::x).min().orElseThrow()), right = (int) Math.floor(polygon.stream().mapToDouble(Point::x).max().orElseThrow());
		int top = (int) Math.floor(polygon.stream().mapToDouble(Point::z).min().orElseThrow()), bottom = (int) Math.floor(polygon.stream().mapToDouble(Point::z).max().orElseThrow());
		for (int cellX = left; cellX <= right; cellX++)
			for (int cellZ = top; cellZ <= bottom; cellZ++) {
				// Four half-plane clips keep only the part inside cellX to cellX + 1 and cellZ to
				// cellZ + 1.
				List<Point> clipped = clip(polygon, 0, cellX, true); clipped = clip(clipped, 0, cellX + 1, false); clipped = clip(clipped, 1, cellZ, true); clipped = clip(clipped, 1, cellZ + 1, false);
				if (clipped.size() < 3 || Math.abs(area(clipped)) < 1e-9) continue;
				// Reversing the pieces with positive area gives every stored polygon the same
				// winding.
				if (area(clipped) > 0) Collections.reverse(clipped);
				List<Float> data = output.computeIfAbsent(new RoadPaintPlan.Cell(cellX, y, cellZ), ignored -> new ArrayList<>());
				// Each fan step emits four vertices. With oneQuad, one quad covers two fan
				// triangles, so a pentagon gives 0,1,2,3 and then 0,3,4,4. Without it, each
				// triangle repeats its last vertex.
				for (int i = 1; i < clipped.size() - 1; i += oneQuad ? 2 : 1) {
					point(data, clipped.get(0), cellX, cellZ); point(data, clipped.get(i), cellX, cellZ); point(data, clipped.get(i + 1), cellX, cellZ); point(data, clipped.get(oneQuad ? Math.min(i + 2, clipped.size() - 1) : i + 1), cellX, cellZ);
				}
				// maxVertices is compared with this cell's float count, three per vertex. Passing
				// it, or the cell limit, stops at once and leaves partial data in output.
				if (output.size() > RoadPaintPlan.MAX_CELLS || data.size() > maxVertices) return false;
			}
		return true;
	}

	private static void point(List<Float> output, Point point, int originX, int originZ) {
		// Coordinates are clamped to the cell and placed just above its top face.
		output.add((float) Math.max(0, Math.min(1, point.x - originX))); output.add(1.003125F); output.add((float) Math.max(0, Math.min(1, point.z - originZ)));
	}

	/**
	 * Returns twice the signed area, summed over a fan of cross products. For example,
	 * (0,0),(1,0),(1,1),(0,1) gives 1 + 1 = 2.
	 */
	static double area(List<Point> polygon) {
		if (polygon.size() < 3) return 0;
		double sum = 0; Point start = polygon.get(0);
		for (int i = 1; i < polygon.size() - 1; i++) { var a = polygon.get(i); var b = polygon.get(i + 1); sum += (a.x - start.x) * (b.z - start.z) - (a.z - start.z) * (b.x - start.x); }
		return sum;
	}
	/**
	 * Clips against one axis-aligned line, keeping points at or past limit when keepGreater is set
	 * and at or below it otherwise.
	 */
	private static List<Point> clip(List<Point> polygon, int axis, double limit, boolean keepGreater) {
		if (polygon.isEmpty()) return new ArrayList<>();
		List<Point> out = new ArrayList<>(); Point previous = polygon.get(polygon.size() - 1); double previousValue = axis == 0 ? previous.x : previous.z; boolean previousInside = keepGreater ? previousValue >= limit : previousValue <= limit;
		for (Point current : polygon) {
			double currentValue = axis == 0 ? current.x : current.z; boolean currentInside = keepGreater ? currentValue >= limit : currentValue <= limit;
			// The inside flags differ, so the two values differ and the interpolation ratio is
			// finite.
			if (previousInside != currentInside) { double ratio = (limit - previousValue) / (currentValue - previousValue); out.add(new Point(previous.x + (current.x - previous.x) * ratio, previous.z + (current.z - previous.z) * ratio)); }
			// Each kept point follows the crossing point of its incoming edge, so vertex order is
			// preserved.
			if (currentInside) out.add(current); previous = current; previousValue = currentValue; previousInside = currentInside;
		}
		return out;
	}
}

/*
 * between checks the corner count and style, builds a polygon and rejects it unless turn finds it
 * strictly convex. It then fills the polygon, and the filled cells become the coverage for every
 * style. Style 3 returns that fill as geometry. The other styles draw an inward band along each
 * edge, clipped to the polygon, and style 2 adds 45° stripes clipped the same way. Any failed
 * append or degenerate polygon returns the shared EMPTY result.
 */
package com.brarofen.trafficengine.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Area markings between 2, 3 or 4 corner cells: style 1 an outline, style 2 an outline with
 * diagonal hatching, style 3 full paint. Two corners span a rectangle over both corner cells;
 * three or four are a convex polygon through the cell centres.
 */
public final class RoadAreaGeometry {
    /**
     * Stroke width in blocks, for both edge bands and hatch stripes.
     */
    private static final double LINE = 0.25;
    /**
     * Spacing between stripe centres, measured across the stripes.
     */
    private static final double HATCH_PERIOD = 1.5;

    /**
     * geometry holds the stroke quads per cell; coverage the cells to paint, at the corners' Y.
     */
    public record Result(Map<RoadPaintPlan.Cell, float[]> geometry, List<RoadPaintPlan.Cell> coverage) {
        /**
         * A single shared empty result returned for every rejection.
         */
        private static final Result EMPTY = new Result(Map.of(), List.of());

        /**
         * Emptiness is judged by coverage, not by geometry.
         */
        public boolean isEmpty() {
            return coverage.isEmpty();
        }
    }

    private RoadAreaGeometry() {}

    /**
     * The shape is clamped to 0..2, then 2 is added. Shape 0 or any negative value gives 2
     * corners, 1 gives 3, and 2 or more gives 4.
     */
    public static int cornerCount(int shape) {
        return Math.max(0, Math.min(2, shape)) + 2;
    }

    public static Result between(List<RoadPaintPlan.Cell> corners, int shape, int style) {
        if (corners.size() != cornerCount(shape) || style < 1 || style > 3) return Result.EMPTY;
        // Every output cell is placed at the first corner's Y.
        int y = corners.get(0).y();
        List<RoadStrokeGeometry.Point> polygon = new ArrayList<>();
        if (corners.size() == 2) {
            RoadPaintPlan.Cell a = corners.get(0), b = corners.get(1);
            double x0 = Math.min(a.x(), b.x()), z0 = Math.min(a.z(), b.z());
            // The +1 makes the rectangle cover both corner cells whole. Corners (2,5) and (0,3)
            // give x 0..3 and z 3..6.
            double x1 = Math.max(a.x(), b.x()) + 1, z1 = Math.max(a.z(), b.z()) + 1;
            polygon.addAll(List.of(new RoadStrokeGeometry.Point(x0, z0), new RoadStrokeGeometry.Point(x1, z0),
                    new RoadStrokeGeometry.Point(x1, z1), new RoadStrokeGeometry.Point(x0, z1)));
        } else {
            // Three or four corners use their cell centres, in the order given.
            for (RoadPaintPlan.Cell corner : corners) polygon.add(new RoadStrokeGeometry.Point(corner.x() + 0.5, corner.z() + 0.5));
        }
        // A rectangle built as above always turns counter-clockwise, giving 1. Collinear or
        // repeated corners give 0 and are rejected.
        int turn = turn(polygon);
        if (turn == 0) return Result.EMPTY;

        Map<RoadPaintPlan.Cell, List<Float>> fill = new LinkedHashMap<>();
        // The full fill is computed for every style because its cells are the coverage.
        if (!RoadStrokeGeometry.appendPolygon(fill, y, polygon, true)) return Result.EMPTY;
        if (style == 3) return new Result(RoadStrokeGeometry.pack(fill), List.copyOf(fill.keySet()));

        Map<RoadPaintPlan.Cell, List<Float>> lines = new LinkedHashMap<>();
        int count = polygon.size();
        for (int i = 0; i < count; i++) {
            RoadStrokeGeometry.Point a = polygon.get(i), b = polygon.get((i + 1) % count);
            // turn has already rejected repeated points, so the length is never zero here.
            double length = Math.hypot(b.x() - a.x(), b.z() - a.z());
            // The inward normal: the left normal for a counter-clockwise turn, the right one otherwise.
            double nx = -(b.z() - a.z()) / length * turn, nz = (b.x() - a.x()) / length * turn;
            List<RoadStrokeGeometry.Point> band = List.of(a, b,
                    new RoadStrokeGeometry.Point(b.x() + nx * LINE, b.z() + nz * LINE),
                    new RoadStrokeGeometry.Point(a.x() + nx * LINE, a.z() + nz * LINE));
            // Clipping trims the part of the band that would stick out past the polygon's other
            // edges at sharp corners.
            if (!RoadStrokeGeometry.appendPolygon(lines, y, clip(band, polygon, turn), true)) return Result.EMPTY;
        }
        if (style == 2) {
            // Stripes at 45°: across runs along (-1, 1), along runs along (1, 1).
            double minAcross = Double.MAX_VALUE, maxAcross = -Double.MAX_VALUE, minAlong = Double.MAX_VALUE, maxAlong = -Double.MAX_VALUE;
            for (RoadStrokeGeometry.Point p : polygon) {
                minAcross = Math.min(minAcross, (p.z() - p.x()) / Math.sqrt(2));
                maxAcross = Math.max(maxAcross, (p.z() - p.x()) / Math.sqrt(2));
                minAlong = Math.min(minAlong, (p.x() + p.z()) / Math.sqrt(2));
                maxAlong = Math.max(maxAlong, (p.x() + p.z()) / Math.sqrt(2));
            }
            // Stripes start at the first multiple of HATCH_PERIOD at or above minAcross. Their
            // positions therefore depend only on world coordinates, not on where the area begins.
            for (double at = Math.ceil(minAcross / HATCH_PERIOD) * HATCH_PERIOD; at <= maxAcross; at += HATCH_PERIOD) {
                // Each stripe spans the whole along range and is trimmed to the area by clip.
                List<RoadStrokeGeometry.Point> stripe = List.of(
                        diagonal(minAlong, at - LINE / 2), diagonal(maxAlong, at - LINE / 2),
                        diagonal(maxAlong, at + LINE / 2), diagonal(minAlong, at + LINE / 2));
                if (!RoadStrokeGeometry.appendPolygon(lines, y, clip(stripe, polygon, turn), true)) return Result.EMPTY;
            }
        }
        // For styles 1 and 2 the geometry is the strokes only, but the coverage is still every
        // filled cell.
        return new Result(RoadStrokeGeometry.pack(lines), List.copyOf(fill.keySet()));
    }

    private static RoadStrokeGeometry.Point diagonal(double along, double across) {
        // This inverts the projection: along - across equals 2x/√2, so dividing by √2 gives x
        // back.
        return new RoadStrokeGeometry.Point((along - across) / Math.sqrt(2), (along + across) / Math.sqrt(2));
    }

    /**
     * 1 when every corner turns counter-clockwise, -1 when every corner turns clockwise, 0 for a
     * polygon that is not strictly convex.
     */
    private static int turn(List<RoadStrokeGeometry.Point> polygon) {
        // The sign of the first corner, which every later corner must match.
        int sign = 0;
        for (int i = 0; i < polygon.size(); i++) {
            RoadStrokeGeometry.Point a = polygon.get(i), b = polygon.get((i + 1) % polygon.size()), c = polygon.get((i + 2) % polygon.size());
            double cross = (b.x() - a.x()) * (c.z() - b.z()) - (b.z() - a.z()) * (c.x() - b.x());
            // A near-zero cross product means a straight or doubled corner. It rejects the whole
            // polygon.
            if (Math.abs(cross) < 1e-9) return 0;
            int current = cross > 0 ? 1 : -1;
            if (sign != 0 && current != sign) return 0;
            sign = current;
        }
        return sign;
    }

    /**
     * The part of a shape inside the convex polygon, edge by edge.
     */
    private static List<RoadStrokeGeometry.Point> clip(List<RoadStrokeGeometry.Point> shape, List<RoadStrokeGeometry.Point> polygon, int turn) {
        // The shape is clipped against one polygon edge at a time, and each pass keeps only the
        // part on the inner side.
        List<RoadStrokeGeometry.Point> result = shape;
        // Clipping stops early once nothing is left. An empty list is then returned.
        for (int i = 0; i < polygon.size() && !result.isEmpty(); i++) {
            RoadStrokeGeometry.Point a = polygon.get(i), b = polygon.get((i + 1) % polygon.size());
            List<RoadStrokeGeometry.Point> next = new ArrayList<>();
            for (int j = 0; j < result.size(); j++) {
                RoadStrokeGeometry.Point p = result.get(j), q = result.get((j + 1) % result.size());
                // Multiplying by turn makes a non-negative value mean inside, for either winding.
                double sp = side(a, b, p) * turn, sq = side(a, b, q) * turn;
                if (sp >= 0) next.add(p);
                if ((sp >= 0) != (sq >= 0)) {
                    // t is where the edge p→q crosses the clip line. With sp = 2 and sq = -1, t is
                    // 2/3 of the way from p.
                    double t = sp / (sp - sq);
                    next.add(new RoadStrokeGeometry.Point(p.x() + (q.x() - p.x()) * t, p.z() + (q.z() - p.z()) * t));
                }
            }
            result = next;
        }
        return result;
    }

    private static double side(RoadStrokeGeometry.Point a, RoadStrokeGeometry.Point b, RoadStrokeGeometry.Point p) {
        // The cross product of a→b with a→p. It is positive when p lies to the left of a→b in x-z.
        return (b.x() - a.x()) * (p.z() - a.z()) - (b.z() - a.z()) * (p.x() - a.x());
    }
}

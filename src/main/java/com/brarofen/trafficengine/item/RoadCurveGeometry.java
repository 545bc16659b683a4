/*
 * Turns a few clicked cells into painted lane markings along a smooth curve. path() validates the
 * cells and fits a centripetal Catmull-Rom centre line through them, sampled as cubic Hermite
 * sections about half a block apart. prepare() can then run that line through RoadEdgeAlignment
 * and keep it in a Prepared for reuse. generate() builds one offset stripe outline per row and
 * band stripe, using per-sample miter normals from joints() and, where an End handle is attached,
 * blending toward its ports. append() then cuts each outline into solid or dashed pieces. Any
 * rejected input or failed polygon yields a null path or Markings.EMPTY rather than a partial
 * result.
 */
package com.brarofen.trafficengine.item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Smooth curved lane geometry.
 *
 * <p>A Catmull-Rom centre curve is fitted through the clicked points and then
 * walked to produce parallel lane stripes.</p>
 */
public final class RoadCurveGeometry {
    /**
     * Shape codes. pointCount gives 0 for STRAIGHT, so path() always rejects a STRAIGHT shape.
     */
    public static final int STRAIGHT = 0, CURVE = 1, ROUNDABOUT = 2;

    /**
     * Caps the samples in a centre line: spline() refuses to grow the list past MAX_SEGMENTS + 1
     * points, and path() checks the final count again.
     */
    private static final int MAX_SEGMENTS = 4096;
    /**
     * About 1.657. It multiplies both Hermite tangents on closed shapes, while open curves use
     * 1.0.
     */
    private static final double ROUND_TANGENT = 4.0 * (Math.sqrt(2.0) - 1.0);

    /** Where one lane stripe meets a route end: across coordinate, width and reach. */
    record Port(double coordinate, double width, double reach) {}

    /**
     * A road joining a route end from outside it.
     *
     * <p>{@code dx,dz} is the handle direction, {@code reach} the distance from
     * the route end to the seam, and {@code ports} holds one slot per stripe.</p>
     */
    public record End(int dx, int dz, double reach, Port[] ports) {}

    /**
     * aligned is true only when RoadEdgeAlignment returned a different list; joints() then takes
     * tangents from samples about two blocks apart. start and end are always null on closed paths.
     */
    private record Path(List<RoadStrokeGeometry.Point> points, int y, boolean closed,
                        boolean aligned, End start, End end) {}

    /** An outward unit normal divided by its centre-line dot product. */
    private record Joint(double nx, double nz) {}

    /** A sampled stripe outline with cumulative distance along it. */
    private record Lane(RoadStrokeGeometry.Point[] left, RoadStrokeGeometry.Point[] right, double[] distance) {}

    private RoadCurveGeometry() {}

    /** Validated curve path, reusable across styles and render frames. */
    public static final class Prepared {
        /**
         * Null when validation failed; generate() then returns Markings.EMPTY.
         */
        private final Path path;

        private Prepared(Path path) { this.path = path; }
    }

    /** Build and validate the curve centre once, aligned to the given road surface. */
    public static Prepared prepare(List<RoadPaintPlan.Cell> points, int shape,
                                    RoadEdgeAlignment.Surface surface) {
        return prepare(points, shape, surface, null, null);
    }

    static Prepared prepare(List<RoadPaintPlan.Cell> points, int shape,
                            RoadEdgeAlignment.Surface surface, End startEnd, End endEnd) {
        Path path = path(points, shape, startEnd, endEnd);
        // An invalid shape still gives a Prepared holding a null path, so callers always get an
        // object and simply receive empty markings.
        if (path == null) return new Prepared(null);
        // Alignment sees the original cells and whether each end is seamed, so seamed ends can be
        // handled apart from free ones.
        List<RoadStrokeGeometry.Point> aligned = RoadEdgeAlignment.align(
                path.points, path.closed, points, surface, path.start != null, path.end != null);
        // aligned is decided by reference identity: if align hands back the same list, the path
        // counts as unaligned.
        return new Prepared(new Path(aligned, path.y, path.closed, aligned != path.points,
                path.start, path.end));
    }

    /** Fill every cell passed by the shared centre line. */
    public static Map<RoadPaintPlan.Cell, float[]> between(
            Prepared prepared, int width, int style, int marking, int spacing) {
        // Position is fixed at 0 and the centre row is not split off, so only the side map is
        // returned.
        return markings(prepared, width, style, marking, spacing, false).sides();
    }

    /** Markings of a prepared curve, optionally keeping the centre row apart. */
    static RoadPaintPlan.Markings markings(Prepared prepared, int width, int style, int marking,
                                           int spacing, boolean yellowCenter) {
        // 0.1875 is the half-gap between the two stripes of style 2; spacing goes through
        // normalizeCurveSpacing before rows are offset.
        return generate(prepared == null ? null : prepared.path, width, style, marking, 0,
                RoadStrokeGeometry.lineWidth(style), 0.1875,
                RoadPaintPlan.normalizeCurveSpacing(spacing), yellowCenter);
    }

    /**
     * Clamps into the three known shapes, e.g. 5 becomes ROUNDABOUT and -1 becomes STRAIGHT.
     */
    public static int normalize(int shape) { return Math.max(0, Math.min(2, shape)); }

    public static int pointCount(int shape) {
        switch (shape) {
            case CURVE: return 3;
            case ROUNDABOUT: return 4;
            default: return 0;
        }
    }

    /**
     * No alignment or End handles here; position must be 0 to 2 or the result is empty.
     */
    public static Map<RoadPaintPlan.Cell, float[]> between(
            List<RoadPaintPlan.Cell> points, int shape, int width, int style, int marking, int position) {
        return generate(points, shape, width, style, marking, position,
                RoadStrokeGeometry.lineWidth(style), 0.1875);
    }

    /** Placement preview using the same continuous geometry. */
    public static Map<RoadPaintPlan.Cell, float[]> preview(
            List<RoadPaintPlan.Cell> points, int shape, int style, int marking, int position) {
        return preview(points, shape, 1, style, marking, position, RoadPaintPlan.LINE_SPACING);
    }

    /** Width-aware placement preview using the same continuous geometry. */
    public static Map<RoadPaintPlan.Cell, float[]> preview(
            List<RoadPaintPlan.Cell> points, int shape, int width, int style, int marking,
            int position, int spacing) {
        return previewMarkings(points, shape, width, style, marking, spacing, false).sides();
    }

    /** Width-aware preview, optionally keeping the centre row apart. */
    public static RoadPaintPlan.Markings previewMarkings(
            List<RoadPaintPlan.Cell> points, int shape, int width, int style, int marking,
            int spacing, boolean yellowCenter) {
        // The preview uses its own line width (0.16, or 0.28 for non-zero styles), a band offset
        // of 0.15 and row spacing scaled by 0.3, and never aligns or seams the path.
        return generate(path(points, shape), width, style, marking, 0,
                style == 0 ? 0.16 : 0.28, 0.15, RoadPaintPlan.normalizeCurveSpacing(spacing) * 0.3,
                yellowCenter);
    }

    private static Map<RoadPaintPlan.Cell, float[]> generate(
            List<RoadPaintPlan.Cell> points, int shape, int width, int style, int marking,
            int position, double lineWidth, double bandOffset) {
        return generate(path(points, shape), width, style, marking, position,
                lineWidth, bandOffset);
    }

    private static Map<RoadPaintPlan.Cell, float[]> generate(
            Path path, int width, int style, int marking, int position, double lineWidth,
            double bandOffset) {
        return generate(path, width, style, marking, position, lineWidth, bandOffset,
                RoadPaintPlan.LINE_SPACING, false).sides();
    }

    private static RoadPaintPlan.Markings generate(
            Path path, int width, int style, int marking, int position, double lineWidth,
            double bandOffset, double outerSpacing, boolean yellowCenter) {
        // Any out-of-range width, style or position gives empty markings instead of throwing.
        if (path == null || width < 1 || width > RoadPaintPlan.MAX_WIDTH || style < 0 || style > 3
                || position < 0 || position > 2) return RoadPaintPlan.Markings.EMPTY;
        // outer is the farthest painted edge from the centre line: the outermost row offset, plus
        // the band offset for style 2, plus half a line width.
        double outer = RoadPaintPlan.rowOffset(width - 1, width, outerSpacing) +
                (style == 2 ? bandOffset : 0.0) + lineWidth / 2.0;
        double stubReach = Math.max(endExtent(path.start), endExtent(path.end));
        // A port edge reaching farther than the rows widens outer, so the curvature check in
        // joints() also covers the seam.
        outer = Math.max(outer, stubReach);
        Joint[] joints = joints(path, outer);
        if (joints == null) return RoadPaintPlan.Markings.EMPTY;

        Map<RoadPaintPlan.Cell, List<Float>> sides = new LinkedHashMap<>();
        // The centre row (width / 2) goes to its own map only when yellow centres are asked for
        // and the width has a centre row.
        Map<RoadPaintPlan.Cell, List<Float>> center = yellowCenter
                && RoadPaintPlan.hasCenterRow(width) ? new LinkedHashMap<>() : null;
        // Style 2 paints two stripes per row, on either side of the row offset; every other style
        // paints one.
        double[] stripeExtras = style == 2 ? new double[]{-bandOffset, bandOffset}
                : new double[]{0.0};
        // Cumulative centre arc length, needed only when an End exists, to weigh how close each
        // sample is to a seam.
        double[] stubDistance = path.start == null && path.end == null ? null
                : new double[path.points.size()];
        for (int i = 1; stubDistance != null && i < stubDistance.length; i++)
            stubDistance[i] = stubDistance[i - 1] + distance(path.points.get(i - 1), path.points.get(i));
        for (int row = 0; row < width; row++) {
            for (int stripe = 0; stripe < stripeExtras.length; stripe++) {
                Map<RoadPaintPlan.Cell, List<Float>> target = center != null && row == width / 2
                        ? center : sides;
                double offset = RoadPaintPlan.rowOffset(row, width, outerSpacing) + stripeExtras[stripe];
                // The slot number picks this stripe's port, e.g. width 2 with style 2 gives slots
                // 0 to 3 in row-major order.
                Lane lane = lane(path, joints, offset, lineWidth, stubDistance, row * stripeExtras.length + stripe);
                double length = lane.distance[lane.distance.length - 1];
                if (style == 1) {
                    // Dashes are 2 blocks long, with gaps of 4 for marking 4 and 2 otherwise.
                    int dashGap = marking == 4 ? 4 : 2;
                    if (path.closed) {
                        // A loop is split into whole periods so dashes repeat evenly with no seam,
                        // e.g. length 25 with gap 2 gives floor(25/4) = 6 dashes every 4.17
                        // blocks.
                        int dashes = (int) Math.floor(length / (2 + dashGap));
                        // A loop too short for one dash empties the whole result, not just this
                        // stripe.
                        if (dashes < 1) return RoadPaintPlan.Markings.EMPTY;
                        double period = length / dashes;
                        for (int d = 0; d < dashes; d++) {
                            if (!append(target, path.y, lane, d * period,
                                    d * period + 2.0)) return RoadPaintPlan.Markings.EMPTY;
                        }
                    } else if (!openDashes(target, path, lane, length, dashGap)) {
                        return RoadPaintPlan.Markings.EMPTY;
                    }
                } else if (!append(target, path.y, lane, 0.0, length)) {
                    return RoadPaintPlan.Markings.EMPTY;
                }
            }
        }
        return new RoadPaintPlan.Markings(RoadStrokeGeometry.pack(sides),
                center == null ? Map.of() : RoadStrokeGeometry.pack(center));
    }

    private static Path path(List<RoadPaintPlan.Cell> cells, int shape) {
        return path(cells, shape, null, null);
    }

    private static Path path(List<RoadPaintPlan.Cell> cells, int shape, End startEnd, End endEnd) {
        int count = pointCount(shape);
        // The cell count must match the shape exactly, 3 for a curve and 4 for a roundabout.
        if (cells.size() != count || cells.isEmpty()) return null;
        RoadPaintPlan.Cell base = cells.get(0);
        List<RoadStrokeGeometry.Point> rawPoints = new ArrayList<>(cells.size());
        for (int i = 0; i < cells.size(); i++) {
            RoadPaintPlan.Cell cell = cells.get(i);
            // Every cell must share the first cell's height and lie within MAX_DISTANCE of it on
            // both axes; longs keep the subtraction from overflowing int.
            if (cell.y() != base.y() ||
                    Math.max(Math.abs((long) cell.x() - base.x()),
                            Math.abs((long) cell.z() - base.z())) > RoadPaintPlan.MAX_DISTANCE) return null;
            // Duplicate cells would give zero-length spans that spline() rejects, so they are
            // refused here.
            for (int j = 0; j < i; j++) if (cell.equals(cells.get(j))) return null;
            // Points are kept relative to the first cell so the doubles stay small; the
            // cell-centre offset is added back at the end.
            rawPoints.add(new RoadStrokeGeometry.Point(
                    (long) cell.x() - base.x(), (long) cell.z() - base.z()));
        }
        List<RoadStrokeGeometry.Point> points = new ArrayList<>();
        boolean closed = shape != CURVE;
        if (closed) {
            // A roundabout must be a strictly convex quadrilateral; handles do not apply to closed
            // shapes.
            if (!convex(rawPoints)) return null;
            startEnd = null;
            endEnd = null;
        } else {
            // Attach the first/last logical point to the block-side handle.
            if (startEnd != null) rawPoints.set(0, seam(rawPoints.get(0), startEnd));
            int last = rawPoints.size() - 1;
            if (endEnd != null) rawPoints.set(last, seam(rawPoints.get(last), endEnd));
        }
        // A closed shape has one section per point, the last wrapping back to the first; an open
        // curve has one fewer.
        int rawCount = rawPoints.size(), sections = closed ? rawCount : rawCount - 1;
        points.add(rawPoints.get(0));
        for (int i = 0; i < sections; i++) {
            RoadStrokeGeometry.Point p1 = rawPoints.get(i);
            RoadStrokeGeometry.Point p2 = rawPoints.get((i + 1) % rawCount);
            // An open end has no real neighbour, so a phantom is made by mirroring, e.g. p1 (0,0)
            // and p2 (3,1) give p0 (-3,-1).
            RoadStrokeGeometry.Point p0 = i == 0 && !closed ? mirror(p2, p1)
                    : rawPoints.get((i + rawCount - 1) % rawCount);
            RoadStrokeGeometry.Point p3 = i + 2 == rawCount && !closed ? mirror(p1, p2)
                    : rawPoints.get((i + 2) % rawCount);
            double headTangent = closed ? ROUND_TANGENT : 1.0;
            // Only the first section sees the start handle and only the last sees the end handle.
            if (!spline(points, p0, p1, p2, p3, headTangent,
                    i == 0 ? startEnd : null, i == sections - 1 ? endEnd : null)) return null;
        }
        if (!closed) {
            RoadStrokeGeometry.Point a = points.get(0), b = points.get(1);
            RoadStrokeGeometry.Point lastPoint = points.get(points.size() - 1), beforeLast = points.get(points.size() - 2);
            // A seamed end already reaches its edge; a free end is extended by half a block.
            if (startEnd == null) points.add(0, extend(a, b, 0.5));
            if (endEnd == null) points.add(extend(lastPoint, beforeLast, 0.5));
        }
        double total = 0; for (int i = 1; i < points.size(); i++) total += distance(points.get(i - 1), points.get(i));
        // Rejects NaN or infinite lengths and any centre line shorter than 1 or longer than 1024
        // blocks.
        if (!Double.isFinite(total) || total < 1.0 || total > 1024.0 || points.size() > MAX_SEGMENTS + 1) return null;
        // Shifts the relative points to world coordinates at the centre of the first cell.
        double centerX = base.x() + 0.5, centerZ = base.z() + 0.5;
        for (int i = 0; i < points.size(); i++) {
            RoadStrokeGeometry.Point p = points.get(i);
            points.set(i, new RoadStrokeGeometry.Point(p.x() + centerX, p.z() + centerZ));
        }
        return new Path(points, base.y(), closed, false, startEnd, endEnd);
    }

    private static RoadStrokeGeometry.Point seam(RoadStrokeGeometry.Point logical, End end) {
        // Moves the logical end point out along the handle by the End's reach, placing it on the
        // seam.
        return new RoadStrokeGeometry.Point(logical.x() + end.dx * end.reach,
                logical.z() + end.dz * end.reach);
    }

    /**
     * Every turn of the polygon must bend the same way with a non-zero cross product, e.g. the
     * square (0,0),(2,0),(2,2),(0,2) gives 4 at each corner; a collinear triple fails, and either
     * winding passes.
     */
    private static boolean convex(List<RoadStrokeGeometry.Point> points) {
        double sign = 0;
        for (int i = 0; i < points.size(); i++) {
            RoadStrokeGeometry.Point a = points.get(i);
            RoadStrokeGeometry.Point b = points.get((i + 1) % points.size());
            RoadStrokeGeometry.Point c = points.get((i + 2) % points.size());
            double cross = (b.x() - a.x()) * (c.z() - b.z()) - (b.z() - a.z()) * (c.x() - b.x());
            if (Math.abs(cross) < 1.0e-8 || sign != 0.0 && Math.signum(cross) != sign) return false;
            sign = Math.signum(cross);
        }
        return true;
    }

    private static RoadStrokeGeometry.Point mirror(RoadStrokeGeometry.Point point, RoadStrokeGeometry.Point center) {
        // Reflects point through center.
        return new RoadStrokeGeometry.Point(2 * center.x() - point.x(), 2 * center.z() - point.z());
    }

    private static RoadStrokeGeometry.Point extend(
            RoadStrokeGeometry.Point end, RoadStrokeGeometry.Point previous, double length) {
        // Steps length blocks beyond end, in the direction from previous to end.
        double d = distance(end, previous);
        return new RoadStrokeGeometry.Point(end.x() + (end.x() - previous.x()) * length / d,
                end.z() + (end.z() - previous.z()) * length / d);
    }

    private static double distance(RoadStrokeGeometry.Point a, RoadStrokeGeometry.Point b) {
        return Math.hypot(b.x() - a.x(), b.z() - a.z());
    }

    private static boolean spline(List<RoadStrokeGeometry.Point> output,
            RoadStrokeGeometry.Point p0, RoadStrokeGeometry.Point p1,
            RoadStrokeGeometry.Point p2, RoadStrokeGeometry.Point p3,
            double headTangent, End startEnd, End endEnd) {
        // Knot intervals are square roots of chord lengths, the centripetal parametrisation, and
        // the tangents below are rescaled to the section's unit parameter range.
        double a = Math.sqrt(distance(p0, p1)), b = Math.sqrt(distance(p1, p2)), c = Math.sqrt(distance(p2, p3));
        // Coincident control points would divide by zero, so the section is refused.
        if (Math.min(a, Math.min(b, c)) < 1.0e-8) return false;
        double m1x = b * ((p1.x() - p0.x()) / a - (p2.x() - p0.x()) / (a + b) + (p2.x() - p1.x()) / b);
        double m1z = b * ((p1.z() - p0.z()) / a - (p2.z() - p0.z()) / (a + b) + (p2.z() - p1.z()) / b);
        double m2x = b * ((p2.x() - p1.x()) / b - (p3.x() - p1.x()) / (b + c) + (p3.x() - p2.x()) / c);
        double m2z = b * ((p2.z() - p1.z()) / b - (p3.z() - p1.z()) / (b + c) + (p3.z() - p2.z()) / c);
        m1x *= headTangent; m1z *= headTangent; m2x *= headTangent; m2z *= headTangent;
        // A seamed end leaves along its handle instead of the Catmull-Rom tangent.
        double segmentLength = distance(p1, p2);
        // A seamed end's tangent is the handle scaled by the chord length; the start handle points
        // away from the route, hence the negation.
        if (startEnd != null) { m1x = -startEnd.dx * segmentLength; m1z = -startEnd.dz * segmentLength; }
        if (endEnd != null) { m2x = endEnd.dx * segmentLength; m2z = endEnd.dz * segmentLength; }
        // Length of the equivalent Bezier control polygon (p1, p1+m1/3, p2-m2/3, p2), which is
        // never shorter than the curve. It sets the sample count, e.g. 3.2 gives ceil(6.4) = 7
        // segments.
        double controlLength = (Math.hypot(m1x, m1z) + Math.hypot(m2x, m2z)) / 3.0 +
                Math.hypot(p2.x() - p1.x() - (m1x + m2x) / 3.0, p2.z() - p1.z() - (m1z + m2z) / 3.0);
        int segments = Math.max(4, (int) Math.ceil(controlLength / 0.5));
        // Checked before adding, so an over-long curve fails without filling the list first.
        if (output.size() + segments > MAX_SEGMENTS + 1) return false;
        // p1 is already in the output from the previous section; the last sample is p2 itself so
        // sections join without rounding drift.
        for (int i = 1; i <= segments; i++) if (i == segments) output.add(p2); else {
            double t = (double) i / segments, t2 = t * t, t3 = t2 * t;
            output.add(new RoadStrokeGeometry.Point(
                    (2 * t3 - 3 * t2 + 1) * p1.x() + (t3 - 2 * t2 + t) * m1x + (-2 * t3 + 3 * t2) * p2.x() + (t3 - t2) * m2x,
                    (2 * t3 - 3 * t2 + 1) * p1.z() + (t3 - 2 * t2 + t) * m1z + (-2 * t3 + 3 * t2) * p2.z() + (t3 - t2) * m2z));
        }
        return true;
    }

    /**
     * Each Joint is a miter vector: moving d along it places a point d away from both neighbouring
     * segments. The last sample of a closed path is treated as a repeat of the first, so only
     * count - 1 corners are computed there.
     */
    private static Joint[] joints(Path path, double outer) {
        int count = path.points.size(), corners = path.closed ? count - 1 : count;
        Joint[] joints = new Joint[count];
        double[] arc = new double[count];
        if (path.aligned)
            for (int i = 1; i < count; i++) arc[i] = arc[i - 1]
                    + distance(path.points.get(i - 1), path.points.get(i));
        for (int i = 0; i < corners; i++) {
            End stub = i == 0 ? path.start : i == corners - 1 ? path.end : null;
            // Seamed ends take their normal straight from the handle, so stripe ends sit square to
            // the seam.
            if (stub != null) {
                // The normal runs perpendicular to the handle; the start handle
                // points against the route, so its normal is flipped.
                int direction = i == 0 ? -1 : 1;
                joints[i] = new Joint(-stub.dz * direction, stub.dx * direction);
                continue;
            }
            RoadStrokeGeometry.Point p = path.points.get(i);
            // At open ends the neighbour index clamps to the point itself; the zero-length edge is
            // then replaced by the other edge.
            int pi = path.closed ? (i + corners - 1) % corners : Math.max(0, i - 1);
            int ni = path.closed ? (i + 1) % corners : Math.min(corners - 1, i + 1);
            // On an aligned path, take the tangent from samples about two
            // blocks away rather than from the adjacent ones.
            if (path.aligned) {
                pi = tangentIndex(path, arc, corners, i, -1);
                ni = tangentIndex(path, arc, corners, i, 1);
            }
            RoadStrokeGeometry.Point a = path.points.get(pi), n = path.points.get(ni);
            double ux = p.x() - a.x(), uz = p.z() - a.z(), vx = n.x() - p.x(), vz = n.z() - p.z();
            double ul = Math.hypot(ux, uz), vl = Math.hypot(vx, vz);
            if (ul < 1.0e-8) { ux = vx; uz = vz; ul = vl; }
            if (vl < 1.0e-8) { vx = ux; vz = uz; vl = ul; }
            if (Math.min(ul, vl) < 1.0e-8) return null;
            // The sum of the left normals of the incoming and outgoing edges bisects the corner.
            double mx = -uz / ul - vz / vl, mz = ux / ul + vx / vl, m = Math.hypot(mx, mz);
            if (m < 1.0e-8) return null;
            mx /= m; mz /= m;
            double dot = mx * (-vz / vl) + mz * (vx / vl);
            // dot is the cosine of half the turn; below 0.2 the turn exceeds about 157 degrees and
            // the miter would grow past five times the offset.
            if (dot < 0.2) return null;
            double turnArea = Math.abs(ux * vz - uz * vx);
            // The circumradius through the previous, current and next sample must exceed the
            // outermost edge plus 0.05, or that edge would fold. E.g. u (1,0), v (0,1) give radius
            // 0.707, so an outer of 0.7 is refused.
            if (turnArea > 1.0e-8 && ul * vl * Math.hypot(ux + vx, uz + vz) / (2.0 * turnArea) <= outer + 0.05) return null;
            joints[i] = new Joint(mx / dot, mz / dot);
        }
        if (path.closed) joints[count - 1] = joints[0];
        return joints;
    }

    /** Index of the first sample at least two blocks of arc away in the given direction. */
    private static int tangentIndex(Path path, double[] arc, int corners, int i, int direction) {
        int found = i;
        for (int step = 1; step <= corners / 2; step++) {
            int index = i + direction * step;
            if (!path.closed && (index < 0 || index >= corners)) break;
            found = (index + corners) % corners;
            double arcDistance = Math.abs(arc[found] - arc[i]);
            if (path.closed) arcDistance = Math.min(arcDistance, arc[corners] - arcDistance);
            if (arcDistance >= 2.0) break;
        }
        return found;
    }

    /**
     * E.g. a port at coordinate 0.9 with width 0.2 reaches 0.4 + 0.1 = 0.5 from the block centre.
     */
    private static double endExtent(End end) {
        if (end == null) return 0;
        double extent = 0;
        // Farthest port edge from the block centre.
        for (Port port : end.ports) if (port != null)
            extent = Math.max(extent, Math.abs(port.coordinate - 0.5) + port.width * 0.5);
        return extent;
    }

    private static Port lanePort(End end, int lane, int side) {
        if (end == null) return null;
        // For a negative side the port array is read in reverse, e.g. with four ports slot 0 maps
        // to index 3.
        return end.ports[side > 0 ? lane : end.ports.length - 1 - lane];
    }

    /** 1 at a stub, falling smoothly to 0 four blocks away. */
    private static double influence(double distance) {
        double x = Math.min(1.0, distance / 4.0);
        return 1.0 - x * x * (3.0 - 2.0 * x);
    }

    private static Lane lane(Path path, Joint[] joints, double offset, double lineWidth,
                             double[] stubDistance, int slot) {
        int count = path.points.size();
        // The sign follows the handle direction and decides both the port order and which way the
        // port coordinate counts across the road.
        int startSign = path.start == null ? 1 : path.start.dz != 0 ?
                path.start.dz : -path.start.dx;
        int endSign = path.end == null ? 1 : path.end.dz != 0 ?
                -path.end.dz : path.end.dx;
        Port startPort = lanePort(path.start, slot, startSign);
        Port endPort = lanePort(path.end, slot, endSign);
        // How far this stripe's port reaches past the seam; a positive value adds one straight
        // sample at that end.
        double startExtra = startPort == null ? 0 : startPort.reach - path.start.reach;
        double endExtra = endPort == null ? 0 : endPort.reach - path.end.reach;
        int offsetIndex = startExtra > 0.0 ? 1 : 0;
        int unclamped = offsetIndex + count - 1, samples = unclamped + (endExtra > 0.0 ? 2 : 1);
        RoadStrokeGeometry.Point[] left = new RoadStrokeGeometry.Point[samples];
        RoadStrokeGeometry.Point[] right = new RoadStrokeGeometry.Point[samples];
        double[] distance = new double[samples];
        // Shift from the stripe's own offset to its port position; influence() blends it in near
        // the handle.
        double startOffset = startPort == null ? 0 : (startPort.coordinate - 0.5) * startSign - offset;
        double endOffset = endPort == null ? 0 : (endPort.coordinate - 0.5) * endSign - offset;
        double totalDistance = stubDistance == null ? 0 : stubDistance[count - 1];
        for (int i = 0; i < count; i++) {
            RoadStrokeGeometry.Point p = path.points.get(i);
            Joint joint = joints[i];
            double laneOffset = offset, laneWidth = lineWidth;
            if (startPort != null || endPort != null) {
                double a = startPort == null ? 0 : influence(stubDistance[i]);
                double b = endPort == null ? 0 : influence(totalDistance - stubDistance[i]);
                // When the two ends sit close enough for their influences to overlap, a linear
                // blend by arc fraction keeps a + b at 1. E.g. with total 3 and distance 1, 0.84 +
                // 0.5 becomes 0.67 + 0.33.
                if (a + b > 1.0) { double t = stubDistance[i] / totalDistance; a = 1.0 - t; b = t; }
                laneOffset += startOffset * a + endOffset * b;
                // The stripe width also eases from the line width to the port width near each
                // handle.
                if (startPort != null) laneWidth += (startPort.width - lineWidth) * a;
                if (endPort != null) laneWidth += (endPort.width - lineWidth) * b;
            }
            // Left and right edges lie half a width either side of the blended offset along the
            // miter vector.
            left[offsetIndex + i] = new RoadStrokeGeometry.Point(p.x() + joint.nx * (laneOffset + laneWidth / 2.0),
                    p.z() + joint.nz * (laneOffset + laneWidth / 2.0));
            right[offsetIndex + i] = new RoadStrokeGeometry.Point(p.x() + joint.nx * (laneOffset - laneWidth / 2.0),
                    p.z() + joint.nz * (laneOffset - laneWidth / 2.0));
        }
        if (startExtra > 0.0) {
            left[0] = extendStripe(left[offsetIndex], path.start, startExtra);
            right[0] = extendStripe(right[offsetIndex], path.start, startExtra);
        }
        if (endExtra > 0.0) {
            // The end extension goes after the last centre sample, at index unclamped + 1.
            left[unclamped + 1] = extendStripe(left[unclamped], path.end, endExtra);
            right[unclamped + 1] = extendStripe(right[unclamped], path.end, endExtra);
        }
        // Arc length follows the stripe's own midline, the average of both edges, so dashes keep
        // their length on the inside and outside of a bend.
        for (int i = 1; i < left.length; i++) {
            double dx = (left[i].x() - left[i - 1].x() + right[i].x() - right[i - 1].x()) * 0.5;
            double dz = (left[i].z() - left[i - 1].z() + right[i].z() - right[i - 1].z()) * 0.5;
            distance[i] = distance[i - 1] + Math.hypot(dx, dz);
        }
        return new Lane(left, right, distance);
    }

    private static RoadStrokeGeometry.Point extendStripe(
            RoadStrokeGeometry.Point point, End end, double reach) {
        // Moves the point along the handle direction by reach.
        return new RoadStrokeGeometry.Point(point.x() + end.dx * reach,
                point.z() + end.dz * reach);
    }

    private static boolean openDashes(Map<RoadPaintPlan.Cell, List<Float>> sides,
                                      Path path, Lane lane, double length, int dashGap) {
        // With no end handle, dashes are anchored at the start; the 1e-8 slack keeps a dash that
        // ends exactly at the stripe end.
        if (path.end == null) {
            for (double s = 0; s + 2.0 <= length + 1.0e-8; s += 2 + dashGap)
                if (!append(sides, path.y, lane, s, s + 2.0)) return false;
        } else if (path.start == null) {
            // With only an end handle, dashes are anchored at the end and walk backwards, and the
            // first one may be clipped at 0.
            for (double e = length; e > 1.0e-8; e -= 2 + dashGap)
                if (!append(sides, path.y, lane, Math.max(0, e - 2.0), e)) return false;
        } else {
            if (length <= 4.0) return append(sides, path.y, lane, 0.0, length);
            // With both handles, dashes touch both ends. E.g. length 20 with gap 2 gives (22)/4 =
            // 5 dashes every 4.5 blocks, the last covering 18 to 20.
            int dashes = Math.max(2, (int) ((length + dashGap) / (2 + dashGap)));
            double period = (length - 2.0) / (dashes - 1);
            for (int d = 0; d < dashes; d++)
                if (!append(sides, path.y, lane, d * period, d * period + 2.0))
                    return false;
        }
        return true;
    }

    private static RoadStrokeGeometry.Point lerp(RoadStrokeGeometry.Point a,
                                                  RoadStrokeGeometry.Point b, double t) {
        return new RoadStrokeGeometry.Point(a.x() + (b.x() - a.x()) * t,
                a.z() + (b.z() - a.z()) * t);
    }

    private static boolean append(Map<RoadPaintPlan.Cell, List<Float>> sides,
                                  int y, Lane lane, double start, double end) {
        // A missing key gives insertion point minus one, the index of the last sample before
        // start. E.g. distances [0, 1.5, 3] and start 2 give segment 1.
        int i = Arrays.binarySearch(lane.distance, start);
        if (i < 0) i = -i - 2;
        // Clamped so the search always names a real segment, even when start falls outside the
        // stripe.
        i = Math.max(0, Math.min(lane.distance.length - 2, i));
        while (i < lane.distance.length - 1 && lane.distance[i] < end - 1.0e-9) {
            double overlapStart = Math.max(start, lane.distance[i]);
            double overlapEnd = Math.min(end, lane.distance[i + 1]);
            double span = lane.distance[i + 1] - lane.distance[i];
            // Each overlapped segment gives a quad cut at the matching fractions of both edges;
            // empty overlaps and zero-length segments are skipped.
            if (overlapEnd - overlapStart >= 1.0e-9 && span >= 1.0e-9) {
                double a = (overlapStart - lane.distance[i]) / span;
                double b = (overlapEnd - lane.distance[i]) / span;
                // A false result from the polygon writer stops here and makes generate() return
                // empty markings.
                if (!RoadStrokeGeometry.appendPolygon(sides, y, List.of(
                        lerp(lane.left[i], lane.left[i + 1], a),
                        lerp(lane.left[i], lane.left[i + 1], b),
                        lerp(lane.right[i], lane.right[i + 1], b),
                        lerp(lane.right[i], lane.right[i + 1], a)), true))
                    return false;
            }
            i++;
        }
        return true;
    }
}

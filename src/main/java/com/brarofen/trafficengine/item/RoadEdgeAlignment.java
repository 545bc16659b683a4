package com.brarofen.trafficengine.item;

import java.util.ArrayList;
import java.util.List;

/**
 * Centres a sampled curve on the road it runs along: each sample moves across the curve to the
 * middle between the road edges found on both sides.
 */
public final class RoadEdgeAlignment {
    /**
     * 1 for matching road at a column, 0 for none, -1 for an unloaded column.
     */
    public interface Surface {
        int at(int x, int z);
    }

    private static final double STEP = 0.25;
    private static final double REACH = 12.0;

    private RoadEdgeAlignment() {}

    /**
     * Returns the same list when no sample moved, when the surface is missing, or when an unloaded
     * column is met. Seamed ends stay where they are; a closed path ends on a copy of its first
     * point.
     */
    static List<RoadStrokeGeometry.Point> align(List<RoadStrokeGeometry.Point> points, boolean closed,
            List<RoadPaintPlan.Cell> cells, Surface surface, boolean startSeamed, boolean endSeamed) {
        if (surface == null || points.size() < 2 || cells.isEmpty()) return points;
        int count = closed ? points.size() - 1 : points.size();
        List<RoadStrokeGeometry.Point> aligned = new ArrayList<>(points);
        boolean moved = false;
        for (int i = 0; i < count; i++) {
            if (!closed && (i == 0 && startSeamed || i == count - 1 && endSeamed)) continue;
            RoadStrokeGeometry.Point before = points.get(closed ? (i + count - 1) % count : Math.max(0, i - 1));
            RoadStrokeGeometry.Point after = points.get(closed ? (i + 1) % count : Math.min(count - 1, i + 1));
            double tx = after.x() - before.x(), tz = after.z() - before.z(), length = Math.hypot(tx, tz);
            if (length < 1e-8) continue;
            RoadStrokeGeometry.Point p = points.get(i);
            double nx = -tz / length, nz = tx / length;
            double left = edge(surface, p, nx, nz), right = edge(surface, p, -nx, -nz);
            if (Double.isNaN(left) || Double.isNaN(right)) return points;
            if (Double.isInfinite(left) || Double.isInfinite(right)) continue;
            double shift = (left - right) / 2;
            if (Math.abs(shift) < 1e-6) continue;
            aligned.set(i, new RoadStrokeGeometry.Point(p.x() + nx * shift, p.z() + nz * shift));
            moved = true;
        }
        if (!moved) return points;
        if (closed) aligned.set(count, aligned.get(0));
        return aligned;
    }

    /**
     * The distance from p to the road edge along (dx, dz): NaN for an unloaded column, infinity
     * when p is off the road or no edge lies within reach.
     */
    private static double edge(Surface surface, RoadStrokeGeometry.Point p, double dx, double dz) {
        for (double distance = 0; distance <= REACH; distance += STEP) {
            int road = surface.at((int) Math.floor(p.x() + dx * distance), (int) Math.floor(p.z() + dz * distance));
            if (road < 0) return Double.NaN;
            if (road == 0) return distance == 0 ? Double.POSITIVE_INFINITY : distance;
        }
        return Double.POSITIVE_INFINITY;
    }
}

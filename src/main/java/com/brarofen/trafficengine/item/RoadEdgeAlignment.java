package com.brarofen.trafficengine.item;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Keeps a sampled curve where the clicks put it across the road: at each clicked cell it measures
 * how far across the road surface the curve runs, between the edges on both sides, and moves every
 * sample across the curve to that same share of the road's width there.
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
     * Returns the same list when no sample moved, or when an unloaded column or a clicked cell
     * without road edges on both sides is met. Seamed ends stay where they are; a closed path ends
     * on a copy of its first point.
     */
    static List<RoadStrokeGeometry.Point> align(List<RoadStrokeGeometry.Point> points, boolean closed,
            List<RoadPaintPlan.Cell> cells, Surface surface, boolean startSeamed, boolean endSeamed) {
        int count = closed ? points.size() - 1 : points.size();
        if (surface == null || count < 2 || cells.isEmpty()) return points;
        double[][] edges = new double[count][];
        for (int i = 0; i < count; i++) {
            edges[i] = edges(surface, points, closed, count, i);
            if (edges[i] == null) return points;
        }
        // The share across the road at each clicked cell, keyed by its nearest sample.
        TreeMap<Integer, Double> shares = new TreeMap<>();
        for (RoadPaintPlan.Cell cell : cells) {
            int nearest = 0;
            for (int i = 1; i < count; i++) {
                if (Math.hypot(points.get(i).x() - cell.x() - 0.5, points.get(i).z() - cell.z() - 0.5)
                        < Math.hypot(points.get(nearest).x() - cell.x() - 0.5, points.get(nearest).z() - cell.z() - 0.5)) nearest = i;
            }
            double[] edge = edges[nearest];
            if (Double.isInfinite(edge[0]) || Double.isInfinite(edge[1])) return points;
            shares.put(nearest, edge[0] / (edge[0] + edge[1]));
        }
        List<RoadStrokeGeometry.Point> aligned = new ArrayList<>(points);
        boolean moved = false;
        for (int i = 0; i < count; i++) {
            if (!closed && (i == 0 && startSeamed || i == count - 1 && endSeamed)) continue;
            double left = edges[i][0], right = edges[i][1];
            if (Double.isInfinite(left) || Double.isInfinite(right)) continue;
            var below = shares.floorEntry(i);
            var above = shares.ceilingEntry(i);
            double share = below == null ? above.getValue() : above == null || above.getKey().equals(below.getKey())
                    ? below.getValue()
                    : below.getValue() + (above.getValue() - below.getValue()) * (i - below.getKey()) / (above.getKey() - below.getKey());
            // Moving by s along the left normal takes s off the left distance and adds it on the right.
            double shift = left - share * (left + right);
            if (Math.abs(shift) < 1e-6) continue;
            RoadStrokeGeometry.Point p = points.get(i);
            aligned.set(i, new RoadStrokeGeometry.Point(p.x() + edges[i][2] * shift, p.z() + edges[i][3] * shift));
            moved = true;
        }
        if (!moved) return points;
        if (closed) aligned.set(count, aligned.get(0));
        return aligned;
    }

    /**
     * {left distance, right distance, left normal x, left normal z} at sample i, with an infinite
     * distance where no edge lies within reach or the sample is off the road; null where an
     * unloaded column is met.
     */
    private static double[] edges(Surface surface, List<RoadStrokeGeometry.Point> points, boolean closed, int count, int i) {
        RoadStrokeGeometry.Point before = points.get(closed ? (i + count - 1) % count : Math.max(0, i - 1));
        RoadStrokeGeometry.Point after = points.get(closed ? (i + 1) % count : Math.min(count - 1, i + 1));
        double tx = after.x() - before.x(), tz = after.z() - before.z(), length = Math.hypot(tx, tz);
        if (length < 1e-8) return new double[]{Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, 0, 0};
        double nx = -tz / length, nz = tx / length;
        double left = edge(surface, points.get(i), nx, nz), right = edge(surface, points.get(i), -nx, -nz);
        return Double.isNaN(left) || Double.isNaN(right) ? null : new double[]{left, right, nx, nz};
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

/*
 * Turns quads, each 12 floats for four corners, into a packed list of outline edges and tests
 * which edges lie on the silhouette from a camera. build keys edges by their rounded endpoints in
 * sorted order so both faces sharing an edge meet on one entry, records up to two face normals per
 * edge, drops edges between parallel faces, and writes 15 floats per edge. visible reads that
 * layout at a given edge offset.
 */
package com.brarofen.trafficengine.client.model;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Extracts the outline edges of a quad mesh, dropping edges shared by coplanar faces. */
public final class SelectionMeshEdges {
    private SelectionMeshEdges() {}

    public static float[] build(List<float[]> faces) {
        Map<Key, Edge> edges = new LinkedHashMap<>();
        for (float[] t : faces) {
            float ux = t[3] - t[0], uy = t[4] - t[1], uz = t[5] - t[2];
            float vx = t[6] - t[0], vy = t[7] - t[1], vz = t[8] - t[2];
            // The normal uses only the first three corners; a face whose first three corners are
            // collinear is skipped.
            float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
            double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (length < 1e-10) continue;
            float[] n = {(float) (nx / length), (float) (ny / length), (float) (nz / length)};
            for (int i = 0; i < 4; i++) {
                Point a = Point.of(t, i * 3), b = Point.of(t, ((i + 1) % 4) * 3);
                // Zero-length edges are skipped.
                if (a.equals(b)) continue;
                // Ordering the endpoints makes an edge match whichever direction a face walks it.
                Key key = a.compareTo(b) < 0 ? new Key(a, b) : new Key(b, a);
                Edge previous = edges.get(key);
                if (previous == null) {
                    edges.put(key, new Edge(Arrays.copyOfRange(t, i * 3, i * 3 + 3),
                            Arrays.copyOfRange(t, ((i + 1) % 4) * 3, ((i + 1) % 4) * 3 + 3), n));
                } else if (previous.m == null && dot(previous.n, n) < 0.99999f) {
                    previous.m = n;
                } else if (previous.m == null) {
                    previous.m = n;
                }
            }
        }
        // An edge shared by two coplanar faces is interior and dropped; an unmatched edge packs a
        // zero second normal.
        edges.values().removeIf(edge -> edge.m != null && Math.abs(dot(edge.n, edge.m)) > 0.99999f);
        // Layout per edge: start, end, unit direction, first normal, second normal.
        float[] mesh = new float[edges.size() * 15];
        int cursor = 0;
        for (Edge edge : edges.values()) {
            for (float v : edge.a) mesh[cursor++] = v;
            for (float v : edge.b) mesh[cursor++] = v;
            float dx = edge.b[0] - edge.a[0], dy = edge.b[1] - edge.a[1], dz = edge.b[2] - edge.a[2];
            float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            mesh[cursor++] = dx / length; mesh[cursor++] = dy / length; mesh[cursor++] = dz / length;
            for (float n : edge.n) mesh[cursor++] = n;
            for (int axis = 0; axis < 3; axis++) mesh[cursor++] = edge.m == null ? 0f : edge.m[axis];
        }
        return mesh;
    }

    private static float dot(float[] a, float[] b) { return a[0] * b[0] + a[1] * b[1] + a[2] * b[2]; }

    public static boolean visible(float[] mesh, int edge, double cameraX, double cameraY, double cameraZ) {
        double mx = (mesh[edge] + mesh[edge + 3]) * .5;
        double my = (mesh[edge + 1] + mesh[edge + 4]) * .5;
        double mz = (mesh[edge + 2] + mesh[edge + 5]) * .5;
        double vx = cameraX - mx, vy = cameraY - my, vz = cameraZ - mz;
        // The edge counts as a silhouette when the camera is in front of exactly one face; with a
        // zero second normal b is false, so a lone edge is shown whenever its face points toward
        // the camera.
        boolean a = mesh[edge + 9] * vx + mesh[edge + 10] * vy + mesh[edge + 11] * vz > 1.0e-7;
        boolean b = mesh[edge + 12] * vx + mesh[edge + 13] * vy + mesh[edge + 14] * vz > 1.0e-7;
        return a != b;
    }

    private record Point(long x, long y, long z) implements Comparable<Point> {
        static Point of(float[] t, int i) {
            // Rounding to 1e-5 lets corners that differ only by float noise share a key.
            return new Point(Math.round(t[i] * 100000f), Math.round(t[i + 1] * 100000f), Math.round(t[i + 2] * 100000f));
        }
        @Override public int compareTo(Point other) {
            int result = Long.compare(x, other.x);
            if (result == 0) result = Long.compare(y, other.y);
            return result == 0 ? Long.compare(z, other.z) : result;
        }
    }

    private record Key(Point a, Point b) {}

    private static final class Edge {
        final float[] a, b;
        float[] n, m;
        Edge(float[] a, float[] b, float[] n) { this.a = a; this.b = b; this.n = n; }
    }
}

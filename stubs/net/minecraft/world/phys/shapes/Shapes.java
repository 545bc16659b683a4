// Stand-in for the host (Minecraft 1.21.1): builds and combines voxel shapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    public static final double EPSILON = 1.0E-7;
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    private static final int MAX_CELLS = 1 << 22;

    private Shapes() {}

    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 > x2 || y1 > y2 || z1 > z2) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return create(x1, y1, z1, x2, y2, z2);
    }

    public static VoxelShape create(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x2 - x1 < EPSILON || y2 - y1 < EPSILON || z2 - z1 < EPSILON) return empty();
        if (x1 == 0 && y1 == 0 && z1 == 0 && x2 == 1 && y2 == 1 && z2 == 1) return block();
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }

    public static VoxelShape create(AABB b) { return create(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ); }

    /**
     * Concatenates the two box lists, keeping overlaps and duplicates, where Minecraft joins the
     * shapes with OR into one merged shape.
     */
    public static VoxelShape or(VoxelShape a, VoxelShape b) {
        if (a.isEmpty()) return b;
        if (b.isEmpty()) return a;
        List<AABB> all = new ArrayList<>(a.boxes());
        all.addAll(b.boxes());
        return new VoxelShape(all);
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        VoxelShape s = first;
        for (VoxelShape o : others) s = or(s, o);
        return s;
    }

    public static VoxelShape join(VoxelShape a, VoxelShape b, BooleanOp op) { return joinUnoptimized(a, b, op); }

    public static VoxelShape joinUnoptimized(VoxelShape a, VoxelShape b, BooleanOp op) {
        if (op.apply(false, false)) throw new IllegalArgumentException();
        if (a == b) return op.apply(true, true) ? a : empty();
        Grid g = Grid.of(a, b);
        // Past MAX_CELLS grid cells only OR, FIRST and SECOND get an answer, by concatenation or
        // by returning one input, and other ops throw, unlike Minecraft, which joins shapes of any
        // detail.
        if (g == null) {
            if (op == BooleanOp.OR) return or(a, b);
            if (op == BooleanOp.FIRST) return a;
            if (op == BooleanOp.SECOND) return b;
            throw new UnsupportedOperationException("Shapes too detailed to join in the host stand-in");
        }
        boolean[] cells = new boolean[g.size()];
        for (int i = 0; i < cells.length; i++) cells[i] = op.apply(g.first[i], g.second[i]);
        List<AABB> merged = g.merge(cells);
        return merged.isEmpty() ? empty() : new VoxelShape(merged);
    }

    public static boolean joinIsNotEmpty(VoxelShape a, VoxelShape b, BooleanOp op) {
        if (op.apply(false, false)) throw new IllegalArgumentException();
        Grid g = Grid.of(a, b);
        // For an oversize grid this can throw on ops other than OR, FIRST and SECOND, where
        // Minecraft always answers.
        if (g == null) return !joinUnoptimized(a, b, op).isEmpty();
        for (int i = 0; i < g.size(); i++) if (op.apply(g.first[i], g.second[i])) return true;
        return false;
    }

    @FunctionalInterface
    public interface DoubleLineConsumer {
        void consume(double x1, double y1, double z1, double x2, double y2, double z2);
    }

    /** Both shapes laid on one grid made of every box edge, so cells are wholly in or out of each shape. */
    private static final class Grid {
        final double[] xs, ys, zs;
        final boolean[] first, second;

        private Grid(double[] xs, double[] ys, double[] zs) {
            this.xs = xs;
            this.ys = ys;
            this.zs = zs;
            this.first = new boolean[size()];
            this.second = new boolean[size()];
        }

        static Grid of(VoxelShape a, VoxelShape b) {
            TreeSet<Double> x = new TreeSet<>(), y = new TreeSet<>(), z = new TreeSet<>();
            for (VoxelShape s : new VoxelShape[]{a, b}) for (AABB box : s.boxes()) {
                x.add(box.minX); x.add(box.maxX); y.add(box.minY); y.add(box.maxY); z.add(box.minZ); z.add(box.maxZ);
            }
            if (x.isEmpty()) { x.add(0.0); y.add(0.0); z.add(0.0); }
            if ((long) x.size() * y.size() * z.size() > MAX_CELLS) return null;
            Grid g = new Grid(x.stream().mapToDouble(Double::doubleValue).toArray(), y.stream().mapToDouble(Double::doubleValue).toArray(), z.stream().mapToDouble(Double::doubleValue).toArray());
            g.fill(a, g.first);
            g.fill(b, g.second);
            return g;
        }

        int nx() { return xs.length - 1; }
        int ny() { return ys.length - 1; }
        int nz() { return zs.length - 1; }
        int size() { return Math.max(0, nx()) * Math.max(0, ny()) * Math.max(0, nz()); }
        int index(int i, int j, int k) { return (i * ny() + j) * nz() + k; }

        void fill(VoxelShape s, boolean[] cells) {
            for (AABB b : s.boxes()) {
                int i0 = Arrays.binarySearch(xs, b.minX), i1 = Arrays.binarySearch(xs, b.maxX);
                int j0 = Arrays.binarySearch(ys, b.minY), j1 = Arrays.binarySearch(ys, b.maxY);
                int k0 = Arrays.binarySearch(zs, b.minZ), k1 = Arrays.binarySearch(zs, b.maxZ);
                for (int i = i0; i < i1; i++) for (int j = j0; j < j1; j++) for (int k = k0; k < k1; k++) cells[index(i, j, k)] = true;
            }
        }

        List<AABB> merge(boolean[] cells) {
            boolean[] left = cells.clone();
            List<AABB> out = new ArrayList<>();
            for (int i = 0; i < nx(); i++) for (int j = 0; j < ny(); j++) for (int k = 0; k < nz(); k++) {
                if (!left[index(i, j, k)]) continue;
                int k1 = k + 1;
                while (k1 < nz() && left[index(i, j, k1)]) k1++;
                int j1 = j + 1;
                while (j1 < ny() && rowFull(left, i, j1, k, k1)) j1++;
                int i1 = i + 1;
                while (i1 < nx() && slabFull(left, i1, j, j1, k, k1)) i1++;
                for (int a = i; a < i1; a++) for (int c = j; c < j1; c++) for (int d = k; d < k1; d++) left[index(a, c, d)] = false;
                out.add(new AABB(xs[i], ys[j], zs[k], xs[i1], ys[j1], zs[k1]));
            }
            return out;
        }

        private boolean rowFull(boolean[] left, int i, int j, int k0, int k1) {
            for (int k = k0; k < k1; k++) if (!left[index(i, j, k)]) return false;
            return true;
        }

        private boolean slabFull(boolean[] left, int i, int j0, int j1, int k0, int k1) {
            for (int j = j0; j < j1; j++) if (!rowFull(left, i, j, k0, k1)) return false;
            return true;
        }
    }
}

package com.brarofen.trafficengine.block.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Turns a shape built for north 45 degrees clockwise about the vertical axis. Voxel shapes hold
 * only axis-aligned boxes, so each turned box is cut into slabs along x and every slab gets the
 * z range the turned box covers inside it.
 */
public final class DiagonalVoxelShapes {
    private static final double COS = Math.sqrt(0.5);

    private DiagonalVoxelShapes() {
    }

    /** Turns about the block centre in half-pixel slabs. */
    public static VoxelShape rotateClockwise45(VoxelShape shape) {
        return rotateClockwise45(shape, 0.5, 0.5, 0.5);
    }

    /**
     * Turns about the vertical line through (pivotX, pivotZ), in block units, cutting slabs
     * stepPixels wide (1/16 block each). Large shapes use a coarser step to keep the box count
     * down.
     */
    public static VoxelShape rotateClockwise45(VoxelShape shape, double pivotX, double pivotZ, double stepPixels) {
        double step = stepPixels / 16.0;
        VoxelShape result = Shapes.empty();
        for (AABB box : shape.toAabbs()) {
            // Corners in order around the footprint, turned so north goes to north-east.
            double[][] corners = {
                    turn(box.minX, box.minZ, pivotX, pivotZ), turn(box.maxX, box.minZ, pivotX, pivotZ),
                    turn(box.maxX, box.maxZ, pivotX, pivotZ), turn(box.minX, box.maxZ, pivotX, pivotZ)};
            double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
            for (double[] c : corners) {
                minX = Math.min(minX, c[0]);
                maxX = Math.max(maxX, c[0]);
            }
            for (double x0 = minX; x0 < maxX - 1.0E-7; x0 += step) {
                double x1 = Math.min(maxX, x0 + step);
                double[] z = zRange(corners, x0, x1);
                if (z[1] - z[0] > 1.0E-7)
                    result = Shapes.or(result, Shapes.box(x0, box.minY, z[0], x1, box.maxY, z[1]));
            }
        }
        return result.optimize();
    }

    private static double[] turn(double x, double z, double pivotX, double pivotZ) {
        double dx = x - pivotX, dz = z - pivotZ;
        return new double[]{pivotX + (dx - dz) * COS, pivotZ + (dx + dz) * COS};
    }

    /** The z extent of the convex polygon between the vertical lines x0 and x1. */
    private static double[] zRange(double[][] polygon, double x0, double x1) {
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i < polygon.length; i++) {
            double[] a = polygon[i], b = polygon[(i + 1) % polygon.length];
            if (a[0] >= x0 && a[0] <= x1) points.add(a);
            // Where the edge crosses either cut line inside its own span.
            for (double cut : new double[]{x0, x1}) {
                if ((a[0] - cut) * (b[0] - cut) < 0) {
                    double t = (cut - a[0]) / (b[0] - a[0]);
                    points.add(new double[]{cut, a[1] + t * (b[1] - a[1])});
                }
            }
        }
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double[] p : points) {
            min = Math.min(min, p[1]);
            max = Math.max(max, p[1]);
        }
        return points.isEmpty() ? new double[]{0, 0} : new double[]{min, max};
    }
}

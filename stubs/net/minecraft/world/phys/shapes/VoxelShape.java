// Stand-in for the host (Minecraft 1.21.1): a block shape kept as a list of boxes in block-local coordinates.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps a shape as its raw list of boxes, where Minecraft stores a voxel grid. optimize caches a
 * join with the empty shape. forAllEdges gives all twelve edges of every box, so boxes that touch
 * repeat their shared edges, unlike Minecraft, which traces edges from the merged grid.
 */
public class VoxelShape {
    private final List<AABB> boxes;
    @Nullable private VoxelShape optimized;

    VoxelShape(List<AABB> boxes) { this.boxes = Collections.unmodifiableList(boxes); }

    /** Stand-in helper: the boxes as stored (not merged). */
    List<AABB> boxes() { return boxes; }

    public boolean isEmpty() { return boxes.isEmpty(); }

    public double min(Direction.Axis axis) {
        double m = Double.POSITIVE_INFINITY;
        for (AABB b : boxes) m = Math.min(m, b.min(axis));
        return m;
    }

    public double max(Direction.Axis axis) {
        double m = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) m = Math.max(m, b.max(axis));
        return m;
    }

    public AABB bounds() {
        if (isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        return new AABB(min(Direction.Axis.X), min(Direction.Axis.Y), min(Direction.Axis.Z), max(Direction.Axis.X), max(Direction.Axis.Y), max(Direction.Axis.Z));
    }

    public VoxelShape move(double dx, double dy, double dz) {
        if (isEmpty()) return this;
        List<AABB> moved = new ArrayList<>(boxes.size());
        for (AABB b : boxes) moved.add(b.move(dx, dy, dz));
        return new VoxelShape(moved);
    }

    public VoxelShape optimize() {
        if (optimized == null) optimized = boxes.size() <= 1 ? this : Shapes.join(this, Shapes.empty(), BooleanOp.FIRST);
        return optimized;
    }

    public List<AABB> toAabbs() { return new ArrayList<>(optimize().boxes); }

    public void forAllBoxes(Shapes.DoubleLineConsumer consumer) {
        for (AABB b : optimize().boxes) consumer.consume(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ);
    }

    public void forAllEdges(Shapes.DoubleLineConsumer c) {
        for (AABB b : optimize().boxes) {
            double x0 = b.minX, y0 = b.minY, z0 = b.minZ, x1 = b.maxX, y1 = b.maxY, z1 = b.maxZ;
            c.consume(x0, y0, z0, x1, y0, z0); c.consume(x0, y1, z0, x1, y1, z0); c.consume(x0, y0, z1, x1, y0, z1); c.consume(x0, y1, z1, x1, y1, z1);
            c.consume(x0, y0, z0, x0, y1, z0); c.consume(x1, y0, z0, x1, y1, z0); c.consume(x0, y0, z1, x0, y1, z1); c.consume(x1, y0, z1, x1, y1, z1);
            c.consume(x0, y0, z0, x0, y0, z1); c.consume(x1, y0, z0, x1, y0, z1); c.consume(x0, y1, z0, x0, y1, z1); c.consume(x1, y1, z0, x1, y1, z1);
        }
    }

    /** The slice of this shape touching the given face of the block, stretched through the block's depth. */
    public VoxelShape getFaceShape(Direction side) {
        Direction.Axis axis = side.getAxis();
        double at = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1.0 - 1.0E-7 : 1.0E-7;
        List<AABB> face = new ArrayList<>();
        for (AABB b : boxes) {
            if (b.min(axis) <= at && at < b.max(axis)) {
                face.add(switch (axis) {
                    case X -> new AABB(0, b.minY, b.minZ, 1, b.maxY, b.maxZ);
                    case Y -> new AABB(b.minX, 0, b.minZ, b.maxX, 1, b.maxZ);
                    case Z -> new AABB(b.minX, b.minY, 0, b.maxX, b.maxY, 1);
                });
            }
        }
        return face.isEmpty() ? Shapes.empty() : new VoxelShape(face);
    }

    @Override public String toString() { return "VoxelShape" + boxes; }
}

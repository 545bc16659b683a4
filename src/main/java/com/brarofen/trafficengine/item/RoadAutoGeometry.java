/*
 * Computes the flat quad mesh for the road lines inside one block, with X and Z running from 0 to
 * 1. The caller passes one port coordinate per horizontal side, using a non-finite value where a
 * side has no line. Zero or one port is padded out to a line along the facing. Two opposite ports
 * give a straight strip, or an S-bend when their coordinates differ. Two adjacent ports give an
 * arc around the shared corner, and three or four ports meet at a common centre. Each path is
 * widened into quads per band and packed through RoadStrokeGeometry.
 */
package com.brarofen.trafficengine.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;

/**
 * Generates road line meshes for a single block from its connected ports and the selected line style.
 */
public final class RoadAutoGeometry {
    /**
     * Only this cell is read from the packed mesh, so geometry packed into any other cell is
     * dropped.
     */
    private static final RoadPaintPlan.Cell CELL = new RoadPaintPlan.Cell(0, 0, 0);

    private RoadAutoGeometry() {}

    /** Transverse offset of a line position, mirrored for south and west facings. */
    public static double offset(Direction facing, int position) {
        // NORTH and EAST keep the sign of positionOffset, while SOUTH and WEST flip it.
        return RoadStrokeGeometry.positionOffset(position) * ((facing == Direction.NORTH || facing == Direction.EAST) ? 1.0D : -1.0D);
    }

    /** Port coordinate on the edge shared by two strokes, or NaN when neither runs across that edge. */
    static double sharedPort(Direction neighbour, Direction self, int position, Direction diagonal,
            int diagonalPosition) {
        boolean selfAxis = neighbour.getAxis() == self.getAxis();
        boolean diagonalAxis = neighbour.getAxis() == diagonal.getAxis();
        if (!selfAxis && !diagonalAxis) return Double.NaN;
        // A stroke crosses the edge toward neighbour when its facing lies on the same axis as that
        // direction.
        if (!selfAxis) return 0.5D + offset(diagonal, diagonalPosition);
        if (!diagonalAxis) return 0.5D + offset(self, position);
        // Both strokes cross the edge: meet halfway between their offsets.
        return 0.5D + ((offset(self, position) + offset(diagonal, diagonalPosition)) / 2.0D);
    }

    /** Builds the line mesh for one block; ports are indexed by {@link Direction#get2DDataValue()}. */
    public static float[] connected(Direction facing, int lineStyle, int position, double[] connectedPorts) {
        // The array is cloned so that padding ports below leaves the caller's array untouched.
        double[] ports = connectedPorts.clone();
        List<Direction> connected = new ArrayList<>();
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            // connected keeps the horizontal plane's iteration order, and that order decides which
            // port is first and which is last below.
            if (Double.isFinite(ports[direction.get2DDataValue()])) connected.add(direction);
        }
        // With no ports, the line runs straight through along the facing axis, with both ends at
        // the facing line's coordinate.
        if (connected.isEmpty()) {
            ports[facing.get2DDataValue()] = ports[facing.getOpposite().get2DDataValue()] = 0.5D
                    + offset(facing, position);
            connected.add(facing);
            connected.add(facing.getOpposite());
        } else if (connected.size() == 1) {
            Direction candidate = connected.get(0);
            boolean sameAxis = candidate.getAxis() == facing.getAxis();
            Direction terminal = sameAxis ? candidate.getOpposite() : facing;
            ports[terminal.get2DDataValue()] = sameAxis && lineStyle == 2
                    ? ports[candidate.get2DDataValue()] : 0.5D + offset(facing, position);
            connected.add(terminal);
        }

        Map<RoadPaintPlan.Cell, List<Float>> mesh = new LinkedHashMap<>();
        double width = RoadStrokeGeometry.lineWidth(lineStyle);
        // Style 2 draws two parallel bands; every other style draws one centred band.
        double[] bands = lineStyle == 2
                ? new double[] {-3.0D / 16.0D, 3.0D / 16.0D} : new double[] {0.0D};
        if (connected.size() == 2) {
            Direction first = connected.get(0), last = connected.get(1);
            RoadStrokeGeometry.Point a = port(first, ports[first.get2DDataValue()]);
            RoadStrokeGeometry.Point b = port(last, ports[last.get2DDataValue()]);
            // Opposite ports with differing cross coordinates build a 17-point S-curve; equal
            // coordinates give a straight or dashed strip.
            if (first.getOpposite() == last) {
                double axisA = ports[first.get2DDataValue()], axisB = ports[last.get2DDataValue()];
                if (axisA != axisB) {
                    List<RoadStrokeGeometry.Point> bend = new ArrayList<>(17);
                    for (int i = 0; i <= 16; i++) {
                        double along = i / 16.0D;
                        // This is smoothstep 3t² − 2t³: t = 0.25 gives 0.15625 and t = 0.5 gives
                        // 0.5, and its slope is zero at both ends.
                        double smooth = along * along * (3.0D - 2.0D * along);
                        double side = axisA + (axisB - axisA) * smooth;
                        bend.add(first.getAxis() == Direction.Axis.X
                                ? new RoadStrokeGeometry.Point(a.x() + (b.x() - a.x()) * along, side)
                                : new RoadStrokeGeometry.Point(side, a.z() + (b.z() - a.z()) * along));
                    }
                    paintPath(mesh, bend, bands, width, lineStyle);
                } else if (lineStyle == 1) {
                    strip(mesh, a, lerp(a, b, 1.0D / 8.0D), bands, width);
                    strip(mesh, lerp(a, b, 3.0D / 8.0D), lerp(a, b, 5.0D / 8.0D), bands, width);
                    strip(mesh, lerp(a, b, 7.0D / 8.0D), b, bands, width);
                } else {
                    strip(mesh, a, b, bands, width);
                }
            } else {
                // Adjacent ports: (cx, cz) is the block corner between the two sides, so NORTH and
                // EAST give (1, 0).
                double cx = first == Direction.EAST || last == Direction.EAST ? 1D : 0D;
                double cz = first == Direction.SOUTH || last == Direction.SOUTH ? 1D : 0D;
                List<RoadStrokeGeometry.Point> curve = new ArrayList<>();
                for (int i = 0; i <= 16; i++) {
                    if (i == 0) curve.add(a);
                    else if (i == 16) curve.add(b);
                    else {
                        // The sweep runs from a at angle 0 to b at π/2 around the corner. The
                        // endpoints are inserted as a and b themselves, so they sit exactly on the
                        // block edges.
                        double angle = Math.PI * i / 32.0D;
                        curve.add(new RoadStrokeGeometry.Point(
                                cx + (a.x() - cx) * Math.cos(angle) + (b.x() - cx) * Math.sin(angle),
                                cz + (a.z() - cz) * Math.cos(angle) + (b.z() - cz) * Math.sin(angle)));
                    }
                }
                paintPath(mesh, curve, bands, width, lineStyle);
            }
        } else {
            // North and south ports hold x coordinates, and east and west ports hold z. Each
            // centre coordinate averages its pair, falling back to the facing line's coordinate
            // when both are missing.
            double cx = mean(ports[Direction.NORTH.get2DDataValue()], ports[Direction.SOUTH.get2DDataValue()],
                    0.5D + offset(facing, position));
            double cz = mean(ports[Direction.EAST.get2DDataValue()], ports[Direction.WEST.get2DDataValue()],
                    0.5D + offset(facing, position));
            RoadStrokeGeometry.Point center = new RoadStrokeGeometry.Point(cx, cz);
            for (Direction direction : connected) {
                RoadStrokeGeometry.Point port = port(direction, ports[direction.get2DDataValue()]);
                // In style 1, each arm is drawn from 0 to 0.25 and from 0.75 to 1 of the way from
                // the centre to its port.
                if (lineStyle == 1) {
                    strip(mesh, center, lerp(center, port, 0.25D), bands, width);
                    strip(mesh, lerp(center, port, 0.75D), port, bands, width);
                } else {
                    strip(mesh, center, port, bands, width);
                }
            }
        }
        // If nothing was emitted for the cell, an empty array is returned.
        return RoadStrokeGeometry.pack(mesh).getOrDefault(CELL, new float[0]);
    }

    private static void paintPath(Map<RoadPaintPlan.Cell, List<Float>> mesh,
            List<RoadStrokeGeometry.Point> path, double[] bands, double width, int lineStyle) {
        // Style 1 keeps points 0 to 2, 6 to 10 and 14 to 16 of the path, which needs the 17-point
        // paths built above.
        if (lineStyle == 1) {
            curvedStrip(mesh, path.subList(0, 3), bands, width);
            curvedStrip(mesh, path.subList(6, 11), bands, width);
            curvedStrip(mesh, path.subList(14, 17), bands, width);
        } else {
            curvedStrip(mesh, path, bands, width);
        }
    }

    /**
     * Example: (0.4, NaN, f) gives 0.4, (0.4, 0.6, f) gives 0.5, and (NaN, NaN, f) gives f.
     */
    private static double mean(double first, double second, double fallback) {
        return Double.isFinite(first)
                ? (Double.isFinite(second) ? (first + second) / 2.0D : first)
                : (Double.isFinite(second) ? second : fallback);
    }

    /**
     * A port sits on its block edge (WEST at x = 0, EAST at x = 1, NORTH at z = 0, SOUTH at z =
     * 1), and the coordinate fills the other axis.
     */
    private static RoadStrokeGeometry.Point port(Direction direction, double coordinate) {
        return new RoadStrokeGeometry.Point(
                direction == Direction.WEST ? 0.0D : direction == Direction.EAST ? 1.0D : coordinate,
                direction == Direction.NORTH ? 0.0D : direction == Direction.SOUTH ? 1.0D : coordinate);
    }

    private static RoadStrokeGeometry.Point lerp(RoadStrokeGeometry.Point first,
            RoadStrokeGeometry.Point second, double fraction) {
        return new RoadStrokeGeometry.Point(first.x() + (second.x() - first.x()) * fraction,
                first.z() + (second.z() - first.z()) * fraction);
    }

    private static void strip(Map<RoadPaintPlan.Cell, List<Float>> mesh, RoadStrokeGeometry.Point a,
            RoadStrokeGeometry.Point b, double[] bands, double width) {
        curvedStrip(mesh, List.of(a, b), bands, width);
    }

    /**
     * For each band, every centre point is pushed along its normal by band ± width/2 to form two
     * rails, and one quad is emitted per consecutive pair of points.
     */
    private static void curvedStrip(Map<RoadPaintPlan.Cell, List<Float>> mesh,
            List<RoadStrokeGeometry.Point> center, double[] bands, double width) {
        for (double band : bands) {
            List<RoadStrokeGeometry.Point> firstSide = new ArrayList<>();
            List<RoadStrokeGeometry.Point> secondSide = new ArrayList<>();
            for (int i = 0; i < center.size(); i++) {
                RoadStrokeGeometry.Point point = center.get(i);
                RoadStrokeGeometry.Point previous = center.get(Math.max(0, i - 1));
                RoadStrokeGeometry.Point next = center.get(Math.min(center.size() - 1, i + 1));
                // The tangent uses the neighbours on both sides, falling back to the point itself
                // at the path ends.
                double tx = next.x() - previous.x(), tz = next.z() - previous.z();
                double length = Math.hypot(tx, tz);
                double nx = -tz / length, nz = tx / length;
                // At an end lying on a block edge, the normal is forced along that edge, so the
                // strip's end edge lies on the block boundary.
                if (i == 0 || i == center.size() - 1) {
                    if (point.x() == 0.0D || point.x() == 1.0D) {
                        nx = 0.0D;
                        nz = Math.signum(tx);
                    } else if (point.z() == 0.0D || point.z() == 1.0D) {
                        nx = -Math.signum(tz);
                        nz = 0.0D;
                    }
                }
                // Example: for band 3/16, the first rail sits at 3/16 + width/2 along the normal
                // and the second at 3/16 − width/2.
                RoadStrokeGeometry.Point a = new RoadStrokeGeometry.Point(
                        point.x() + nx * (band + width / 2.0D), point.z() + nz * (band + width / 2.0D));
                RoadStrokeGeometry.Point b = new RoadStrokeGeometry.Point(
                        point.x() + nx * (band - width / 2.0D), point.z() + nz * (band - width / 2.0D));
                // Only interior points of paths longer than two points are clamped 1/4096 inside
                // the block; end points may stay on the boundary.
                if (center.size() > 2 && i > 0 && i < center.size() - 1) {
                    a = interior(a);
                    b = interior(b);
                }
                firstSide.add(a);
                secondSide.add(b);
            }
            for (int i = 0; i < center.size() - 1; i++) {
                // Each quad runs forward along the first rail and back along the second, so its
                // corners trace the outline without crossing.
                RoadStrokeGeometry.appendPolygon(mesh, 0, List.of(
                        firstSide.get(i), firstSide.get(i + 1),
                        secondSide.get(i + 1), secondSide.get(i)), true, 0x1000);
            }
        }
    }

    private static RoadStrokeGeometry.Point interior(RoadStrokeGeometry.Point point) {
        double inset = 1.0D / 4096.0D;
        return new RoadStrokeGeometry.Point(
                Math.max(inset, Math.min(1.0D - inset, point.x())),
                Math.max(inset, Math.min(1.0D - inset, point.z())));
    }
}

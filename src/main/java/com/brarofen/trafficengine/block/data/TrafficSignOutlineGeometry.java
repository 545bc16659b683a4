/*
 * Builds wireframe outlines for traffic sign plates, their posts and arbitrary boxes as flat float
 * arrays of line segments. Every outline goes through edges, which places the eight box corners,
 * applies an optional tilt, shear or 45-degree turn, and rotates them to the facing. Plate and
 * post outlines are cached per shape ordinal, horizontal direction and mode. Callers get the
 * cached array itself, so they must not write to it.
 */
package com.brarofen.trafficengine.block.data;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class TrafficSignOutlineGeometry {
    /**
     * Indexed [shape][2D direction 0-3][mode 0-3], where a null slot means not yet built. Slot 3
     * holds the spaced outline, which edges builds with its mode 4.
     */
    private static final float[][][][] PLATES = new float[TrafficSignShape.values().length][4][4][];
    private static final float[][][] POLES = new float[TrafficSignShape.values().length][4][];
    private static final double SIN = Math.sin(Math.PI / 8);
    private static final double COS = Math.cos(Math.PI / 8);

    private TrafficSignOutlineGeometry() {
    }

    /**
     * The three-argument form asks for the diagonal outline.
     */
    public static float[] plate(TrafficSignShape shape, Direction facing, boolean tilted) {
        return plate(shape, facing, tilted, true);
    }

    public static float[] plate(
        TrafficSignShape shape,
        Direction facing,
        boolean tilted,
        boolean diagonal
    ) {
        return plate(shape, facing, tilted, diagonal, false);
    }

    public static float[] plate(
        TrafficSignShape shape,
        Direction facing,
        boolean tilted,
        boolean diagonal,
        boolean spaced
    ) {
        int kind = shape.ordinal();
        int dir = facing.get2DDataValue();
        // Tilted takes precedence over spaced, and spaced over diagonal, so a state that is both
        // tilted and diagonal is cached and drawn as tilted.
        int mode = tilted ? 2 : spaced ? 3 : diagonal ? 1 : 0;
        float[] edges = PLATES[kind][dir][mode];
        if (edges == null) {
            AABB plate = null;
            // The plate is the bounding box of every north-facing shape box except the centre post
            // column. Facing is applied later in edges, so one shape lookup serves all four
            // directions.
            for (AABB box : shape.getVoxelShape(Direction.NORTH).toAabbs()) {
                if (centerPole(box)) {
                    continue;
                }
                plate = plate == null ? box : plate.minmax(box);
            }
            if (plate == null) {
                throw new IllegalArgumentException("No sign plate: " + shape);
            }
            // Spaced plates use edges mode 4, which also applies the diagonal turn, so the
            // diagonal argument has no effect once spaced is set.
            PLATES[kind][dir][mode] = edges = edges(plate, facing, spaced ? 4 : mode);
        }
        return edges;
    }

    /**
     * Outline of the centre post below the plate; empty when the plate starts at the bottom.
     */
    public static float[] pole(TrafficSignShape shape, Direction facing) {
        int kind = shape.ordinal();
        int dir = facing.get2DDataValue();
        float[] edges = POLES[kind][dir];
        if (edges == null) {
            double top = plateBottom(shape);
            // For SMALL_UPPER the post runs from y 0 up to 0.5 under the plate. Shapes whose plate
            // starts at 0 cache an empty array, which yields no segments.
            POLES[kind][dir] = edges =
                top <= 0 ? new float[0] : edges(
                    new AABB(0.4375, 0, 0.4375, 0.5625, top, 0.5625),
                    facing,
                    0
                );
        }
        return edges;
    }

    /**
     * Matches the 0.125-wide column from 0.4375 to 0.5625 in x and z, with a small tolerance for
     * floating-point rounding.
     */
    private static boolean centerPole(AABB box) {
        return Math.abs(box.minX - 0.4375) < 1.0E-8
            && Math.abs(box.maxX - 0.5625) < 1.0E-8
            && Math.abs(box.minZ - 0.4375) < 1.0E-8
            && Math.abs(box.maxZ - 0.5625) < 1.0E-8;
    }

    public static float[] box(AABB box, Direction facing, boolean diagonal) {
        return edges(box, facing, diagonal ? 1 : 0);
    }

    public static double plateBottom(TrafficSignShape shape) {
        return shape == TrafficSignShape.SMALL_UPPER ? 0.5
            : shape == TrafficSignShape.RECTANGLE_HORIZONTAL ? 0.25 : 0.0;
    }

    public static float[] shearedBox(AABB box, Direction facing, double rise) {
        return edges(box, facing, 3, rise);
    }

    private static float[] edges(AABB box, Direction facing, int mode) {
        return edges(box, facing, mode, 0);
    }

    private static float[] edges(AABB box, Direction facing, int mode, double rise) {
        double[][] corners = new double[8][3];
        for (int i = 0; i < 8; i++) {
            double x = (i & 1) == 0 ? box.minX : box.maxX;
            double y = (i & 2) == 0 ? box.minY : box.maxY;
            double z = (i & 4) == 0 ? box.minZ : box.maxZ;
            if (mode == 3) {
                // Shear: with rise 0.5, a corner at z 0 moves up 0.25 and a corner at z 1 moves
                // down 0.25.
                y += (0.5 - z) * rise;
            }
            if (mode == 2) {
                // Tilts by 22.5 degrees about the x axis through the block centre, then moves the
                // result 0.75 block towards +z before facing is applied.
                double dy = y - 0.5;
                double dz = z - 0.5;
                y = 0.5 + COS * dy + SIN * dz;
                z = 1.25 - SIN * dy + COS * dz;
            } else if (mode == 1 || mode == 4) {
                if (mode == 4) {
                    // Spaced plates are shifted along z before the diagonal rotation.
                    z -= 0.046875;
                }
                // Rotate 45 degrees about the block centre.
                double dx = x - 0.5;
                double dz = z - 0.5;
                double cos = Math.sqrt(0.5);
                x = 0.5 + (dx - dz) * cos;
                z = 0.5 + (dx + dz) * cos;
            }
            double dx = x - 0.5;
            double dz = z - 0.5;
            x = switch (facing) {
                case EAST -> 0.5 - dz;
                case SOUTH -> 0.5 - dx;
                case WEST -> 0.5 + dz;
                default -> 0.5 + dx;
            };
            z = switch (facing) {
                case EAST -> 0.5 + dx;
                case SOUTH -> 0.5 - dz;
                case WEST -> 0.5 - dx;
                default -> 0.5 + dz;
            };
            corners[i][0] = x;
            corners[i][1] = y;
            corners[i][2] = z;
        }
        // Twelve box edges of nine floats each: the start xyz, the end xyz and the unit direction.
        float[] edges = new float[12 * 9];
        int out = 0;
        for (int i = 0; i < 8; i++) {
            for (int bit = 1; bit <= 4; bit <<= 1) {
                // Each edge joins corner i to the corner that differs from it in one bit. Edges
                // are taken only from the corner where that bit is clear, so each of the 12 edges
                // is written exactly once.
                if ((i & bit) != 0) {
                    continue;
                }
                double[] from = corners[i];
                double[] to = corners[i | bit];
                double dx = to[0] - from[0];
                double dy = to[1] - from[1];
                double dz = to[2] - from[2];
                double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
                for (double value : from) {
                    edges[out++] = (float) value;
                }
                for (double value : to) {
                    edges[out++] = (float) value;
                }
                edges[out++] = (float) (dx / length);
                edges[out++] = (float) (dy / length);
                edges[out++] = (float) (dz / length);
            }
        }
        return edges;
    }
}

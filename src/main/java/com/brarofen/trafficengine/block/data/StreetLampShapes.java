package com.brarofen.trafficengine.block.data;

import com.brarofen.trafficengine.block.RailingGeometry;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Outline shapes of the lamp heads, built facing north and turned for the other three facings. */
public final class StreetLampShapes {
    private static final VoxelShape POST = Block.box(7, 0, 7, 9, 11, 9);

    /** One lantern on top of the post. */
    public static final Map<Direction, VoxelShape> NORMAL = turned(Shapes.or(POST, Block.box(5, 11, 5, 11, 16, 11)));
    /** Two heads on a cross arm, across the facing. */
    public static final Map<Direction, VoxelShape> DOUBLE = turned(Shapes.or(POST,
            Block.box(0, 11, 7, 16, 13, 9), Block.box(0, 9, 6, 4, 13, 10), Block.box(12, 9, 6, 16, 13, 10)));
    /** Two smaller heads on a shorter cross arm. */
    public static final Map<Direction, VoxelShape> SMALL_DOUBLE = turned(Shapes.or(POST,
            Block.box(2, 11, 7, 14, 13, 9), Block.box(2, 9, 6, 5, 12, 10), Block.box(11, 9, 6, 14, 12, 10)));
    /** One arm reaching forward with the head at its end. */
    public static final Map<Direction, VoxelShape> STREET_LIGHT = turned(Shapes.or(POST,
            Block.box(7, 11, 0, 9, 13, 9), Block.box(5, 9, 0, 11, 12, 6)));
    /** The tube housing of the fluorescent lamp, lengthwise along the facing. */
    public static final Map<Direction, VoxelShape> FLUORESCENT = turned(Block.box(5, 6, 1, 11, 9.3, 15));

    private StreetLampShapes() {
    }

    private static Map<Direction, VoxelShape> turned(VoxelShape north) {
        Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            shapes.put(facing, RailingGeometry.rotate(north.optimize(), facing));
        }
        return shapes;
    }
}

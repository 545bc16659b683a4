package com.brarofen.trafficengine.block.data;

import com.brarofen.trafficengine.block.RailingGeometry;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The outline of a traffic sign plate. Built for north in pixels: the half-pixel plate stands in
 * front of the 2-pixel centre post (z 6.5 to 7), and the post reaches from the ground to the
 * plate's top.
 */
public enum TrafficSignShape implements StringRepresentable {
    /** A full-size plate whose own background texture gives its outline. */
    MISC("misc", 0, 0, 16, 16),
    /** A wide plate over the middle half of the block. */
    RECTANGLE_HORIZONTAL("rectangle_horizontal", 0, 4, 16, 12),
    /** A small plate in the upper half, above a main sign. */
    SMALL_UPPER("small_upper", 4, 8, 12, 16);

    private final String name;
    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    TrafficSignShape(String name, double x0, double y0, double x1, double y1) {
        this.name = name;
        VoxelShape north = Shapes.or(Block.box(x0, y0, 6.5, x1, y1, 7), Block.box(7, 0, 7, 9, y1, 9));
        for (Direction facing : Direction.Plane.HORIZONTAL)
            shapes.put(facing, RailingGeometry.rotate(north, facing));
    }

    public VoxelShape getVoxelShape(Direction facing) {
        return shapes.get(facing);
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}

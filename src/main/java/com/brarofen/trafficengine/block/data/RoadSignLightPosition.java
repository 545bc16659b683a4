/*
 * Finds the block that holds a sample point just in front of a road information sign's face,
 * starting from the sign's own block. The point is built in north-facing local coordinates, turned
 * 45 degrees when the sign is diagonal, rotated to the sign's facing, and then floored to a block
 * offset.
 */
package com.brarofen.trafficengine.block.data;

import com.brarofen.trafficengine.block.RoadInformationSignBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public final class RoadSignLightPosition {
    private RoadSignLightPosition() {
    }

    public static BlockPos sample(BlockPos origin, BlockState state) {
        RoadInformationSignBlock sign = (RoadInformationSignBlock) state.getBlock();
        boolean mounted = Boolean.TRUE.equals(state.getValue(RoadInformationSignBlock.POST_MOUNTED));
        boolean wall = Boolean.TRUE.equals(state.getValue(RoadInformationSignBlock.WALL_MOUNTED));
        // frontDepth is divided by 16, so a depth of 4 gives z = 0.25 - 0.5 = -0.25. That floors
        // to -1, the neighbouring block on the north side for a north-facing sign, while EAST maps
        // it to wx = 1.25, the block to the east.
        double z = RoadInformationSignBlock.frontDepth(sign.kind(), mounted, wall) / 16.0 - 0.5;
        double x = 0.5;
        if (Boolean.TRUE.equals(state.getValue(RoadInformationSignBlock.DIAGONAL))) {
            double dz = z - 0.5;
            x = 0.5 - dz * Math.sqrt(0.5);
            z = 0.5 + dz * Math.sqrt(0.5);
        }
        Direction facing = state.getValue(RoadInformationSignBlock.FACING);
        double wx = switch (facing) {
            case EAST -> 1 - z;
            case SOUTH -> 1 - x;
            case WEST -> z;
            default -> x;
        };
        double wz = switch (facing) {
            case EAST -> x;
            case SOUTH -> 1 - z;
            case WEST -> 1 - x;
            default -> z;
        };
        return origin.offset((int) Math.floor(wx), 0, (int) Math.floor(wz));
    }
}

/*
 * Maps a location or a hit point to one signal face. A double traffic light keeps faces 0 and 1
 * inside one block entity, and any other block entity has only face 0. get finds the block entity
 * for a face, and hit picks the face by which side of the block centre the point lies on, measured
 * along the light's facing.
 */
package com.brarofen.trafficengine.util;

import com.brarofen.trafficengine.block.DoubleTrafficLightBlock;
import com.brarofen.trafficengine.block.TrafficLightBlock;
import com.brarofen.trafficengine.block.entity.DoubleTrafficLightBlockEntity;
import com.brarofen.trafficengine.data.WorldLocation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class SignalFaces {
    /** Looks up the block entity for a signal face of a double or single traffic light. */
    public static BlockEntity get(Level level, WorldLocation location) {
        return get(level, location.getLocationBlockPos(), location.signalFace);
    }

    public static BlockEntity get(Level level, BlockPos pos, int face) {
        BlockEntity entity = level.getBlockEntity(pos);
        if (entity instanceof DoubleTrafficLightBlockEntity pair) return pair.face(face);
        // A nonzero face on any other block entity gives null, and face 0 returns the entity as
        // is, even when it is null.
        return face == 0 ? entity : null;
    }

    /** Returns which face (0 or 1) of a double traffic light the hit point lies on. */
    public static int hit(BlockState state, BlockPos pos, Vec3 point) {
        if (!(state.getBlock() instanceof DoubleTrafficLightBlock)) return 0;
        Direction facing = state.getValue(TrafficLightBlock.FACING);
        // Unit step of the facing, so NORTH gives (0, -1).
        double x = facing.getStepX(), z = facing.getStepZ();
        // Diagonal lights turn the vector by 45 degrees, so north (0, -1) becomes about (0.707,
        // -0.707).
        if (state.getValue(TrafficLightBlock.DIAGONAL)) {
            double old = x;
            x = (old - z) * Math.sqrt(0.5);
            z = (old + z) * Math.sqrt(0.5);
        }
        // Dot product of the point's offset from the block centre with the facing. Negative means
        // behind, which is face 1, and zero or more is face 0; facing east with the point at pos.x
        // + 0.2 gives -0.3, so face 1.
        return ((point.x - pos.getX() - .5) * x + (point.z - pos.getZ() - .5) * z < 0) ? 1 : 0;
    }

    private SignalFaces() {
    }
}

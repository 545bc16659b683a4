// Stand-in for the host (Minecraft 1.21.1): keeps the particles added; block breaking adds terrain particles over the block's shape.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Keeps particles and clears them on a level change; destroy puts at least two per axis in each
 * shape box, one per quarter block, so a full cube gets 64.
 */
public class ParticleEngine {
    protected ClientLevel level;
    private final List<Particle> particles = new ArrayList<>();

    public ParticleEngine(ClientLevel level) { this.level = level; }

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    public void add(Particle particle) { particles.add(particle); }

    public void destroy(BlockPos pos, BlockState state) {
        if (state.isAir()) return;
        VoxelShape shape = state.getShape(level, pos);
        shape.forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) -> {
            double sizeX = Math.min(1.0, maxX - minX), sizeY = Math.min(1.0, maxY - minY), sizeZ = Math.min(1.0, maxZ - minZ);
            int countX = Math.max(2, (int) Math.ceil(sizeX / 0.25)), countY = Math.max(2, (int) Math.ceil(sizeY / 0.25)),
                    countZ = Math.max(2, (int) Math.ceil(sizeZ / 0.25));
            for (int i = 0; i < countX; i++) {
                for (int j = 0; j < countY; j++) {
                    for (int k = 0; k < countZ; k++) {
                        double fx = (i + 0.5) / countX, fy = (j + 0.5) / countY, fz = (k + 0.5) / countZ;
                        add(new TerrainParticle(level, pos.getX() + fx * sizeX + minX, pos.getY() + fy * sizeY + minY,
                                pos.getZ() + fz * sizeZ + minZ, fx - 0.5, fy - 0.5, fz - 0.5, state, pos));
                    }
                }
            }
        });
    }

    public void crack(BlockPos pos, Direction side) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return;
        // Minecraft picks a random spot on the face instead.
        add(new TerrainParticle(level, pos.getX() + 0.5 + side.getStepX() * 0.6, pos.getY() + 0.5 + side.getStepY() * 0.6,
                pos.getZ() + 0.5 + side.getStepZ() * 0.6, 0, 0, 0, state, pos));
    }
}

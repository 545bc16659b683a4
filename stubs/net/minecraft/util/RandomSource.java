// Stand-in for the host (Minecraft 1.21.1): a seeded random source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * Seeds from nanoTime alone; the game mixes a per-call unique value into the seed.
     */
    static RandomSource create() { return create(System.nanoTime()); }
    static RandomSource create(long seed) { return new Simple(seed); }

    void setSeed(long seed);
    int nextInt(int bound);

    final class Simple implements RandomSource {
        private final Random random;
        Simple(long seed) { random = new Random(seed); }
        @Override public void setSeed(long seed) { random.setSeed(seed); }
        @Override public int nextInt(int bound) { return random.nextInt(bound); }
    }
}

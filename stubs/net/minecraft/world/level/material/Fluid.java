// Stand-in for the host (Minecraft 1.21.1): a fluid type.
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;

public abstract class Fluid {
    private final FluidState defaultState = new FluidState(this, 0, false);

    public final FluidState defaultFluidState() { return defaultState; }
    public int getTickDelay(LevelReader level) { return 0; }
}

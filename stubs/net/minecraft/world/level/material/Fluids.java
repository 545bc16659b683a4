// Stand-in for the host (Minecraft 1.21.1): the fluids.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid() {
        @Override public String toString() { return "empty"; }
    };
    public static final FlowingFluid WATER = new FlowingFluid("water", 5);
    /**
     * Aliases WATER here; Minecraft's flowing water is a separate fluid.
     */
    public static final FlowingFluid FLOWING_WATER = WATER;

    private Fluids() {}
}

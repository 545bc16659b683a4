// Stand-in for the host (Minecraft 1.21.1): a fluid with a source and flowing amounts 1..8.
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;

public class FlowingFluid extends Fluid {
    private final String name;
    private final int tickDelay;
    private final FluidState[] flowing = new FluidState[9];
    private final FluidState[] fallingFlowing = new FluidState[9];
    private final FluidState source;
    private final FluidState fallingSource;

    public FlowingFluid(String name, int tickDelay) {
        this.name = name;
        this.tickDelay = tickDelay;
        this.source = new FluidState(this, 8, true);
        // Built the same way as source, so a falling state differs only by identity, unlike
        // Minecraft's falling property.
        this.fallingSource = new FluidState(this, 8, true);
        for (int i = 1; i <= 8; i++) {
            flowing[i] = new FluidState(this, i, false);
            fallingFlowing[i] = new FluidState(this, i, false);
        }
    }

    public FluidState getSource(boolean falling) { return falling ? fallingSource : source; }
    public FluidState getFlowing(int amount, boolean falling) { return (falling ? fallingFlowing : flowing)[Math.max(1, Math.min(8, amount))]; }
    @Override public int getTickDelay(LevelReader level) { return tickDelay; }
    @Override public String toString() { return name; }
}

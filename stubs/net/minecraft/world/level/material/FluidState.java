// Stand-in for the host (Minecraft 1.21.1): the fluid in a block space, with its amount.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean source;

    FluidState(Fluid type, int amount, boolean source) {
        this.type = type;
        this.amount = amount;
        this.source = source;
    }

    public Fluid getType() { return type; }
    public boolean isEmpty() { return type == Fluids.EMPTY; }
    public boolean is(Fluid fluid) { return type == fluid; }

    public BlockState createLegacyBlock() {
        // Leaves out Minecraft's extra 8 for falling water, so falling flowing water gets a lower
        // level here.
        if (type == Fluids.WATER || type == Fluids.FLOWING_WATER) return Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, source ? 0 : 8 - Math.min(amount, 8));
        return Blocks.AIR.defaultBlockState();
    }

    @Override public String toString() { return "FluidState{" + type + (source ? ", source" : ", amount=" + amount) + "}"; }
}

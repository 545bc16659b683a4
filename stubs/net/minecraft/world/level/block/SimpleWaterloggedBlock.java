// Stand-in for the host (Minecraft 1.21.1): a block that can hold a water source in its WATERLOGGED property.
package net.minecraft.world.level.block;

public interface SimpleWaterloggedBlock {
}

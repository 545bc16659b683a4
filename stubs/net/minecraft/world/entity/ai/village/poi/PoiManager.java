// Stand-in for the host (Minecraft 1.21.1): the points-of-interest storage a chunk read is handed (unused here).
package net.minecraft.world.entity.ai.village.poi;

public class PoiManager {
}

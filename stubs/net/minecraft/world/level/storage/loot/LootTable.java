// Stand-in for the host (Minecraft 1.21.1): a loot table (the host rolls no loot).
package net.minecraft.world.level.storage.loot;

public class LootTable {
}

// Stand-in for the host (Minecraft 1.21.1): a wood set, named.
package net.minecraft.world.level.block.state.properties;

public record WoodType(String name) {
    public static final WoodType OAK = new WoodType("oak");
}

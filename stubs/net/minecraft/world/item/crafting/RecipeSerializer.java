// Stand-in for the host (Minecraft 1.21.1): reads and writes one kind of recipe.
package net.minecraft.world.item.crafting;

public interface RecipeSerializer<T> {
}

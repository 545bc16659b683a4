// Stand-in for the host (Minecraft 1.21.1): a recipe over some input.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public interface Recipe<T extends RecipeInput> {
    ItemStack getResultItem(HolderLookup.Provider registries);

    default NonNullList<ItemStack> getRemainingItems(T input) {
        NonNullList<ItemStack> remaining = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < remaining.size(); i++) {
            var item = input.getItem(i).getItem();
            if (item.hasCraftingRemainingItem()) remaining.set(i, new ItemStack(item.getCraftingRemainingItem()));
        }
        return remaining;
    }

    default NonNullList<Ingredient> getIngredients() { return NonNullList.create(); }

    default String getGroup() { return ""; }

    RecipeSerializer<?> getSerializer();
}

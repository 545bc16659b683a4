package com.brarofen.trafficengine.recipe;

import com.brarofen.trafficengine.registry.ModItems;
import com.mojang.serialization.MapCodec;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.CraftingInput;

/**
 * Uses the parent's recipe behaviour unchanged except for what is left in the grid after crafting.
 */
public class DamageableItemRecipe extends ShapelessRecipe {
    public DamageableItemRecipe(String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) {
        super(group, category, result, ingredients);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return (RecipeSerializer<?>) ModItems.DAMAGEABLE_ITEM_RECIPE.get();
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        // Every slot starts as ItemStack.EMPTY, so any slot not set below gets that value
        // after crafting.
        NonNullList<ItemStack> remaining = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < remaining.size(); ++i) {
            ItemStack stack = input.getItem(i);
            Item item = stack.getItem();
            if (item instanceof IDamageableCraftingItem) {
                // Damageable crafting items come back with one more point of damage until they break
                int newDamage = stack.getDamageValue() + 1;
                // Once the new damage reaches getMaxDamage(), the slot keeps its default and the
                // item is used up; for example, damage 9 with a limit of 10 becomes 10, leaving
                // nothing.
                if (newDamage < stack.getMaxDamage()) {
                    ItemStack copy = stack.copy();
                    copy.setDamageValue(newDamage);
                    remaining.set(i, copy);
                }
            } else if (item.hasCraftingRemainingItem()) {
                remaining.set(i, new ItemStack(item.getCraftingRemainingItem()));
            }
        }
        return remaining;
    }

    public static class Serializer implements RecipeSerializer<DamageableItemRecipe> {
        /**
         * Builds the recipe from the same four constructor values, so both directions carry the
         * same data.
         */
        private static DamageableItemRecipe fromVanilla(ShapelessRecipe recipe) {
            return new DamageableItemRecipe(recipe.getGroup(), recipe.category(), recipe.getResultItem(null), recipe.getIngredients());
        }

        private static ShapelessRecipe toVanilla(DamageableItemRecipe recipe) {
            return new ShapelessRecipe(recipe.getGroup(), recipe.category(), recipe.getResultItem(null), recipe.getIngredients());
        }

        @Override
        public MapCodec<DamageableItemRecipe> codec() {
            // Reuses SHAPELESS_RECIPE's codec and maps both ways, so this type's recipe data has the
            // same fields as SHAPELESS_RECIPE.
            return RecipeSerializer.SHAPELESS_RECIPE.codec().xmap(Serializer::fromVanilla, Serializer::toVanilla);
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, DamageableItemRecipe> streamCodec() {
            return RecipeSerializer.SHAPELESS_RECIPE.streamCodec().map(Serializer::fromVanilla, Serializer::toVanilla);
        }
    }
}

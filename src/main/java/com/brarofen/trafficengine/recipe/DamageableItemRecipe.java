package com.brarofen.trafficengine.recipe;

import com.brarofen.trafficengine.registry.ModItems;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1865;
import net.minecraft.class_1867;
import net.minecraft.class_2371;
import net.minecraft.class_7710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.class_9694;
import net.minecraft.class_9695;

/**
 * Uses the parent's recipe behaviour unchanged except for what is left in the grid after crafting.
 */
public class DamageableItemRecipe extends class_1867 {
    public DamageableItemRecipe(String group, class_7710 category, class_1799 result, class_2371<class_1856> ingredients) {
        super(group, category, result, ingredients);
    }

    @Override
    public class_1865<?> method_8119() {
        return (class_1865<?>) ModItems.DAMAGEABLE_ITEM_RECIPE.get();
    }

    public class_2371<class_1799> getRemainingItems(class_9694 input) {
        // Every slot starts as class_1799.field_8037, so any slot not set below gets that value
        // after crafting.
        class_2371<class_1799> remaining = class_2371.method_10213(input.method_59983(), class_1799.field_8037);
        for (int i = 0; i < remaining.size(); ++i) {
            class_1799 stack = input.method_59984(i);
            class_1792 item = stack.method_7909();
            if (item instanceof IDamageableCraftingItem) {
                // Damageable crafting items come back with one more point of damage until they break
                int newDamage = stack.method_7919() + 1;
                // Once the new damage reaches method_7936(), the slot keeps its default and the
                // item is used up; for example, damage 9 with a limit of 10 becomes 10, leaving
                // nothing.
                if (newDamage < stack.method_7936()) {
                    class_1799 copy = stack.method_7972();
                    copy.method_7974(newDamage);
                    remaining.set(i, copy);
                }
            } else if (item.method_7857()) {
                remaining.set(i, new class_1799(item.method_7858()));
            }
        }
        return remaining;
    }

    @Override
    public class_2371 method_8111(class_9695 input) {
        // The cast goes through Object because the parameter type differs from the one
        // getRemainingItems takes; any other input type throws ClassCastException.
        return this.getRemainingItems((class_9694) (Object) input);
    }

    public static class Serializer implements class_1865<DamageableItemRecipe> {
        /**
         * Builds the recipe from the same four constructor values, so both directions carry the
         * same data.
         */
        private static DamageableItemRecipe fromVanilla(class_1867 recipe) {
            return new DamageableItemRecipe(recipe.method_8112(), recipe.method_45441(), recipe.method_8110(null), recipe.method_8117());
        }

        private static class_1867 toVanilla(DamageableItemRecipe recipe) {
            return new class_1867(recipe.method_8112(), recipe.method_45441(), recipe.method_8110(null), recipe.method_8117());
        }

        @Override
        public MapCodec<DamageableItemRecipe> method_53736() {
            // Reuses field_9031's codec and maps both ways, so this type's recipe data has the
            // same fields as field_9031.
            return class_1865.field_9031.method_53736().xmap(Serializer::fromVanilla, Serializer::toVanilla);
        }

        @Override
        public class_9139<class_9129, DamageableItemRecipe> method_56104() {
            return class_1865.field_9031.method_56104().method_56432(Serializer::fromVanilla, Serializer::toVanilla);
        }
    }
}

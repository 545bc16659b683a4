package com.brarofen.trafficengine.util;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.core.component.DataComponents;

/**
 * Helpers for reading and writing a stack's custom data tag.
 */
public final class ItemData {
    /**
     * Static helpers only, so instances are never created.
     */
    private ItemData() {
    }

    /**
     * @return the stack's custom data component itself, or null if absent.
     */
    public static Object identity(ItemStack stack) {
        return stack.get(DataComponents.CUSTOM_DATA);
    }

    public static boolean has(ItemStack stack) {
        return stack.has(DataComponents.CUSTOM_DATA);
    }

    /**
     * @return the stack's tag, or null if absent.
     */
    public static CompoundTag get(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? null : data.copyTag();
    }

    /**
     * Returns the stack's tag, or a fresh empty one if not present. Mutations on the
     * returned tag are NOT persisted unless followed by {@link #set(ItemStack, CompoundTag)}.
     */
    public static CompoundTag getOrCreate(ItemStack stack) {
        CompoundTag data = get(stack);
        return data == null ? new CompoundTag() : data;
    }

    public static void set(ItemStack stack, CompoundTag tag) {
        // A null tag removes the component instead of storing an empty tag.
        if (tag == null) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
        }
    }

    /**
     * Applies the editor to the stack's tag and stores the result back on the stack.
     */
    public static void edit(ItemStack stack, Consumer<CompoundTag> editor) {
        // Unlike getOrCreate, no separate call to set is needed afterwards.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, editor);
    }
}

package com.brarofen.trafficengine.util;

import java.util.function.Consumer;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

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
    public static Object identity(class_1799 stack) {
        return stack.method_57824(class_9334.field_49628);
    }

    public static boolean has(class_1799 stack) {
        return stack.method_57826(class_9334.field_49628);
    }

    /**
     * @return the stack's tag, or null if absent.
     */
    public static class_2487 get(class_1799 stack) {
        class_9279 data = stack.method_57824(class_9334.field_49628);
        return data == null ? null : data.method_57461();
    }

    /**
     * Returns the stack's tag, or a fresh empty one if not present. Mutations on the
     * returned tag are NOT persisted unless followed by {@link #set(class_1799, class_2487)}.
     */
    public static class_2487 getOrCreate(class_1799 stack) {
        class_2487 data = get(stack);
        return data == null ? new class_2487() : data;
    }

    public static void set(class_1799 stack, class_2487 tag) {
        // A null tag removes the component instead of storing an empty tag.
        if (tag == null) {
            stack.method_57381(class_9334.field_49628);
        } else {
            class_9279.method_57453(class_9334.field_49628, stack, tag);
        }
    }

    /**
     * Applies the editor to the stack's tag and stores the result back on the stack.
     */
    public static void edit(class_1799 stack, Consumer<class_2487> editor) {
        // Unlike getOrCreate, no separate call to set is needed afterwards.
        class_9279.method_57452(class_9334.field_49628, stack, editor);
    }
}

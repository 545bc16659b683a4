// Stand-in for the host (Minecraft 1.21.1): a registry entry handle.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    /**
     * The game answers from the tags bound to the holder, so a direct holder is in no tag.
     */
    default boolean is(net.minecraft.tags.TagKey<T> tag) { return tag.contains(value()); }

    static <T> Holder<T> direct(T value) { return () -> value; }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override public T value() { return value; }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}

// Stand-in for the host (Minecraft 1.21.1): registry lookups handed to saving/loading code.
package net.minecraft.core;


public interface HolderLookup<T> extends HolderGetter<T> {
    interface RegistryLookup<T> extends HolderLookup<T> {
    }

    interface Provider {
    }
}

// Stand-in for the host (Minecraft 1.21.1): a registry that answers unknown ids with its default entry.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DefaultedRegistry<T> extends MappedRegistry<T> {
    public DefaultedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key, ResourceLocation.parse(defaultKey));
    }
}

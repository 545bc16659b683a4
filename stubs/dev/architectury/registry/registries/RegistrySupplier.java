// Stand-in for Architectury: a registry entry, present once the host has run registration.
package dev.architectury.registry.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.function.Supplier;

public final class RegistrySupplier<T> implements Supplier<T> {
    private final ResourceLocation id;
    T value;

    /**
     * The registry key is dropped here; Architectury's supplier keeps it and adds isPresent.
     */
    RegistrySupplier(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation id) {
        this.id = id;
    }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry entry not present: " + id);
        return value;
    }

    public ResourceLocation getId() { return id; }
}

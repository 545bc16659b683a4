// Stand-in for the host (Minecraft 1.21.1): a registry kept in insertion order, with an optional default entry.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceKey<T>> keyOf = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();
    private final Map<T, Integer> idOf = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this(key, null); }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Entries can be added at any time here, but the game freezes its built-in registries after
     * bootstrap and then register throws IllegalStateException; each call here also makes a new
     * Reference, as asLookup does, where the game returns the one holder it keeps for that key.
     */
    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byLocation.containsKey(entryKey.location())) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key.location());
        if (keyOf.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
        byLocation.put(entryKey.location(), value);
        byKey.put(entryKey, value);
        keyOf.put(value, entryKey);
        idOf.put(value, byId.size());
        byId.add(value);
        return new Holder.Reference<>(entryKey, value);
    }

    @Nullable private T fallback() { return defaultKey == null ? null : byLocation.get(defaultKey); }

    @Override @Nullable public T get(@Nullable ResourceLocation id) { T v = id == null ? null : byLocation.get(id); return v != null ? v : fallback(); }
    @Override public Optional<T> getOptional(@Nullable ResourceLocation id) { return Optional.ofNullable(id == null ? null : byLocation.get(id)); }
    @Override @Nullable public ResourceLocation getKey(T value) { ResourceKey<T> k = keyOf.get(value); return k != null ? k.location() : defaultKey; }
    @Override public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(keyOf.get(value)); }
    @Override public int size() { return byId.size(); }
    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }
    @Override public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(id); }
    @Override public Iterator<T> iterator() { return Collections.unmodifiableList(byId).iterator(); }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() {
        return new HolderLookup.RegistryLookup<>() {
            @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> k) {
                T v = byKey.get(k);
                return v == null ? Optional.empty() : Optional.of(new Holder.Reference<>(k, v));
            }
        };
    }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}

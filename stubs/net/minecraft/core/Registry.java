// Stand-in for the host (Minecraft 1.21.1): a registry of ids to values.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();
    @Nullable T get(@Nullable ResourceLocation id);
    @Nullable ResourceLocation getKey(T value);
    Optional<ResourceKey<T>> getResourceKey(T value);
    int size();
    Set<ResourceLocation> keySet();
    boolean containsKey(ResourceLocation id);
    HolderLookup.RegistryLookup<T> asLookup();
    /**
     * The game declares register on WritableRegistry, not on Registry itself.
     */
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    default Optional<T> getOptional(@Nullable ResourceLocation id) { return Optional.ofNullable(get(id)); }
    default Stream<T> stream() { return StreamSupport.stream(spliterator(), false); }

    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.register(ResourceKey.create((ResourceKey<? extends Registry<V>>) registry.key(), id), value);
        return value;
    }
}

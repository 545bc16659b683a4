// Stand-in for Architectury: entries collected per mod and registry, created when the host posts RegisterEvent on the mod's bus.
package dev.architectury.registry.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.RegisterEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public final class DeferredRegister<T> implements Iterable<RegistrySupplier<T>> {
    private final String modId;
    private final ResourceKey<Registry<T>> key;
    private final Map<RegistrySupplier<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    private DeferredRegister(String modId, ResourceKey<Registry<T>> key) {
        this.modId = modId;
        this.key = key;
    }

    public static <T> DeferredRegister<T> create(String modId, ResourceKey<Registry<T>> key) {
        return new DeferredRegister<>(modId, key);
    }

    @SuppressWarnings("unchecked")
    public <R extends T> RegistrySupplier<R> register(String id, Supplier<? extends R> supplier) {
        RegistrySupplier<T> entry = new RegistrySupplier<>(key, ResourceLocation.fromNamespaceAndPath(modId, id));
        entries.put(entry, supplier);
        return (RegistrySupplier<R>) entry;
    }

    public void register() {
        if (registered) throw new IllegalStateException("Cannot register a deferred register twice!");
        registered = true;
        ModList.get().getModContainerById(modId).orElseThrow().getEventBus().addListener(RegisterEvent.class, this::onRegister);
    }

    private void onRegister(RegisterEvent event) {
        if (!event.getRegistryKey().equals(key)) return;
        for (Map.Entry<RegistrySupplier<T>, Supplier<? extends T>> e : entries.entrySet()) {
            RegistrySupplier<T> entry = e.getKey();
            event.register(key, entry.getId(), () -> entry.value = e.getValue().get());
        }
    }

    @Override
    public Iterator<RegistrySupplier<T>> iterator() {
        return new ArrayList<>(entries.keySet()).iterator();
    }
}

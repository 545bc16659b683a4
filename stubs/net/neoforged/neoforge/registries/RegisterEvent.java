// Stand-in for NeoForge: posted on the mod bus once per registry; entries registered here go into that registry.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

import java.util.function.Supplier;

/**
 * Only the supplier form of register exists here; NeoForge also offers one taking a helper
 * callback, and both ignore calls for other registries.
 */
public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation name, Supplier<T> valueSupplier) {
        if (!this.registryKey.equals(registryKey)) return;
        T value = Registry.register((Registry<T>) registry, name, valueSupplier.get());
        if (value instanceof BlockItem item) item.registerBlocks(Item.BY_BLOCK, item);
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }
}

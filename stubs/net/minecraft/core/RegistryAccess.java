// Stand-in for the host (Minecraft 1.21.1): all registries, as a lookup provider.
package net.minecraft.core;


public interface RegistryAccess extends HolderLookup.Provider {
    static RegistryAccess.Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new Frozen() {
        };
    }

    interface Frozen extends RegistryAccess {
    }
}

// Stand-in for the host: starts the mod as the game would and prints what it registered.
package host;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.List;

public final class Launch {
    private Launch() {}

    public static void main(String[] args) {
        Host.boot();
        String modId = Host.container().getModId();
        for (ResourceKey<? extends Registry<?>> key : Host.REGISTRATION_ORDER) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.location());
            List<ResourceLocation> ids = registry.keySet().stream().filter(id -> id.getNamespace().equals(modId)).sorted().toList();
            System.out.println(key.location() + ": " + ids.size());
            for (ResourceLocation id : ids) System.out.println("  " + id);
        }
    }
}

// Stand-in for the host: boots the mod as NeoForge would (mod bus, @Mod class, registration events) and makes worlds to play in.
package host;

import com.brarofen.trafficengine.neoforge.TrafficEngineNeoForge;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import java.util.List;

public final class Host {
    /** Registries in the order the game fills them. */
    public static final List<ResourceKey<? extends Registry<?>>> REGISTRATION_ORDER = List.of(
            Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU);

    private static IEventBus modBus;
    private static ModContainer container;

    private Host() {}

    public static synchronized void boot() {
        if (modBus != null) return;
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        String modId = TrafficEngineNeoForge.class.getAnnotation(Mod.class).value();
        container = new ModContainer(modId, modBus);
        ModList.get().add(container);
        // The @Mod class is built with exactly (IEventBus, ModContainer); NeoForge passes
        // whichever of bus, container and Dist its constructor asks for.
        new TrafficEngineNeoForge(modBus, container);
        // Only these four registries get a RegisterEvent; NeoForge posts one for every registry,
        // so deferred registers for other registries create nothing here.
        for (ResourceKey<? extends Registry<?>> key : REGISTRATION_ORDER) {
            modBus.post(new RegisterEvent(key, BuiltInRegistries.REGISTRY.get(key.location())));
        }
        postModBusEvents(modBus);
    }

    /** The one place where the mod-bus events after registration are posted (payload handlers, client setup, renderers...). */
    private static void postModBusEvents(IEventBus bus) {
        bus.post(new RegisterPayloadHandlersEvent());
        bus.post(new EntityRenderersEvent.RegisterRenderers());
        bus.post(new RegisterColorHandlersEvent.Block(Minecraft.getInstance().getBlockColors()));
        bus.post(new RegisterMenuScreensEvent());
    }

    public static IEventBus modBus() { return modBus; }

    public static ModContainer container() { return container; }

    public static World newWorld() {
        boot();
        return new World();
    }
}

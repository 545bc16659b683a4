package com.brarofen.trafficengine.neoforge;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The client start, called by the NeoForge entry on the client only: renderers and block colours
 * on the mod bus, the client tick and leaving a world on the game bus. Client block changes come
 * through LevelRendererBlockChangeMixin.
 */
public final class TrafficEngineNeoForgeClient {
    private TrafficEngineNeoForgeClient() {}

    public static void init(IEventBus modBus) {
        modBus.addListener(TrafficEngineNeoForgeClient::registerRenderers);
        modBus.addListener(TrafficEngineNeoForgeClient::registerBlockColors);
        NeoForge.EVENT_BUS.addListener(TrafficEngineNeoForgeClient::clientTick);
        NeoForge.EVENT_BUS.addListener(TrafficEngineNeoForgeClient::loggingOut);
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
    }

    private static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
    }

    private static void clientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
    }

    private static void loggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
    }
}

/*
 * Starts the mod under NeoForge. Shared setup runs first, then the common config and the network
 * payload handlers are registered, and client-only wiring is added last, only on a client.
 */
package com.brarofen.trafficengine.neoforge;

import com.brarofen.trafficengine.TrafficEngine;
import com.brarofen.trafficengine.config.ModCommonConfig;
import com.brarofen.trafficengine.registry.ModNetworkManager;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * The class NeoForge constructs when it loads the mod.
 */
@Mod(TrafficEngine.MOD_ID)
public final class TrafficEngineNeoForge {
    public TrafficEngineNeoForge(IEventBus modBus, ModContainer container) {
        TrafficEngine.init();
        container.registerConfig(ModConfig.Type.COMMON, ModCommonConfig.SPEC);
        modBus.addListener(RegisterPayloadHandlersEvent.class, ModNetworkManager::register);
        // The dist check keeps the client class, and the client code it refers to, from being
        // loaded on a dedicated server.
        if (FMLEnvironment.dist.isClient()) TrafficEngineNeoForgeClient.init(modBus);
    }
}

/*
 * Connects the client side of the mod to NeoForge's two buses. init has to run before the mod bus
 * fires its one-time registration events for block entity renderers, tint handlers and menu
 * screens, which it does when the mod constructor calls it. The game-bus listeners stay active for
 * the whole session: after every client tick, coloured lighting, the blueprint preview and the
 * traffic-light timer cache are updated in that order, and logging out clears the traffic-light
 * renderer's runtime cache.
 */
package com.brarofen.trafficengine.neoforge;

import com.brarofen.trafficengine.block.DelineatorBlock;
import com.brarofen.trafficengine.block.PedestrianRailingBlock;
import com.brarofen.trafficengine.block.data.ColorableBlock;
import com.brarofen.trafficengine.block.entity.ColoredBlockEntity;
import com.brarofen.trafficengine.block.entity.RailingPaintBlockEntity;
import com.brarofen.trafficengine.client.BlueprintPreview;
import com.brarofen.trafficengine.client.ber.RoadInformationSignRenderer;
import com.brarofen.trafficengine.client.ber.TownSignBlockEntityRenderer;
import com.brarofen.trafficengine.client.ber.TrafficLightBlockEntityRenderer;
import com.brarofen.trafficengine.client.ber.TrafficSignBlockEntityRenderer;
import com.brarofen.trafficengine.client.ber.WritableSignBlockEntityRenderer;
import com.brarofen.trafficengine.client.lighting.ClientColoredLighting;
import com.brarofen.trafficengine.client.screen.TrafficSignWorkbenchScreen;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.registry.ModBlockEntities;
import com.brarofen.trafficengine.registry.ModBlocks;
import com.brarofen.trafficengine.registry.ModMenuTypes;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The client start, called by the NeoForge entry on the client only: renderers, block colours and
 * menu screens on the mod bus, the client tick and leaving a world on the game bus. Client block changes come
 * through LevelRendererBlockChangeMixin.
 */
public final class TrafficEngineNeoForgeClient {
    private TrafficEngineNeoForgeClient() {}

    public static void init(IEventBus modBus) {
        modBus.addListener(TrafficEngineNeoForgeClient::registerRenderers);
        modBus.addListener(TrafficEngineNeoForgeClient::registerBlockColors);
        modBus.addListener(TrafficEngineNeoForgeClient::registerMenuScreens);
        // Tick and logout events come from the game bus, NeoForge.EVENT_BUS, not from the mod bus
        // passed in.
        NeoForge.EVENT_BUS.addListener(TrafficEngineNeoForgeClient::clientTick);
        NeoForge.EVENT_BUS.addListener(TrafficEngineNeoForgeClient::loggingOut);
    }

    /**
     * Binds each block entity type to its renderer, built through the constructor reference. The
     * house number and street sign types share one writable-sign renderer.
     */
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Also draws double-light rear faces, warning lights and horizontal lights.
        event.registerBlockEntityRenderer(ModBlockEntities.TRAFFIC_LIGHT_BLOCK_ENTITY.get(), TrafficLightBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.ROAD_INFORMATION_SIGN_BLOCK_ENTITY.get(), RoadInformationSignRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.HOUSE_NUMBER_SIGN_BLOCK_ENTITY.get(), WritableSignBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.STREET_SIGN_BLOCK_ENTITY.get(), WritableSignBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.TOWN_SIGN_BLOCK_ENTITY.get(), TownSignBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.TRAFFIC_SIGN_BLOCK_ENTITY.get(), TrafficSignBlockEntityRenderer::new);
    }

    /**
     * A tint handler gets the block state, and the level and position when there are any, and
     * returns a colour for the requested tint index. The delineator colour comes from the state
     * alone.
     */
    private static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        // Legacy delineators have no reflector colour.
        event.register((state, level, pos, tintIndex) -> DelineatorBlock.reflectorTint(state, tintIndex),
                ModBlocks.WHITE_DELINEATOR.get(), ModBlocks.SMALL_WHITE_DELINEATOR.get());
        // The railing tint combines the GRAY state property with the paint stored in the block
        // entity. When the level or position is null, or the block entity is another type,
        // PaintColor.NONE is passed, so the result then depends on GRAY alone.
        event.register((state, level, pos, tintIndex) -> RailingPaintBlockEntity.tint(
                        state.getValue(PedestrianRailingBlock.GRAY),
                        level != null && pos != null && level.getBlockEntity(pos) instanceof RailingPaintBlockEntity paint
                                ? paint.getColor() : PaintColor.NONE),
                ModBlocks.PEDESTRIAN_RAILING.get(), ModBlocks.PEDESTRIAN_RAILING_GATE.get(),
                ModBlocks.SLOPED_PEDESTRIAN_RAILING.get());
        // Roads, reflectors, paint buckets and asphalt speed bumps: every block with a ColoredBlockEntity.
        event.register(ColoredBlockEntity::tint,
                BuiltInRegistries.BLOCK.stream().filter(block -> block instanceof ColorableBlock).toArray(Block[]::new));
    }

    /**
     * Opens the workbench menu type through TrafficSignWorkbenchScreen's constructor whenever that
     * menu is opened for this client.
     */
    private static void registerMenuScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenuTypes.TRAFFIC_SIGN_WORKBENCH.get(), TrafficSignWorkbenchScreen::new);
    }

    /**
     * Post phase: runs after each client tick's own work. The Minecraft instance is fetched fresh
     * each tick and passed to lighting and the preview before the timer cache is flushed.
     */
    private static void clientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientColoredLighting.tick(minecraft);
        BlueprintPreview.tick(minecraft);
        TrafficLightBlockEntityRenderer.flushTimerCache();
    }

    private static void loggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        TrafficLightBlockEntityRenderer.clearRuntimeCache();
    }
}

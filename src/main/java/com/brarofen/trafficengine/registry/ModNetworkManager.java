/*
 * Maps each client-to-server packet class to a named channel and wires it into NeoForge payload
 * handling. Static fields create the channels and add each one to a shared list. register runs on
 * the payload registration event, walks that list, and gives each channel a byte-array codec and a
 * server handler. On the client, send writes a packet into a buffer, copies the bytes into a
 * Payload and sends it. On the server, the handler makes a fresh packet through the channel's
 * factory, decodes the bytes into it, and passes it with the sender to the packet's handle method.
 */
package com.brarofen.trafficengine.registry;

import com.brarofen.trafficengine.TrafficEngine;
import com.brarofen.trafficengine.blueprint.BlueprintPacket;
import com.brarofen.trafficengine.client.ClientPacketBuffers;
import com.brarofen.trafficengine.network.NetworkDirection;
import com.brarofen.trafficengine.network.NetworkPacketContext;
import com.brarofen.trafficengine.network.NetworkPacketData;
import com.brarofen.trafficengine.network.PacketStatus;
import com.brarofen.trafficengine.network.packets.cts.ChevronPanelPacket;
import com.brarofen.trafficengine.network.packets.cts.PaintBrushPacket;
import com.brarofen.trafficengine.network.packets.cts.RailingPaintErasePacket;
import com.brarofen.trafficengine.network.packets.cts.RoadBuilderUndoPacket;
import com.brarofen.trafficengine.network.packets.cts.RoadInformationSignPacket;
import com.brarofen.trafficengine.network.packets.cts.SignalSymbolsPacket;
import com.brarofen.trafficengine.network.packets.cts.TownSignPacket;
import com.brarofen.trafficengine.network.packets.cts.WarningLightPacket;
import com.brarofen.trafficengine.network.packets.cts.WritableSignPacket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * The mod's packet channels, all client to server. Each channel is its own payload type
 * trafficengine:&lt;name&gt; carrying the packet's NBT.
 */
public final class ModNetworkManager {
    /**
     * Declared before the channel fields so it exists when channel() adds to it, because static
     * fields initialise in textual order.
     */
    private static final List<Channel<?>> CHANNELS = new ArrayList<>();

    /**
     * Each field passes the packet's status constructor as factory and its static handle as
     * handler. The name becomes the path of the payload id.
     */
    public static final Channel<PaintBrushPacket> PAINT_BRUSH = channel("paint_brush", PaintBrushPacket::new, PaintBrushPacket::handle);
    public static final Channel<BlueprintPacket> BLUEPRINT = channel("blueprint", BlueprintPacket::new, BlueprintPacket::handle);
    public static final Channel<ChevronPanelPacket> UPDATE_CHEVRON_PANEL = channel("update_chevron_panel", ChevronPanelPacket::new, ChevronPanelPacket::handle);
    public static final Channel<WarningLightPacket> UPDATE_WARNING_LIGHT = channel("update_warning_light", WarningLightPacket::new, WarningLightPacket::handle);
    public static final Channel<RoadInformationSignPacket> UPDATE_ROAD_INFORMATION_SIGN = channel("update_road_information_sign", RoadInformationSignPacket::new, RoadInformationSignPacket::handle);
    public static final Channel<WritableSignPacket> UPDATE_WRITABLE_SIGN = channel("update_writable_sign", WritableSignPacket::new, WritableSignPacket::handle);
    public static final Channel<TownSignPacket> UPDATE_TOWN_SIGN = channel("update_town_sign", TownSignPacket::new, TownSignPacket::handle);
    public static final Channel<SignalSymbolsPacket> UPDATE_SIGNAL_SYMBOLS = channel("update_signal_symbols", SignalSymbolsPacket::new, SignalSymbolsPacket::handle);
    public static final Channel<RailingPaintErasePacket> ERASE_RAILING_PAINT = channel("erase_railing_paint", RailingPaintErasePacket::new, RailingPaintErasePacket::handle);
    public static final Channel<RoadBuilderUndoPacket> ROAD_BUILDER_UNDO = channel("road_builder_undo", RoadBuilderUndoPacket::new, RoadBuilderUndoPacket::handle);

    private ModNetworkManager() {}

    private static <T extends NetworkPacketData> Channel<T> channel(String name, Function<PacketStatus, T> factory, BiConsumer<T, NetworkPacketContext> handler) {
        Channel<T> channel = new Channel<>(ResourceLocation.fromNamespaceAndPath(TrafficEngine.MOD_ID, name), factory, handler);
        // Adding the channel here is what makes register pick it up. The Channel constructor is
        // private, and channel() is its only caller in this file.
        CHANNELS.add(channel);
        return channel;
    }

    /**
     * Listens on the mod bus: registers every channel's payload with its server handler.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // All channels share the registrar version string "1".
        PayloadRegistrar registrar = event.registrar("1");
        for (Channel<?> channel : CHANNELS) channel.register(registrar);
    }

    public static final class Channel<T extends NetworkPacketData> {
        private final CustomPacketPayload.Type<Payload> type;
        /**
         * Called with PacketStatus.OK to make an empty packet that decode then fills.
         */
        private final Function<PacketStatus, T> factory;
        /**
         * Receives the decoded packet and a context that yields the sender.
         */
        private final BiConsumer<T, NetworkPacketContext> handler;

        private Channel(ResourceLocation id, Function<PacketStatus, T> factory, BiConsumer<T, NetworkPacketContext> handler) {
            this.type = new CustomPacketPayload.Type<>(id);
            this.factory = factory;
            this.handler = handler;
        }

        /**
         * Client side: writes the packet's NBT on a buffer of the active connection and sends the bytes.
         */
        public void send(NetworkDirection direction, T packet) {
            RegistryFriendlyByteBuf buf = ClientPacketBuffers.create();
            packet.encode(buf);
            // Copies only the readable bytes, the region that encode wrote, into an array for the
            // payload.
            byte[] data = new byte[buf.readableBytes()];
            buf.readBytes(data);
            // Always sent to the server, which matches the playToServer registration below.
            PacketDistributor.sendToServer(new Payload(this.type, data));
        }

        private void register(PayloadRegistrar registrar) {
            // BYTE_ARRAY writes the array with a length prefix. The mapping wraps decoded bytes in
            // a Payload of this channel's type and unwraps data() when encoding.
            StreamCodec<ByteBuf, Payload> codec = ByteBufCodecs.BYTE_ARRAY.map(data -> new Payload(this.type, data), Payload::data);
            // Runs on the server thread with the sending player.
            registrar.playToServer(this.type, codec, (payload, context) -> {
                T packet = this.factory.apply(PacketStatus.OK);
                // Unpooled.wrappedBuffer wraps the array without copying it, and decode reads the
                // packet's NBT from that buffer.
                packet.decode(new FriendlyByteBuf(Unpooled.wrappedBuffer(payload.data())));
                // context::player adapts NeoForge's payload context to NetworkPacketContext, so
                // getPlayer in a handler returns the sending player.
                this.handler.accept(packet, context::player);
            });
        }
    }

    /**
     * The type component's accessor implements CustomPacketPayload.type(), so each payload reports
     * the channel it was built for.
     */
    private record Payload(CustomPacketPayload.Type<Payload> type, byte[] data) implements CustomPacketPayload {
    }
}

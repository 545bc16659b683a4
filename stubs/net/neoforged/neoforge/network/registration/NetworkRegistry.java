// Stand-in for the host (NeoForge 21.1): the server's payload receivers, reached through a loopback in one process.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, Receiver<?>> TO_SERVER = new HashMap<>();

    private NetworkRegistry() {}

    static <T extends CustomPacketPayload> void registerToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type.id(), new Receiver<>(codec, handler));
    }

    /** Writes the payload on a buffer as the client would, reads it back as the server would and hands it to the receiver with its sender. */
    public static void deliverToServer(CustomPacketPayload payload, ServerPlayer sender) {
        Receiver<?> receiver = TO_SERVER.get(payload.type().id());
        if (receiver == null) throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent to the server");
        receiver.deliver(payload, sender);
    }

    private record Receiver<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, ServerPlayer sender) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), sender.registryAccess());
            this.codec.encode(buf, (T) payload);
            T received = this.codec.decode(buf);
            this.handler.handle(received, () -> sender);
        }
    }
}

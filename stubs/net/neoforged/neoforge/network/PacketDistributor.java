// Stand-in for the host (NeoForge 21.1): sends payloads; to the server it is a loopback in one process.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** Sent by the client's local player; the server receives it from that player's server player, on the server thread. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // TODO host: the server player of Minecraft.getInstance().player
        NetworkRegistry.deliverToServer(payload, null);
        for (CustomPacketPayload next : payloads) NetworkRegistry.deliverToServer(next, null);
    }
}

// Stand-in for the host (NeoForge 21.1): sends payloads; to the server it is a loopback in one process.
package net.neoforged.neoforge.network;

import host.World;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** Sent by the client's player: the server receives it from that player's server player, at once on this (the server) thread. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = World.serverPlayer(Minecraft.getInstance().player);
        NetworkRegistry.deliverToServer(payload, sender);
        for (CustomPacketPayload next : payloads) NetworkRegistry.deliverToServer(next, sender);
    }
}

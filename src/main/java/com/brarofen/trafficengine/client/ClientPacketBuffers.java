/*
 * Builds byte buffers for client packets, binding each new growable heap buffer to the registry
 * access of the connection the client currently holds.
 */
package com.brarofen.trafficengine.client;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;

/** Client-side buffers use the active connection's registry access. */
public final class ClientPacketBuffers {
	private ClientPacketBuffers() {}

	public static RegistryFriendlyByteBuf create() {
		ClientPacketListener connection = Minecraft.getInstance().getConnection();
		// Without a live connection there is no registry access to bind, so creation fails
		// instead.
		if (connection == null) throw new IllegalStateException("No active connection");
		return new RegistryFriendlyByteBuf(
			Unpooled.buffer(), connection.registryAccess());
	}
}

package com.brarofen.trafficengine.client;

import io.netty.buffer.Unpooled;

import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_9129;

/** Client-side buffers use the active connection's registry access. */
public final class ClientPacketBuffers {
	private ClientPacketBuffers() {}

	/**
	 * Throws IllegalStateException when no connection is active. The buffer is an unpooled heap
	 * buffer.
	 */
	public static class_9129 create() {
		class_634 connection = class_310.method_1551().method_1562();
		if (connection == null) throw new IllegalStateException("No active connection");
		return new class_9129(
			Unpooled.buffer(), connection.method_29091());
	}
}

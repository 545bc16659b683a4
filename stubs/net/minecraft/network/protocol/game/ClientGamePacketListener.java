// Stand-in for the host (Minecraft 1.21.1): the client side of the game protocol.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}

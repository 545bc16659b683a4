// Stand-in for the host (Minecraft 1.21.1): a packet handled by a listener of type T.
package net.minecraft.network.protocol;

public interface Packet<T> {
}

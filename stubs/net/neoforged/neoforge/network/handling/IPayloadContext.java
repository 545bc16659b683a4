// Stand-in for the host (NeoForge 21.1): what a payload handler knows about the payload's connection.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** On the server, the player who sent the payload. */
    Player player();
}

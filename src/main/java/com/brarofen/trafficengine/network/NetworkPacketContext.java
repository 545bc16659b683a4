package com.brarofen.trafficengine.network;

import net.minecraft.world.entity.player.Player;

/** What a handler knows about a received packet: the player who sent it. */
public interface NetworkPacketContext
{
    Player getPlayer();
}

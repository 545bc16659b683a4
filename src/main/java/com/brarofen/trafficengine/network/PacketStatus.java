package com.brarofen.trafficengine.network;

/** The state a packet is built in; a packet made to be read back starts OK as well. */
public enum PacketStatus
{
    OK
}

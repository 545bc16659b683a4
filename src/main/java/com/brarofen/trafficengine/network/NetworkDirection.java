package com.brarofen.trafficengine.network;

/** The way a packet travels. Every channel of the mod goes from the client to the server. */
public enum NetworkDirection
{
    C2S;

    public static NetworkDirection toServer()
    {
        return C2S;
    }
}

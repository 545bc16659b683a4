package com.brarofen.trafficengine.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

/** The base of every packet: its fields travel as one CompoundTag written and read by the packet itself. */
public abstract class NetworkPacketData
{
    protected NetworkPacketData(PacketStatus status)
    {
    }

    protected abstract void write(CompoundTag nbt);

    protected abstract void read(CompoundTag nbt);

    /** Writes the packet's NBT onto the buffer. */
    public final void encode(FriendlyByteBuf buf)
    {
        CompoundTag nbt = new CompoundTag();
        this.write(nbt);
        buf.writeNbt(nbt);
    }

    /** Reads the packet's fields from the NBT on the buffer. */
    public final void decode(FriendlyByteBuf buf)
    {
        this.read(buf.readNbt());
    }
}

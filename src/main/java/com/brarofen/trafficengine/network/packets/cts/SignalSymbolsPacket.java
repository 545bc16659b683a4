/*
 * Sends the symbols chosen for one face of a traffic light to the server. There, handle checks
 * that the sender may edit the position and gives the symbols to whatever light SignalFaces.get
 * returns for that face index. The position, face and symbols share one NBT compound.
 */
package com.brarofen.trafficengine.network.packets.cts;

import com.brarofen.trafficengine.block.WritableTrafficSign;
import com.brarofen.trafficengine.block.entity.TrafficLightBlockEntity;
import com.brarofen.trafficengine.data.SignalSymbols;
import com.brarofen.trafficengine.network.NetworkPacketContext;
import com.brarofen.trafficengine.network.NetworkPacketData;
import com.brarofen.trafficengine.network.PacketStatus;
import com.brarofen.trafficengine.util.SignalFaces;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/** Client-to-server request to save the slot symbols of one traffic-light face. */
public final class SignalSymbolsPacket extends NetworkPacketData
{
    private BlockPos pos;
    private int face;
    private SignalSymbols symbols;

    public SignalSymbolsPacket(PacketStatus status)
    {
        super(status);
    }

    public SignalSymbolsPacket(BlockPos pos, int face, SignalSymbols symbols)
    {
        super(PacketStatus.OK);
        this.pos = pos;
        this.face = face;
        this.symbols = symbols;
    }

    @Override protected void write(CompoundTag nbt)
    {
        nbt.putLong("pos", this.pos.asLong());
        nbt.putInt("face", this.face);
        // SignalSymbols writes its own keys into the same compound as pos and face, so its keys
        // must not reuse those two names.
        this.symbols.write(nbt);
    }

    @Override protected void read(CompoundTag nbt)
    {
        this.pos = BlockPos.of(nbt.getLong("pos"));
        this.face = nbt.getInt("face");
        this.symbols = SignalSymbols.read(nbt);
    }

    public static void handle(SignalSymbolsPacket message, NetworkPacketContext context)
    {
        // The edit check uses only the block position, whatever face index is sent. A face that
        // yields no TrafficLightBlockEntity leaves everything unchanged.
        if (!(context.getPlayer() instanceof ServerPlayer player) || message.pos == null
                || !WritableTrafficSign.mayEdit(player, message.pos)) return;
        // Only traffic lights are changed; a single light has no face but 0.
        if (SignalFaces.get(player.level(), message.pos, message.face) instanceof TrafficLightBlockEntity light)
            light.setSignalSymbols(message.symbols);
    }
}

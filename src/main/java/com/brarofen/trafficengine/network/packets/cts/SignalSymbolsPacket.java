package com.brarofen.trafficengine.network.packets.cts;

import com.brarofen.trafficengine.block.entity.TrafficLightBlockEntity;
import com.brarofen.trafficengine.data.SignalSymbols;
import com.brarofen.trafficengine.network.NetworkPacketContext;
import com.brarofen.trafficengine.network.NetworkPacketData;
import com.brarofen.trafficengine.network.PacketStatus;
import com.brarofen.trafficengine.util.SignalFaces;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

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
        // The same checks as for a chevron panel: a server player, not spectating, within 8 blocks
        // of a loaded block that he may interact with and use items at.
        if (!(context.getPlayer() instanceof ServerPlayer player) || player.isSpectator()) return;
        Level level = player.level();
        if (message.pos == null || !level.isLoaded(message.pos) ||
                player.distanceToSqr(message.pos.getX() + 0.5, message.pos.getY() + 0.5, message.pos.getZ() + 0.5) > 64.0 ||
                !level.mayInteract(player, message.pos) ||
                !player.mayUseItemAt(message.pos, Direction.UP, player.getMainHandItem())) return;
        // Only traffic lights are changed; a single light has no face but 0.
        if (SignalFaces.get(level, message.pos, message.face) instanceof TrafficLightBlockEntity light)
            light.setSignalSymbols(message.symbols);
    }
}

/*
 * Data-free client request that makes the server run RoadConstructionUndo.undo with the sender's
 * road construction tool. The packet carries no fields, so write and read do nothing and only the
 * packet type matters.
 */
package com.brarofen.trafficengine.network.packets.cts;

import com.brarofen.trafficengine.item.RoadConstructionTool;
import com.brarofen.trafficengine.item.RoadConstructionUndo;
import com.brarofen.trafficengine.network.NetworkPacketContext;
import com.brarofen.trafficengine.network.NetworkPacketData;
import com.brarofen.trafficengine.network.PacketStatus;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class RoadBuilderUndoPacket extends NetworkPacketData
{
    public RoadBuilderUndoPacket(PacketStatus status)
    {
        super(status);
    }

    public RoadBuilderUndoPacket()
    {
        super(PacketStatus.OK);
    }

    @Override protected void write(CompoundTag nbt)
    {
    }

    @Override protected void read(CompoundTag nbt)
    {
    }

    public static void handle(RoadBuilderUndoPacket message, NetworkPacketContext context)
    {
        if (!(context.getPlayer() instanceof ServerPlayer player)) return;
        ItemStack stack = player.getMainHandItem();
        // The main hand is preferred. The offhand is tried only when the main hand holds no road
        // tool, and nothing happens if neither hand does.
        if (!(stack.getItem() instanceof RoadConstructionTool))
            stack = player.getOffhandItem();
        if (stack.getItem() instanceof RoadConstructionTool)
            RoadConstructionUndo.undo(player, stack);
    }
}

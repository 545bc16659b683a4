/*
 * Sends a warning light's settings, lamp count and orientation to the server. After checking that
 * the sender may edit the position and that a WarningLightBlock stands there, handle stores the
 * settings in its TrafficLightBlockEntity. It then maps the lamp count and horizontal flag onto
 * the MODEL and HORIZONTAL block state properties.
 */
package com.brarofen.trafficengine.network.packets.cts;

import com.brarofen.trafficengine.block.TrafficLightBlock;
import com.brarofen.trafficengine.block.WarningLightBlock;
import com.brarofen.trafficengine.block.WritableTrafficSign;
import com.brarofen.trafficengine.block.data.TrafficLightModel;
import com.brarofen.trafficengine.block.entity.TrafficLightBlockEntity;
import com.brarofen.trafficengine.data.WarningLightSettings;
import com.brarofen.trafficengine.network.NetworkPacketContext;
import com.brarofen.trafficengine.network.NetworkPacketData;
import com.brarofen.trafficengine.network.PacketStatus;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Client-to-server request to save a warning light's colours, flash pattern, trigger, lamp count and layout. */
public final class WarningLightPacket extends NetworkPacketData
{
    private BlockPos pos;
    private WarningLightSettings settings;
    private int lamps;
    private boolean horizontal;

    public WarningLightPacket(PacketStatus status)
    {
        super(status);
    }

    public WarningLightPacket(BlockPos pos, WarningLightSettings settings, int lamps, boolean horizontal)
    {
        super(PacketStatus.OK);
        this.pos = pos;
        this.settings = settings;
        this.lamps = lamps;
        this.horizontal = horizontal;
    }

    @Override protected void write(CompoundTag nbt)
    {
        nbt.putLong("pos", this.pos.asLong());
        // WarningLightSettings writes into the same compound as pos, lamps and horizontal, so it
        // cannot use those key names.
        this.settings.write(nbt);
        nbt.putInt("lamps", this.lamps);
        nbt.putBoolean("horizontal", this.horizontal);
    }

    @Override protected void read(CompoundTag nbt)
    {
        this.pos = BlockPos.of(nbt.getLong("pos"));
        this.settings = WarningLightSettings.read(nbt);
        this.lamps = nbt.getInt("lamps");
        this.horizontal = nbt.getBoolean("horizontal");
    }

    public static void handle(WarningLightPacket message, NetworkPacketContext context)
    {
        if (!(context.getPlayer() instanceof ServerPlayer player) || message.pos == null
                || !WritableTrafficSign.mayEdit(player, message.pos)) return;
        Level level = player.level();
        BlockPos pos = message.pos;
        BlockState state = level.getBlockState(pos);
        // Both the block and its block entity must match; a TrafficLightBlockEntity under any
        // other block is left alone.
        if (!(state.getBlock() instanceof WarningLightBlock) || !(level.getBlockEntity(pos) instanceof TrafficLightBlockEntity light)) return;
        // The settings are saved whether or not the block state below changes.
        light.setWarningSettings(message.settings);
        // Any count other than 1 means two lamps.
        BlockState next = state.setValue(TrafficLightBlock.MODEL, message.lamps == 1 ? TrafficLightModel.ONE_LIGHT : TrafficLightModel.TWO_LIGHTS)
                .setValue(WarningLightBlock.HORIZONTAL, message.horizontal);
        // setValue returns the same shared state instance when a property already has the
        // requested value, so comparing references detects a real change. For example, lamps 1 and
        // horizontal false on a vertical one-lamp light leave next == state, and no block update
        // is sent.
        if (next != state) level.setBlockAndUpdate(pos, next);
    }
}

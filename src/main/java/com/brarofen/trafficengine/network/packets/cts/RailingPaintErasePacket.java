/*
 * Sends a railing position from client to server and, if the player may act there, asks the
 * railing block to remove its paint. The position travels as one packed long. handle requires a
 * non-spectator server player who may build and holds a brush in the main hand. It then checks
 * reach, chunk loading and interaction rights before calling the block.
 */
package com.brarofen.trafficengine.network.packets.cts;

import com.brarofen.trafficengine.block.data.PaintableRailing;
import com.brarofen.trafficengine.item.BrushItem;
import com.brarofen.trafficengine.network.NetworkPacketContext;
import com.brarofen.trafficengine.network.NetworkPacketData;
import com.brarofen.trafficengine.network.PacketStatus;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Asks the server to clear the paint from a railing held within reach of a brush-holding player. */
public final class RailingPaintErasePacket extends NetworkPacketData
{
    /**
     * Starts at BlockPos.ZERO so a packet made with the status constructor never writes a null
     * position.
     */
    private BlockPos pos = BlockPos.ZERO;

    public RailingPaintErasePacket(PacketStatus status)
    {
        super(status);
    }

    public RailingPaintErasePacket(BlockPos pos)
    {
        super(PacketStatus.OK);
        // immutable() gives a fixed position even if a mutable one was passed, so later changes to
        // the caller's object cannot alter the packet.
        this.pos = pos.immutable();
    }

    @Override
    protected void write(CompoundTag nbt)
    {
        nbt.putLong("pos", this.pos.asLong());
    }

    @Override
    protected void read(CompoundTag nbt)
    {
        this.pos = BlockPos.of(nbt.getLong("pos"));
    }

    public static void handle(RailingPaintErasePacket message, NetworkPacketContext context)
    {
        if (!(context.getPlayer() instanceof ServerPlayer player) ||
            player.isSpectator() || !player.mayBuild() ||
            !(player.getMainHandItem().getItem() instanceof BrushItem)) return;
        ServerLevel level = player.serverLevel();
        BlockPos pos = message.pos;
        // Reach is measured from the eyes to the block centre and compared squared: 36 in
        // creative, 25 otherwise. A block 5.5 blocks away (30.25) passes only in creative.
        double limit = player.isCreative() ? 6.0 : 5.0;
        if (player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) > limit * limit ||
            !level.hasChunkAt(pos) || !level.mayInteract(player, pos)) return;
        BlockState state = level.getBlockState(pos);
        // the block decides whether its paint can be erased
        if (state.getBlock() instanceof PaintableRailing railing)
            railing.onRemoveColor(state, level, pos, player);
    }
}

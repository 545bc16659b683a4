/*
 * Carries a chevron panel's position and three flags from client to server, where the handler
 * applies them to the block state. The value constructor fills the fields for sending. write
 * stores them as a packed position long and three booleans, and read restores them from the same
 * keys, so the keys in both methods must stay matched. The handler drops the request unless the
 * sender is a non-spectator server player within 8 blocks of the block centre, the chunk is
 * loaded, and interaction and item use are allowed there.
 */
package com.brarofen.trafficengine.network.packets.cts;

import com.brarofen.trafficengine.block.ChevronPanelBlock;
import com.brarofen.trafficengine.network.NetworkPacketContext;
import com.brarofen.trafficengine.network.NetworkPacketData;
import com.brarofen.trafficengine.network.PacketStatus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Client-to-server request to save a chevron panel's arrow direction, colour scheme and single state. */
public final class ChevronPanelPacket extends NetworkPacketData
{
    private BlockPos pos;
    private boolean right;
    private boolean redWhite;
    private boolean single;

    /**
     * Status-only constructor leaves pos null until read runs, which is why the handler checks pos
     * for null.
     */
    public ChevronPanelPacket(PacketStatus status)
    {
        super(status);
    }

    public ChevronPanelPacket(BlockPos pos, boolean right, boolean redWhite, boolean single)
    {
        super(PacketStatus.OK);
        this.pos = pos;
        this.right = right;
        this.redWhite = redWhite;
        this.single = single;
    }

    @Override protected void write(CompoundTag nbt)
    {
        // BlockPos.asLong packs the three coordinates into one long, and read reverses it with
        // BlockPos.of.
        nbt.putLong("pos", this.pos.asLong());
        nbt.putBoolean("right", this.right);
        nbt.putBoolean("red_white", this.redWhite);
        nbt.putBoolean("single", this.single);
    }

    @Override protected void read(CompoundTag nbt)
    {
        this.pos = BlockPos.of(nbt.getLong("pos"));
        this.right = nbt.getBoolean("right");
        this.redWhite = nbt.getBoolean("red_white");
        this.single = nbt.getBoolean("single");
    }

    public static void handle(ChevronPanelPacket message, NetworkPacketContext context)
    {
        // Non-server players and spectators are ignored silently, and nothing is sent back.
        if (!(context.getPlayer() instanceof ServerPlayer player) || player.isSpectator()) return;
        Level level = player.level();
        // 64.0 is a squared distance, so the reach limit is 8 blocks from the block centre; a
        // player offset by (6, 0, 6) is at 72 and is refused.
        if (message.pos == null || !level.isLoaded(message.pos) ||
                player.distanceToSqr(message.pos.getX() + 0.5, message.pos.getY() + 0.5, message.pos.getZ() + 0.5) > 64.0 ||
                !level.mayInteract(player, message.pos) ||
                !player.mayUseItemAt(message.pos, Direction.UP, player.getMainHandItem())) return;
        BlockState state = level.getBlockState(message.pos);
        // The block may have changed since the client sent the packet, and setValue on a state
        // without these properties would throw.
        if (!(state.getBlock() instanceof ChevronPanelBlock)) return;
        // withSingle runs first and is given the level and position; the arrow and colour
        // properties are then set on its result.
        BlockState next = ChevronPanelBlock.withSingle(state, message.single, level, message.pos)
                .setValue(ChevronPanelBlock.ARROW_RIGHT, message.right)
                .setValue(ChevronPanelBlock.RED_WHITE, message.redWhite);
        // Block states are shared instances, so a reference comparison detects an unchanged state
        // and skips a needless block update.
        if (next != state) level.setBlockAndUpdate(message.pos, next);
    }
}

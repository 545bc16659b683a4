/*
 * Carries a client's edit of a sign at one block position to the server. The constructor with
 * position, lines and paint builds the outgoing packet, and the status-only constructor makes an
 * empty one that read then fills from NBT. write always stores the position, but it stores lines
 * and paint only when they are non-null. read turns a missing key back into null, so "unchanged"
 * survives the trip. handle checks the sender and the edit permission, then passes the values to
 * the sign block entity at the position.
 */
package com.brarofen.trafficengine.network.packets.cts;

import com.brarofen.trafficengine.block.WritableTrafficSign;
import com.brarofen.trafficengine.block.entity.StreetSignBlockEntity;
import com.brarofen.trafficengine.block.entity.WritableTrafficSignBlockEntity;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.data.WritableSignText;
import com.brarofen.trafficengine.network.NetworkPacketContext;
import com.brarofen.trafficengine.network.NetworkPacketData;
import com.brarofen.trafficengine.network.PacketStatus;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/** Client-to-server request to change a house number or street sign's lines and panel paint. */
public final class WritableSignPacket extends NetworkPacketData
{
    private BlockPos pos;
    /** Null means unchanged, for the lines and the paint alike. */
    private String[] lines;
    private PaintColor paint;

    public WritableSignPacket(PacketStatus status)
    {
        super(status);
    }

    public WritableSignPacket(BlockPos pos, String[] lines, PaintColor paint)
    {
        super(PacketStatus.OK);
        this.pos = pos;
        this.lines = lines;
        this.paint = paint;
    }

    @Override protected void write(CompoundTag nbt)
    {
        // pos must be set before writing, because asLong is called on it unconditionally.
        nbt.putLong("pos", this.pos.asLong());
        if (this.lines != null) WritableSignText.writeLines(nbt, "lines", this.lines);
        if (this.paint != null) nbt.putInt("paint", this.paint.getIndex());
    }

    @Override protected void read(CompoundTag nbt)
    {
        this.pos = BlockPos.of(nbt.getLong("pos"));
        // A missing "lines" key gives null, which handle treats as no new lines, so a paint-only
        // edit leaves the text alone.
        this.lines = nbt.contains("lines") ? WritableSignText.readLines(nbt, "lines", WritableSignText.FRONT_LINES) : null;
        this.paint = nbt.contains("paint") ? PaintColor.getByIndex(nbt.getInt("paint")) : null;
    }

    public static void handle(WritableSignPacket message, NetworkPacketContext context)
    {
        // The packet is dropped without reply when the sender is not a server-side player, when no
        // position was decoded, or when mayEdit refuses the edit.
        if (!(context.getPlayer() instanceof ServerPlayer player) || message.pos == null
                || !WritableTrafficSign.mayEdit(player, message.pos)) return;
        // Street signs take lines and paint in one update; other signs only take lines.
        if (player.level().getBlockEntity(message.pos) instanceof StreetSignBlockEntity street)
            street.setSignData(message.lines, message.paint);
        else if (message.lines != null
                && player.level().getBlockEntity(message.pos) instanceof WritableTrafficSignBlockEntity sign)
            sign.setTexts(message.lines);
    }
}

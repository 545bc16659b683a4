/*
 * Sends a partial update for a town sign: the front lines, the back lines and the variant that
 * selects its visible faces may each be left out. write omits a null part and read leaves a part
 * null when its key is absent, so handle changes only the parts that were sent.
 */
package com.brarofen.trafficengine.network.packets.cts;

import com.brarofen.trafficengine.block.TownSignBlock;
import com.brarofen.trafficengine.block.WritableTrafficSign;
import com.brarofen.trafficengine.block.data.TownSignVariant;
import com.brarofen.trafficengine.block.entity.TownSignBlockEntity;
import com.brarofen.trafficengine.data.WritableSignText;
import com.brarofen.trafficengine.network.NetworkPacketContext;
import com.brarofen.trafficengine.network.NetworkPacketData;
import com.brarofen.trafficengine.network.PacketStatus;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

/** Client-to-server request to change a town sign's front and back lines and its visible faces. */
public final class TownSignPacket extends NetworkPacketData
{
    private BlockPos pos;
    /** Null means unchanged, for each part. */
    private String[] front;
    private String[] back;
    private TownSignVariant variant;

    public TownSignPacket(PacketStatus status)
    {
        super(status);
    }

    public TownSignPacket(BlockPos pos, String[] front, String[] back, TownSignVariant variant)
    {
        super(PacketStatus.OK);
        this.pos = pos;
        this.front = front;
        this.back = back;
        this.variant = variant;
    }

    @Override protected void write(CompoundTag nbt)
    {
        nbt.putLong("pos", this.pos.asLong());
        // Leaving out a null part is what lets the server tell an untouched side from one sent
        // with empty lines.
        if (this.front != null) WritableSignText.writeLines(nbt, "front", this.front);
        if (this.back != null) WritableSignText.writeLines(nbt, "back", this.back);
        if (this.variant != null) nbt.putString("variant", this.variant.getSerializedName());
    }

    @Override protected void read(CompoundTag nbt)
    {
        this.pos = BlockPos.of(nbt.getLong("pos"));
        this.front = nbt.contains("front") ? WritableSignText.readLines(nbt, "front", WritableSignText.FRONT_LINES) : null;
        this.back = nbt.contains("back") ? WritableSignText.readLines(nbt, "back", WritableSignText.BACK_LINES) : null;
        // An unknown name stays null, so the faces are left unchanged.
        for (TownSignVariant value : TownSignVariant.values())
            if (value.getSerializedName().equals(nbt.getString("variant"))) this.variant = value;
    }

    public static void handle(TownSignPacket message, NetworkPacketContext context)
    {
        // All four checks must pass before anything changes: a server player, a position, edit
        // permission there, and a TownSignBlockEntity.
        if (!(context.getPlayer() instanceof ServerPlayer player) || message.pos == null
                || !WritableTrafficSign.mayEdit(player, message.pos)
                || !(player.level().getBlockEntity(message.pos) instanceof TownSignBlockEntity town)) return;
        if (message.front != null) town.setTexts(message.front);
        if (message.back != null) town.setBackTexts(message.back);
        // The state is read after the texts are set. The block is replaced only when the sent
        // variant differs, so resending the current variant with new front lines, for example,
        // causes no block update.
        BlockState state = town.getBlockState();
        if (message.variant != null && state.getValue(TownSignBlock.VARIANT) != message.variant)
            player.level().setBlockAndUpdate(message.pos, state.setValue(TownSignBlock.VARIANT, message.variant));
    }
}

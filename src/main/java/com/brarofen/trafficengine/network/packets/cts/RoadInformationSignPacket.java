/*
 * Carries a road information sign's edited state from client to server as one NBT compound. The
 * sender builds the packet with the full constructor, and encode calls write. The receiver builds
 * it with the status-only constructor, decode calls read to fill the fields, and handle applies
 * them to the sign.
 */
package com.brarofen.trafficengine.network.packets.cts;

import com.brarofen.trafficengine.block.WritableTrafficSign;
import com.brarofen.trafficengine.block.entity.RoadInformationSignBlockEntity;
import com.brarofen.trafficengine.data.RoadSignDesign;
import com.brarofen.trafficengine.data.WritableSignText;
import com.brarofen.trafficengine.network.NetworkPacketContext;
import com.brarofen.trafficengine.network.NetworkPacketData;
import com.brarofen.trafficengine.network.PacketStatus;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/** Client-to-server request to save a road information sign's rows, route, theme, speed and design. */
public final class RoadInformationSignPacket extends NetworkPacketData
{
    private BlockPos pos;
    private String[] lines;
    private int[] arrows;
    private String[] distances;
    private String route;
    private int theme;
    private int speed;
    private boolean enabled;
    private RoadSignDesign design;

    /**
     * Makes an empty packet for decoding; every field stays null or zero until read runs.
     */
    public RoadInformationSignPacket(PacketStatus status)
    {
        super(status);
    }

    public RoadInformationSignPacket(BlockPos pos, String[] lines, int[] arrows, String[] distances, String route,
                                     int theme, int speed, boolean enabled, RoadSignDesign design)
    {
        super(PacketStatus.OK);
        this.pos = pos;
        this.lines = lines;
        this.arrows = arrows;
        this.distances = distances;
        this.route = route;
        this.theme = theme;
        this.speed = speed;
        this.enabled = enabled;
        this.design = design;
    }

    /**
     * Every field is written unconditionally, so all of them, pos and design included, must be
     * set, as the full constructor does. Rows and distances go through WritableSignText, each
     * under its own key.
     */
    @Override protected void write(CompoundTag nbt)
    {
        nbt.putLong("pos", this.pos.asLong());
        WritableSignText.writeLines(nbt, "lines", this.lines);
        nbt.putIntArray("arrows", this.arrows);
        WritableSignText.writeLines(nbt, "distances", this.distances);
        nbt.putString("route", this.route);
        nbt.putInt("theme", this.theme);
        nbt.putInt("speed", this.speed);
        nbt.putBoolean("enabled", this.enabled);
        nbt.put("design", this.design.save());
    }

    /**
     * Missing keys read back as vanilla defaults: an empty arrow array, zero theme and speed,
     * false for enabled, and an empty compound passed to RoadSignDesign.load. Rows and distances
     * are both requested with a count of four.
     */
    @Override protected void read(CompoundTag nbt)
    {
        this.pos = BlockPos.of(nbt.getLong("pos"));
        this.lines = WritableSignText.readLines(nbt, "lines", 4);
        this.arrows = nbt.getIntArray("arrows");
        this.distances = WritableSignText.readLines(nbt, "distances", 4);
        this.route = nbt.getString("route");
        this.theme = nbt.getInt("theme");
        this.speed = nbt.getInt("speed");
        this.enabled = nbt.getBoolean("enabled");
        this.design = RoadSignDesign.load(nbt.getCompound("design"));
    }

    /**
     * Nothing changes unless every check passes, in this order: a server-side sender, a position,
     * edit permission at that position, and a RoadInformationSignBlockEntity there.
     */
    public static void handle(RoadInformationSignPacket message, NetworkPacketContext context)
    {
        // configure cleans and clamps every value itself.
        if (context.getPlayer() instanceof ServerPlayer player && message.pos != null
                && WritableTrafficSign.mayEdit(player, message.pos)
                && player.level().getBlockEntity(message.pos) instanceof RoadInformationSignBlockEntity sign)
            sign.configure(message.lines, message.arrows, message.distances, message.route, message.theme,
                    message.speed, message.enabled, message.design);
    }
}

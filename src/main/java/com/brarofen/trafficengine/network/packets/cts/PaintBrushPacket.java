/*
 * Sends a brush's road-paint settings from client to server and stores them in the held brush
 * item's data. Clients build the packet with a constructor plus the chained with-methods. write
 * serialises the fields to NBT keys, read rebuilds and clamps them on the server, and handle
 * copies them under the item's own keys. Several values are clamped in the constructor, in read
 * and again in handle, so a range change has to be made in each place. When a custom pattern is
 * enabled, handle overrides line style, area style, path shape and batch with fixed values.
 */
package com.brarofen.trafficengine.network.packets.cts;

import com.brarofen.trafficengine.data.PixelPattern;
import com.brarofen.trafficengine.item.BrushItem;
import com.brarofen.trafficengine.item.RoadCurveGeometry;
import com.brarofen.trafficengine.item.RoadPaintPlan;
import com.brarofen.trafficengine.item.RoadPainting;
import com.brarofen.trafficengine.network.NetworkPacketContext;
import com.brarofen.trafficengine.network.NetworkPacketData;
import com.brarofen.trafficengine.network.PacketStatus;
import com.brarofen.trafficengine.util.ItemData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class PaintBrushPacket extends NetworkPacketData
{
    private int pattern;
    private int lineStyle;
    private int width;
    private int dashGap;
    private int linePosition;
    private int areaStyle;
    private int areaShape;
    private int pathShape;
    /**
     * Starts at the plan's default spacing, so a packet that never calls withCurveSpacing still
     * sends a usable value.
     */
    private int curveSpacing = RoadPaintPlan.LINE_SPACING;
    private boolean batch;
    private boolean offhand;
    private boolean yellowCenter;
    private boolean customEnabled;
    /**
     * Null means no category was chosen; handle then leaves the item's stored category as it was.
     */
    private String category;

    /**
     * Accepts only the listed category names. Any other string, and a key missing in read, becomes
     * null.
     */
    private static String validCategory(String value)
    {
        if (value == null) return null;
        return switch (value)
        {
            case "ALL", "LINES", "ARROWS", "LETTERS", "NUMBERS", "SYMBOLS", "FAVORITES" -> value;
            default -> null;
        };
    }

    public PaintBrushPacket withCategory(String value)
    {
        this.category = validCategory(value);
        return this;
    }

    public PaintBrushPacket withCurveSpacing(int spacing)
    {
        this.curveSpacing = RoadPaintPlan.normalizeCurveSpacing(spacing);
        return this;
    }

    public PaintBrushPacket withYellowCenter(boolean enabled)
    {
        this.yellowCenter = enabled;
        return this;
    }

    /**
     * Defaults to PixelPattern.EMPTY so write and handle can call isEmpty without a null check.
     */
    private PixelPattern custom = PixelPattern.EMPTY;

    /**
     * customEnabled is forced false for an empty pattern, so the flag never claims a pattern that
     * has no bits.
     */
    public PaintBrushPacket withPattern(PixelPattern pattern, boolean enabled)
    {
        this.custom = pattern;
        this.customEnabled = enabled && !pattern.isEmpty();
        return this;
    }

    public PaintBrushPacket(PacketStatus status)
    {
        super(status);
    }

    /**
     * Form without a path shape; it delegates with path shape 0.
     */
    public PaintBrushPacket(int pattern, int lineStyle, boolean batch, int width,
        int dashGap, int linePosition, int areaStyle, int areaShape, InteractionHand hand)
    {
        this(pattern, lineStyle, batch, width, dashGap, linePosition, areaStyle, areaShape, 0, hand);
    }

    public PaintBrushPacket(int pattern, int lineStyle, boolean batch, int width,
        int dashGap, int linePosition, int areaStyle, int areaShape, int pathShape,
        InteractionHand hand)
    {
        super(PacketStatus.OK);

        this.pattern = pattern;
        this.lineStyle = lineStyle;
        this.batch = batch;
        this.width = RoadPaintPlan.normalizeWidth(width);
        this.offhand = hand == InteractionHand.OFF_HAND;
        this.dashGap = dashGap;
        // Clamped to 0..2 first. normalizePosition also depends on the normalised width and path
        // shape, so it must run after both are set.
        this.linePosition = Math.max(0, Math.min(2, linePosition));
        this.pathShape = RoadCurveGeometry.normalize(pathShape);
        this.linePosition = RoadPaintPlan.normalizePosition(
            this.batch, this.width, this.pathShape, this.linePosition);
        // Area style is kept in 0..3 and area shape in 0..2; an area style of 7 becomes 3.
        this.areaStyle = Math.max(0, Math.min(3, areaStyle));
        this.areaShape = Math.max(0, Math.min(2, areaShape));
    }

    @Override
    protected void write(CompoundTag nbt)
    {
        // Category and custom pattern bits are written only when present, unlike the other keys,
        // which are always written.
        if (this.category != null) nbt.putString("pattern_category", this.category);
        nbt.putBoolean("custom_road_enabled", this.customEnabled);
        if (!this.custom.isEmpty())
            nbt.putLongArray("custom_road_pattern", this.custom.bits());
        nbt.putInt("Data", this.pattern);
        nbt.putInt("line_style", this.lineStyle);
        nbt.putBoolean("batch", this.batch);
        nbt.putInt("width", this.width);
        nbt.putBoolean("offhand", this.offhand);
        nbt.putInt("dash_gap", this.dashGap);
        nbt.putInt("line_position", this.linePosition);
        nbt.putInt("path_shape", this.pathShape);
        nbt.putInt("curve_spacing", this.curveSpacing);
        nbt.putBoolean("yellow_center", this.yellowCenter);
        nbt.putInt("area_style", this.areaStyle);
        nbt.putInt("area_shape", this.areaShape);
    }

    @Override
    protected void read(CompoundTag nbt)
    {
        // Every field is validated again here because the data arrives from the client, and the
        // sender's constructor clamping cannot be relied on.
        this.category = validCategory(nbt.getString("pattern_category"));
        this.custom = PixelPattern.of(nbt.getLongArray("custom_road_pattern"));
        this.customEnabled = nbt.getBoolean("custom_road_enabled") && !this.custom.isEmpty();
        this.pattern     = nbt.getInt("Data");
        // A missing line_style key reads as -1, distinct from style 0.
        this.lineStyle   = nbt.contains("line_style") ? nbt.getInt("line_style") : -1;
        this.batch       = nbt.getBoolean("batch");
        this.width       = nbt.getInt("width");
        this.offhand     = nbt.getBoolean("offhand");
        // Any dash gap other than 4 becomes 2; for example, 3 reads as 2.
        this.dashGap     = nbt.getInt("dash_gap") == 4 ? 4 : 2;
        this.linePosition = Math.max(0, Math.min(2, nbt.getInt("line_position")));
        this.pathShape = RoadCurveGeometry.normalize(nbt.getInt("path_shape"));
        this.curveSpacing = RoadPaintPlan.normalizeCurveSpacing(nbt.getInt("curve_spacing"));
        this.yellowCenter = nbt.getBoolean("yellow_center");
        // Runs after batch, width and path shape are read, since the allowed position depends on
        // them.
        this.linePosition = RoadPaintPlan.normalizePosition(
            this.batch, this.width, this.pathShape, this.linePosition);
        this.areaStyle   = Math.max(0, Math.min(3, nbt.getInt("area_style")));
        this.areaShape   = Math.max(0, Math.min(2, nbt.getInt("area_shape")));
    }

    public static void handle(PaintBrushPacket message, NetworkPacketContext context)
    {
        if (!(context.getPlayer() instanceof ServerPlayer sender)) return;
        // reject out-of-range pattern ids from a tampered client packet
        if (message.pattern < 0 || message.pattern >= 318) return;
        // The offhand flag picks which hand's stack is edited. If that stack is not a brush, the
        // packet is dropped.
        ItemStack stack = sender.getItemInHand(message.offhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        if (!(stack.getItem() instanceof BrushItem)) return;
        // The tag is edited in place and written back with ItemData.set at the end of the method.
        CompoundTag nbt = ItemData.getOrCreate(stack);
        nbt.putInt("pattern", message.pattern);
        if (message.category != null)
            nbt.putString("pattern_category", message.category);
        // Line style is clamped to -1..3, where -1 is also the value read uses for a missing key.
        nbt.putInt("road_line_style", Math.max(-1, Math.min(3, message.lineStyle)));
        nbt.putBoolean("road_batch", message.batch);
        nbt.putInt("road_width", RoadPaintPlan.normalizeWidth(message.width));
        nbt.putInt("road_dash_gap", message.dashGap == 4 ? 4 : 2);
        // Position is normalised again with the message's batch, width and path shape before it is
        // stored.
        nbt.putInt("road_line_position", RoadPaintPlan.normalizePosition(
            message.batch, message.width, message.pathShape, message.linePosition));
        nbt.putInt("road_path_shape", message.pathShape);
        nbt.putInt("curve_spacing", message.curveSpacing);
        nbt.putBoolean("yellow_center", message.yellowCenter);
        nbt.putInt("road_area_style", message.areaStyle);
        nbt.putInt("road_area_shape", message.areaShape);
        // An empty custom pattern removes the stored bits instead of writing nothing, so a
        // previously saved pattern does not remain on the item.
        if (message.custom.isEmpty()) nbt.remove("custom_road_pattern");
        else nbt.putLongArray("custom_road_pattern", message.custom.bits());
        nbt.putBoolean("custom_road_enabled", message.customEnabled);
        // These writes overwrite the line style, area style, path shape and batch stored above.
        // Keeping them after those writes is what makes the custom pattern take precedence.
        if (message.customEnabled)
        {
            nbt.putInt("road_line_style", -1);
            nbt.putInt("road_area_style", 0);
            nbt.putInt("road_path_shape", 0);
            nbt.putBoolean("road_batch", false);
        }
        RoadPainting.clearSelection(nbt);
        // Stores the edited tag back on the stack before the inventory is marked changed.
        ItemData.set(stack, nbt);
        sender.getInventory().setChanged();
    }
}

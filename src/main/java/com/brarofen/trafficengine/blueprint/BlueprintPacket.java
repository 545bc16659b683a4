/*
 * Carries the blueprint tool's rotation, copies, spacing, direction and placement mode, plus an
 * action code, to the server. write and read copy the six ints under fixed NBT keys. handle checks
 * the sender and every value, saves the settings into the tool stack's data, applies the action,
 * and then syncs the player's open container.
 */
package com.brarofen.trafficengine.blueprint;

import com.brarofen.trafficengine.network.NetworkPacketContext;
import com.brarofen.trafficengine.network.NetworkPacketData;
import com.brarofen.trafficengine.network.PacketStatus;
import com.brarofen.trafficengine.util.ItemData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Settings, action, and undo request for the blueprint tool.
 */
public final class BlueprintPacket extends NetworkPacketData {
    private int action;
    private int rotation;
    private int copies;
    private int spacing;
    private int direction;
    private int mode;
    /**
     * Used for packets built from a status; every field stays 0 here.
     */
    public BlueprintPacket(PacketStatus status) { super(status); }

    /**
     * The mode defaults to 0 for callers that do not pass one.
     */
    public BlueprintPacket(int action, int rotation, int copies, int spacing, int direction) { this(action, rotation, copies, spacing, direction, 0); }
    public BlueprintPacket(int action, int rotation, int copies, int spacing, int direction, int mode) {
        super(PacketStatus.OK);
        this.action = action; this.rotation = rotation; this.copies = copies; this.spacing = spacing; this.direction = direction; this.mode = mode;
    }

    @Override protected void write(CompoundTag tag) { tag.putInt("Action", action); tag.putInt("Rotation", rotation); tag.putInt("Copies", copies); tag.putInt("Spacing", spacing); tag.putInt("Direction", direction); tag.putInt("PlacementMode", mode); }
    /**
     * getInt yields 0 for a missing key, so a tag without PlacementMode reads as mode 0.
     */
    @Override protected void read(CompoundTag tag) { action = tag.getInt("Action"); rotation = tag.getInt("Rotation"); copies = tag.getInt("Copies"); spacing = tag.getInt("Spacing"); direction = tag.getInt("Direction"); mode = tag.getInt("PlacementMode"); }

    public static void handle(BlueprintPacket packet, NetworkPacketContext context) {
        // Only a server player who may build and is not a spectator is served; everyone else is
        // ignored without a reply.
        if (!(context.getPlayer() instanceof ServerPlayer player) || !player.mayBuild() || player.isSpectator()) return;
        ItemStack stack = player.getMainHandItem();
        // The main hand wins, and the off hand is checked only when the main hand does not hold
        // the tool.
        if (!(stack.getItem() instanceof BlueprintToolItem)) stack = player.getOffhandItem();
        if (!(stack.getItem() instanceof BlueprintToolItem)) return;
        // Reject out-of-range values and actions 2 and 3, which are not handled here.
        if (packet.rotation < 0 || packet.rotation > 3 || packet.copies < 1 || packet.copies > BlueprintPlan.MAX_COPIES || packet.spacing < 0 || packet.spacing > BlueprintPlan.MAX_SPACING || packet.direction < 0 || packet.direction > 5 || packet.mode < 0 || packet.mode > 2 || packet.action < 0 || packet.action > 5 || packet.action == 2 || packet.action == 3) return;
        // Without a Plan0 key, Placing is forced to false so the tool cannot stay in placing mode
        // with no stored plan.
        CompoundTag tag = BlueprintToolItem.data(stack); tag.putInt("Rotation", packet.rotation); tag.putInt("Copies", packet.copies); tag.putInt("Spacing", packet.spacing); tag.putInt("Direction", packet.direction); tag.putInt("PlacementMode", packet.mode); if (!tag.contains("Plan0")) tag.putBoolean("Placing", false);
        if (packet.action == 0) BlueprintToolItem.clearSelection(tag);
        // Start placing only when a selection is stored.
        if (packet.action == 1) tag.putBoolean("Placing", BlueprintToolItem.selected(tag) != null);
        // The stack is updated before undo runs, so undo receives a stack that already holds the
        // new settings.
        ItemData.set(stack, tag);
        // Action 4 passes validation but has no branch, so it only saves the settings.
        if (packet.action == 5) BlueprintPlacement.undo(player, stack);
        // Pushes the changed item data to the client so its view of the tool matches the server.
        player.containerMenu.broadcastChanges();
    }
}

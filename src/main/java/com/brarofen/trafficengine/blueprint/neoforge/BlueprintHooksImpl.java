/*
 * Connects blueprint placement and undo permission checks to NeoForge block events.
 */
package com.brarofen.trafficengine.blueprint.neoforge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class BlueprintHooksImpl {
    /**
     * The snapshot is taken before the block is set, so the event sees the prior state. Returns
     * true only if setBlock succeeded and the place event was not cancelled.
     */
    public static boolean place(ServerPlayer player, BlockPos pos, BlockState state) {
        BlockSnapshot snapshot = BlockSnapshot.create(player.level().dimension(), player.level(), pos);
        return player.level().setBlock(pos, state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE)
                && !EventHooks.onBlockPlace(player, snapshot, Direction.UP);
    }

    /**
     * Posts a break event for this position and state; returns true when no listener cancelled it.
     */
    public static boolean canRemove(ServerPlayer player, BlockPos pos, BlockState state) {
        return !NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.level(), pos, state, player)).isCanceled();
    }
}

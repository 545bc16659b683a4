/*
 * Static entry points for placing a block and checking whether one may be removed on behalf of the
 * blueprint tool's player. Each is marked @ExpectPlatform so Architectury can bind it to a
 * platform implementation, and the bodies shown delegate to the NeoForge BlueprintHooksImpl.
 */
package com.brarofen.trafficengine.blueprint;

import com.brarofen.trafficengine.blueprint.neoforge.BlueprintHooksImpl;

import dev.architectury.injectables.annotations.ExpectPlatform;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Platform-specific hooks for blueprint placement and removal.
 */
public final class BlueprintHooks {
    private BlueprintHooks() {}

    @ExpectPlatform
    public static boolean place(ServerPlayer player, BlockPos pos, BlockState state) {
        return BlueprintHooksImpl.place(player, pos, state);
    }

    @ExpectPlatform
    public static boolean canRemove(ServerPlayer player, BlockPos pos, BlockState state) {
        return BlueprintHooksImpl.canRemove(player, pos, state);
    }
}

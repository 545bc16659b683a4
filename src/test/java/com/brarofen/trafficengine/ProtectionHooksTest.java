package com.brarofen.trafficengine;

import com.brarofen.trafficengine.blueprint.BlueprintHooks;

import host.Host;
import host.World;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Protection listeners can veto blueprint writes and removals (J112). */
class ProtectionHooksTest {
    static volatile BlockPos protectedPos;

    static {
        NeoForge.EVENT_BUS.addListener((BlockEvent.BreakEvent e) -> { if (e.getPos().equals(protectedPos)) e.setCanceled(true); });
        NeoForge.EVENT_BUS.addListener((BlockEvent.EntityPlaceEvent e) -> { if (e.getPos().equals(protectedPos)) e.setCanceled(true); });
    }

    @Test
    void listenersVetoPlacingAndRemoving() {
        World world = Host.newWorld();
        BlockPos open = World.SPAWN.east(2), guarded = World.SPAWN.west(2);
        protectedPos = guarded;
        try {
            assertTrue(BlueprintHooks.place(world.player(), open, Blocks.STONE.defaultBlockState()));
            assertSame(Blocks.STONE, world.level.getBlockState(open).getBlock());
            assertTrue(BlueprintHooks.canRemove(world.player(), open, Blocks.STONE.defaultBlockState()));

            assertFalse(BlueprintHooks.place(world.player(), guarded, Blocks.STONE.defaultBlockState()));
            assertFalse(BlueprintHooks.canRemove(world.player(), guarded, Blocks.STONE.defaultBlockState()));
        } finally {
            protectedPos = null;
            world.stop();
        }
    }
}

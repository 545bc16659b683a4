/*
 * Drives the blueprint tool end to end through the host world. A three-cell build is captured
 * between two corner clicks, and later settings packets and clicks place copies of it, undo them
 * or refuse them. The static helpers form one sequence: captured lays out the build and selects
 * it, stock fills the inventory for a number of copies, and start sends the placement settings
 * before clicking the anchor. Tests call them in that order, then tick, and the job advances one
 * copy per tick. The guarded position, which two global event listeners read, is the only state
 * shared across tests and must be reset after each use.
 */
package com.brarofen.trafficengine;

import com.brarofen.trafficengine.block.AsphaltSlope;
import com.brarofen.trafficengine.blueprint.BlueprintHooks;
import com.brarofen.trafficengine.blueprint.BlueprintPacket;
import com.brarofen.trafficengine.blueprint.BlueprintPlan;
import com.brarofen.trafficengine.blueprint.BlueprintToolItem;
import com.brarofen.trafficengine.block.entity.ColoredBlockEntity;
import com.brarofen.trafficengine.client.screen.BlueprintScreen;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.network.NetworkDirection;
import com.brarofen.trafficengine.registry.ModBlocks;
import com.brarofen.trafficengine.registry.ModItems;
import com.brarofen.trafficengine.registry.ModNetworkManager;
import com.brarofen.trafficengine.util.ItemData;

import host.Host;
import host.World;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;

import static com.brarofen.trafficengine.RoadBlocksTest.GROUND;
import static org.junit.jupiter.api.Assertions.*;

/** The blueprint tool: capture (J108, J109), settings packet (J57), placement (J110) and undo (J111), protection hooks (J112). */
class BlueprintTest {
    /**
     * Position whose block-place and block-break events are cancelled; null guards nothing. It is
     * volatile because tests write it and listeners on the global event bus read it. Every test
     * that sets it clears it in a finally block, otherwise later tests would find writes at that
     * spot vetoed.
     */
    static volatile BlockPos guarded;

    static {
        // Registered once when the class loads and kept on the bus for the whole run. Both
        // listeners compare against guarded at event time, so they act only while a test has set
        // it; equals against a null guarded is simply false.
        NeoForge.EVENT_BUS.addListener((BlockEvent.EntityPlaceEvent e) -> { if (e.getPos().equals(guarded)) e.setCanceled(true); });
        NeoForge.EVENT_BUS.addListener((BlockEvent.BreakEvent e) -> { if (e.getPos().equals(guarded)) e.setCanceled(true); });
    }

    /** Asphalt, a three-layer painted slope and a red reflector in a row, east of (-1, 64, -3). */
    static final BlockPos BUILD = GROUND.above().west();
    /** Rotated a quarter turn the row runs south; the two copies stand two blocks apart going east. */
    static final BlockPos ANCHOR = GROUND.above().north(4);

    /**
     * Text of the newest host message sent to the player; throws if the player has received none
     * yet.
     */
    static Component last(Player player) {
        var messages = player.hostMessages();
        return messages.get(messages.size() - 1).text();
    }

    /**
     * Sums the counts of every stack of the item in the main inventory list, so split stacks count
     * together.
     */
    static int count(Player player, Item item) {
        return player.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /**
     * Builds asphalt, a three-layer slope pattern and a reflector in a row going east from BUILD,
     * then clicks the top faces of the first and last cells as the two corners. The selection is
     * therefore 3 x 1 x 1, and the returned stack is the tool whose data the capture writes into.
     */
    static ItemStack captured(World world) {
        world.level.setBlockAndUpdate(BUILD, ModBlocks.ASPHALT.get().defaultBlockState());
        world.level.setBlockAndUpdate(BUILD.east(), ModBlocks.ROAD_BLOCKS.get("asphalt_slope_pattern_1").get().defaultBlockState().setValue(AsphaltSlope.LAYERS, 3));
        // The reflector's colour is set on its block entity right after this, which exists only
        // once the block is set.
        world.level.setBlockAndUpdate(BUILD.east(2), ModBlocks.REFLECTOR.get().defaultBlockState());
        ((ColoredBlockEntity) world.level.getBlockEntity(BUILD.east(2))).setColor(PaintColor.RED);
        ItemStack tool = world.give(new ItemStack(ModItems.BLUEPRINT_TOOL.get()));
        world.useItemOn(InteractionHand.MAIN_HAND, BUILD, Direction.UP);
        world.useItemOn(InteractionHand.MAIN_HAND, BUILD.east(2), Direction.UP);
        return tool;
    }

    static void stock(World world, int copies) {
        world.player().getInventory().add(new ItemStack(ModBlocks.ASPHALT.get(), copies));
        // Three slope items per copy match the three layers of the captured slope. stock(world, 2)
        // gives 2 asphalt, 6 slopes and 2 reflectors, exactly plan.materials(2).
        world.player().getInventory().add(new ItemStack(ModBlocks.ASPHALT_SLOPE.get(), 3 * copies));
        world.player().getInventory().add(new ItemStack(ModBlocks.REFLECTOR.get(), copies));
    }

    /** Two copies, a quarter turn, one block apart going east; mode 0 starts on the floor, mode 2 on the block to replace. */
    static void start(World world, int mode) {
        // The settings test reads this field order back from the tool: action, rotation, copies,
        // spacing, direction, mode. After the quarter turn a copy is one block wide, so spacing 1
        // puts the second copy at ANCHOR.east(1 + 1) = ANCHOR.east(2).
        ModNetworkManager.BLUEPRINT.send(NetworkDirection.C2S, new BlueprintPacket(1, 1, 2, 1, 3, mode));
        // Mode 2 clicks the anchor cell itself and any other mode clicks the floor below it;
        // either way the first copy starts at ANCHOR.
        world.useItemOn(InteractionHand.MAIN_HAND, mode == 2 ? ANCHOR : ANCHOR.below(), Direction.UP);
    }

    static Block at(World world, BlockPos pos) {
        return world.level.getBlockState(pos).getBlock();
    }

    @Test
    void twoCornersCaptureTheBuildWithItsData() {
        World world = RoadBlocksTest.world();
        ItemStack tool = captured(world);
        // The ready message carries 3, as many as the cells of this build.
        assertEquals(BlueprintToolItem.text("ready", 3), last(world.player()));
        CompoundTag tag = ItemData.get(tool);
        // Capturing switches the tool to placing, so the next click on a block starts a job
        // instead of picking a corner.
        assertTrue(tag.getBoolean("Placing"));
        BlueprintPlan plan = BlueprintToolItem.selected(tag);
        assertEquals(new BlockPos(3, 1, 1), plan.size());
        // Cell 2 is the reflector, third along the row; its saved block entity data carries the
        // colour index.
        assertEquals(PaintColor.RED.getIndex(), plan.cells().get(2).data().getInt("color"));
        // Per copy that is one asphalt, three slope layers and one reflector, doubled for two
        // copies.
        assertEquals(java.util.Map.of(ModBlocks.ASPHALT.get().asItem(), 2, ModBlocks.ASPHALT_SLOPE.get().asItem(), 6, ModBlocks.REFLECTOR.get().asItem(), 2), plan.materials(2));

        // In the air the tool opens its screen on the client; sneaking it clears on the server.
        world.useItem(InteractionHand.MAIN_HAND);
        assertInstanceOf(BlueprintScreen.class, Minecraft.getInstance().screen);
        // Closes the screen again before the sneaking use; that use clears the plan, so the Plan0
        // key disappears from the tool's data.
        Minecraft.getInstance().setScreen(null);
        world.player().setShiftKeyDown(true);
        world.useItem(InteractionHand.MAIN_HAND);
        assertFalse(ItemData.get(tool).contains("Plan0"));
        assertEquals(BlueprintToolItem.text("selection_cleared"), last(world.player()));
        world.stop();
    }

    @Test
    void anOversizedOrEmptySelectionIsNotCaptured() {
        World world = RoadBlocksTest.world();
        ItemStack tool = world.give(new ItemStack(ModItems.BLUEPRINT_TOOL.get()));
        // 33 blocks along x: one more than an edge may hold.
        world.useItemOn(InteractionHand.MAIN_HAND, GROUND.west(16), Direction.UP);
        // From west(16) to east(16) is 16 + 1 + 16 = 33 cells.
        world.useItemOn(InteractionHand.MAIN_HAND, GROUND.east(16), Direction.UP);
        assertEquals(BlueprintToolItem.text("too_large"), last(world.player()));
        // Two air cells above the ground are within the size limit but have nothing to copy.
        world.useItemOn(InteractionHand.MAIN_HAND, GROUND.above(), Direction.UP);
        world.useItemOn(InteractionHand.MAIN_HAND, GROUND.above(2), Direction.UP);
        assertEquals(BlueprintToolItem.text("empty"), last(world.player()));
        // Neither failed selection leaves a plan on the tool.
        assertNull(BlueprintToolItem.selected(ItemData.get(tool)));
        world.stop();
    }

    @Test
    void thePacketStoresSettingsAndRunsActions() {
        World world = RoadBlocksTest.world();
        ItemStack tool = captured(world);
        // Action 4 stores the settings, which are read back below from the tool's data: rotation
        // 3, 5 copies, spacing 0, direction index 4 (UP) and mode 2.
        ModNetworkManager.BLUEPRINT.send(NetworkDirection.toServer(), new BlueprintPacket(4, 3, 5, 0, 4, 2));
        CompoundTag tag = ItemData.get(tool);
        assertEquals(3, tag.getInt("Rotation"));
        assertEquals(5, tag.getInt("Copies"));
        assertEquals(0, BlueprintToolItem.spacing(tag));
        assertEquals(Direction.UP, BlueprintToolItem.direction(tag.getInt("Direction")));
        assertEquals(2, BlueprintToolItem.mode(tag));
        // Out of range: 33 copies. Then undo with nothing placed, then clear.
        ModNetworkManager.BLUEPRINT.send(NetworkDirection.C2S, new BlueprintPacket(4, 0, 33, 0, 0));
        // Copies keeps its earlier value of 5.
        assertEquals(5, ItemData.get(tool).getInt("Copies"));
        ModNetworkManager.BLUEPRINT.send(NetworkDirection.C2S, new BlueprintPacket(5, 0, 1, 0, 0));
        assertEquals(BlueprintToolItem.text("nothing_to_undo"), last(world.player()));
        // Action 0 clears the selection.
        ModNetworkManager.BLUEPRINT.send(NetworkDirection.C2S, new BlueprintPacket(0, 0, 1, 0, 0));
        assertNull(BlueprintToolItem.selected(ItemData.get(tool)));
        world.stop();
    }

    @Test
    void copiesAppearOnePerTickPaidFromTheInventory() {
        World world = RoadBlocksTest.world();
        captured(world);
        stock(world, 2);
        start(world, 0);
        assertEquals(BlueprintToolItem.text("started", 2), last(world.player()));
        // Starting only queues the job; the anchor stays air until the first tick.
        assertTrue(world.level.getBlockState(ANCHOR).isAir());
        world.tick();
        assertSame(ModBlocks.ASPHALT.get(), at(world, ANCHOR));
        assertTrue(world.level.getBlockState(ANCHOR.east(2)).isAir());
        // One tick places one copy and takes its materials, leaving 2 - 1 = 1 asphalt.
        assertEquals(1, count(world.player(), ModBlocks.ASPHALT.get().asItem()));
        world.tick();
        assertSame(ModBlocks.ASPHALT.get(), at(world, ANCHOR.east(2)));
        // The second copy keeps the three layers and the reflector's red data, both rotated to run
        // south from its origin.
        assertEquals(3, world.level.getBlockState(ANCHOR.east(2).south()).getValue(AsphaltSlope.LAYERS));
        ColoredBlockEntity reflector = (ColoredBlockEntity) world.level.getBlockEntity(ANCHOR.east(2).south(2));
        assertEquals(PaintColor.RED, reflector.getColor());
        // 6 - 3 - 3 = 0 slope items are left after both copies.
        assertEquals(0, count(world.player(), ModBlocks.ASPHALT_SLOPE.get().asItem()));
        assertEquals(BlueprintToolItem.text("finished", 2), last(world.player()));
        world.stop();
    }

    @Test
    void undoRemovesCopyByCopyAndRefunds() {
        World world = RoadBlocksTest.world();
        captured(world);
        stock(world, 2);
        // Dirt on the anchor is what mode 2 replaces and what undo must bring back.
        world.level.setBlockAndUpdate(ANCHOR, Blocks.DIRT.defaultBlockState());
        start(world, 2);
        world.tick(2);
        assertSame(ModBlocks.ASPHALT.get(), at(world, ANCHOR));
        // Action 5 with the same settings undoes the placed job.
        ModNetworkManager.BLUEPRINT.send(NetworkDirection.C2S, new BlueprintPacket(5, 1, 2, 1, 3, 2));
        world.tick();
        // Undo goes newest copy first: after one tick the second copy is gone while the first
        // still stands.
        assertTrue(world.level.getBlockState(ANCHOR.east(2)).isAir());
        assertSame(ModBlocks.REFLECTOR.get(), at(world, ANCHOR.south(2)));
        // The removed copy's three slopes are refunded.
        assertEquals(3, count(world.player(), ModBlocks.ASPHALT_SLOPE.get().asItem()));
        world.tick();
        // The replaced dirt comes back instead of air.
        assertSame(Blocks.DIRT, at(world, ANCHOR));
        assertTrue(world.level.getBlockState(ANCHOR.south(2)).isAir());
        // The reflector's block entity is removed along with its block.
        assertNull(world.level.getBlockEntity(ANCHOR.south(2)));
        // The refunds add up to all six slopes and both reflectors.
        assertEquals(6, count(world.player(), ModBlocks.ASPHALT_SLOPE.get().asItem()));
        assertEquals(2, count(world.player(), ModBlocks.REFLECTOR.get().asItem()));
        assertEquals(BlueprintToolItem.text("undone"), last(world.player()));
        world.stop();
    }

    @Test
    void missingMaterialsRefuseAndAProtectedSpotStopsTheJob() {
        World world = RoadBlocksTest.world();
        captured(world);
        stock(world, 1);
        // The stock covers one copy while start asks for two, so the job is refused at once and
        // the tick below places nothing.
        start(world, 0);
        assertEquals(BlueprintToolItem.text("materials_missing"), last(world.player()));
        world.tick();
        assertTrue(world.level.getBlockState(ANCHOR).isAir());

        stock(world, 1);
        // The slope cell of the second copy.
        guarded = ANCHOR.east(2).south();
        try {
            start(world, 0);
            world.tick(2);
        } finally {
            guarded = null;
        }
        // The first copy went in before the vetoed cell was reached.
        assertSame(ModBlocks.ASPHALT.get(), at(world, ANCHOR));
        // The second copy is rolled back whole and not paid for.
        assertTrue(world.level.getBlockState(ANCHOR.east(2)).isAir());
        assertTrue(world.level.getBlockState(ANCHOR.east(2).south()).isAir());
        // Only the first copy was charged: two asphalt stocked in total, minus one, leaves 1.
        assertEquals(1, count(world.player(), ModBlocks.ASPHALT.get().asItem()));
        // The stopped message carries 1, the number of copies that stayed.
        assertEquals(BlueprintToolItem.text("stopped", 1), last(world.player()));
        world.stop();
    }

    /** J112: protection listeners can veto blueprint writes and removals. */
    @Test
    void protectionListenersVetoPlacingAndRemoving() {
        // A plain host world is enough here, because the hooks are called directly.
        World world = Host.newWorld();
        BlockPos open = World.SPAWN.east(2);
        guarded = World.SPAWN.west(2);
        try {
            // place returns whether the write went through, and a true result leaves the block
            // set.
            assertTrue(BlueprintHooks.place(world.player(), open, Blocks.STONE.defaultBlockState()));
            assertSame(Blocks.STONE, at(world, open));
            assertTrue(BlueprintHooks.canRemove(world.player(), open, Blocks.STONE.defaultBlockState()));
            // At the guarded spot the listeners cancel both the place and the break event, so both
            // hooks report false.
            assertFalse(BlueprintHooks.place(world.player(), guarded, Blocks.STONE.defaultBlockState()));
            assertFalse(BlueprintHooks.canRemove(world.player(), guarded, Blocks.STONE.defaultBlockState()));
        } finally {
            guarded = null;
            world.stop();
        }
    }
}

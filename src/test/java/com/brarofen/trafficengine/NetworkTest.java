/*
 * Checks that client-to-server packets sent through ModNetworkManager act on the sending player's
 * own state in a host world. Brush settings packets either write into the held brush's item data
 * or, when refused, leave it exactly as it was. Road builder undo requests are answered with chat
 * keys in four cases: while a build is still open, when materials are short, on success, and when
 * nothing is left to undo. Each test builds its own world.
 */
package com.brarofen.trafficengine;

import com.brarofen.trafficengine.block.entity.ColoredBlockEntity;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.item.RoadConstructionUndo;
import com.brarofen.trafficengine.network.NetworkDirection;
import com.brarofen.trafficengine.network.packets.cts.PaintBrushPacket;
import com.brarofen.trafficengine.network.packets.cts.RoadBuilderUndoPacket;
import com.brarofen.trafficengine.registry.ModBlocks;
import com.brarofen.trafficengine.registry.ModItems;
import com.brarofen.trafficengine.registry.ModNetworkManager;
import com.brarofen.trafficengine.util.ItemData;

import host.Host;
import host.World;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.brarofen.trafficengine.RoadBlocksTest.GROUND;
import static com.brarofen.trafficengine.RoadBlocksTest.brush;
import static com.brarofen.trafficengine.RoadBlocksTest.lastMessage;
import static org.junit.jupiter.api.Assertions.*;

/** Packets sent from the client through ModNetworkManager and handled on the server with the sending player. */
class NetworkTest {
    @Test
    void brushSettingsReachTheSendersBrush() {
        World world = Host.newWorld();
        ItemStack stack = world.give(brush(10, PaintColor.WHITE, null));
        // The last check, that paint stays at the 10 given to brush(), shows that a settings
        // packet writes pattern, category and style fields without touching the paint count.
        ModNetworkManager.PAINT_BRUSH.send(NetworkDirection.C2S,
                new PaintBrushPacket(42, 2, true, 3, 4, 1, 2, 1, InteractionHand.MAIN_HAND).withCategory("ARROWS"));
        CompoundTag data = ItemData.get(stack);
        assertEquals(42, data.getInt("pattern"));
        assertEquals("ARROWS", data.getString("pattern_category"));
        assertEquals(2, data.getInt("road_line_style"));
        assertTrue(data.getBoolean("road_batch"));
        assertEquals(4, data.getInt("road_dash_gap"));
        assertEquals(2, data.getInt("road_area_style"));
        assertEquals(10, data.getInt("paint"));
    }

    @Test
    void aRefusedRequestChangesNothing() {
        World world = Host.newWorld();
        ItemStack stack = world.give(brush(10, PaintColor.WHITE, null));
        // Copied so the snapshot cannot follow later writes to the live tag; equality at the end
        // then means neither packet wrote anything.
        CompoundTag before = ItemData.get(stack).copy();
        // A pattern id past the last one, and settings for an off hand that holds no brush.
        ModNetworkManager.PAINT_BRUSH.send(NetworkDirection.C2S, new PaintBrushPacket(318, 2, true, 3, 4, 1, 2, 1, InteractionHand.MAIN_HAND));
        ModNetworkManager.PAINT_BRUSH.send(NetworkDirection.toServer(), new PaintBrushPacket(5, 2, true, 3, 4, 1, 2, 1, InteractionHand.OFF_HAND));
        assertEquals(before, ItemData.get(stack));
    }

    /** J44/J61: a build recorded through RoadConstructionUndo (the road builder's part), undone by the undo request. */
    @Test
    void roadBuilderUndoRevertsTheLastBuildAndSettlesMaterials() {
        World world = RoadBlocksTest.world();
        world.give(new ItemStack(ModItems.ROAD_CONSTRUCTION_TOOL.get()));
        // The stone position must come back as plain stone. The painted neighbour keeps its red
        // colour in a block entity, so the undo has to restore both the block state and the entity
        // data.
        BlockPos stone = GROUND, painted = GROUND.east();
        world.level.setBlockAndUpdate(painted, ModBlocks.ROAD_BLOCKS.get("asphalt_pattern_5").get().defaultBlockState());
        ((ColoredBlockEntity) world.level.getBlockEntity(painted)).setColor(PaintColor.RED);
        BlockState before = world.level.getBlockState(painted), asphalt = ModBlocks.ASPHALT.get().defaultBlockState();
        Item asphaltItem = asphalt.getBlock().asItem();

        // start opens a build for the player, and it counts as in progress until finish is called.
        RoadConstructionUndo.Build build = RoadConstructionUndo.start(world.player());
        for (BlockPos pos : List.of(stone, painted)) {
            // capture is handed the old state before setBlockAndUpdate overwrites it, and record
            // comes after. Reversing the order would pass asphalt as the old state.
            var change = build.capture(world.level, pos, world.level.getBlockState(pos), asphalt, asphaltItem, 1);
            world.level.setBlockAndUpdate(pos, asphalt);
            build.record(change);
        }
        // An undo sent before finish is refused with the busy key.
        ModNetworkManager.ROAD_BUILDER_UNDO.send(NetworkDirection.C2S, new RoadBuilderUndoPacket());
        assertEquals("gui.trafficengine.road_builder.undo.busy", lastMessage(world.player()));
        build.finish();

        // The stone comes back as cobblestone the player must pay for.
        ModNetworkManager.ROAD_BUILDER_UNDO.send(NetworkDirection.C2S, new RoadBuilderUndoPacket());
        // With no cobblestone to pay, the refusal is an overlay message whose first argument, 1,
        // is the number of cobblestone needed. The stone position stays asphalt, so a refused undo
        // reverts nothing.
        var refused = world.player().hostMessages().getLast();
        assertTrue(refused.overlay());
        assertEquals("gui.trafficengine.road_builder.undo.materials", ((MutableComponent) refused.text()).getKey());
        assertEquals(1, ((MutableComponent) refused.text()).getArgs()[0]);
        assertSame(asphalt, world.level.getBlockState(stone));

        Inventory inventory = world.player().getInventory();
        // Three cobblestone in slot 1 are enough. After the undo one is taken (3 to 2), both
        // blocks return to their earlier states with the red colour kept, and one asphalt item is
        // in the inventory.
        inventory.setItem(1, new ItemStack(Items.COBBLESTONE, 3));
        ModNetworkManager.ROAD_BUILDER_UNDO.send(NetworkDirection.C2S, new RoadBuilderUndoPacket());
        assertEquals("gui.trafficengine.road_builder.undo.success", lastMessage(world.player()));
        assertSame(Blocks.STONE.defaultBlockState(), world.level.getBlockState(stone));
        assertSame(before, world.level.getBlockState(painted));
        assertEquals(PaintColor.RED, ((ColoredBlockEntity) world.level.getBlockEntity(painted)).getColor());
        assertEquals(2, inventory.getItem(1).getCount());
        assertEquals(1, inventory.countItem(asphaltItem));

        // The build already undone is not offered again, so the next request reports that nothing
        // is left.
        ModNetworkManager.ROAD_BUILDER_UNDO.send(NetworkDirection.C2S, new RoadBuilderUndoPacket());
        assertEquals("gui.trafficengine.road_builder.undo.empty", lastMessage(world.player()));
    }
}

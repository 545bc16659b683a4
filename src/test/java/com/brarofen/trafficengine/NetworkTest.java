package com.brarofen.trafficengine;

import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.network.NetworkDirection;
import com.brarofen.trafficengine.network.packets.cts.PaintBrushPacket;
import com.brarofen.trafficengine.registry.ModNetworkManager;
import com.brarofen.trafficengine.util.ItemData;

import host.Host;
import host.World;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

import static com.brarofen.trafficengine.RoadBlocksTest.brush;
import static org.junit.jupiter.api.Assertions.*;

/** Packets sent from the client through ModNetworkManager and handled on the server with the sending player. */
class NetworkTest {
    @Test
    void brushSettingsReachTheSendersBrush() {
        World world = Host.newWorld();
        ItemStack stack = world.give(brush(10, PaintColor.WHITE, null));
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
        CompoundTag before = ItemData.get(stack).copy();
        // A pattern id past the last one, and settings for an off hand that holds no brush.
        ModNetworkManager.PAINT_BRUSH.send(NetworkDirection.C2S, new PaintBrushPacket(318, 2, true, 3, 4, 1, 2, 1, InteractionHand.MAIN_HAND));
        ModNetworkManager.PAINT_BRUSH.send(NetworkDirection.toServer(), new PaintBrushPacket(5, 2, true, 3, 4, 1, 2, 1, InteractionHand.OFF_HAND));
        assertEquals(before, ItemData.get(stack));
    }
}

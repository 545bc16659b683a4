/*
 * Exercises railings, barrier fences, gates, sloped railings, traffic poles and lamps by driving a
 * host world as a player would: placing items, using a wrench or brush, attacking, sending packets
 * and ticking. The placing helpers borrowed from RoadBlocksTest and FurnitureTest put the block on
 * top of the position given, so the block under test sits one above it. Later checks read states
 * back from the level, because a returned BlockState is immutable and does not show changes made
 * when neighbours update it. Shape flags such as SINK, RISE, OPEN and LIT live in block states,
 * while paint colours and lamp schedules live in block entities.
 */
package com.brarofen.trafficengine;

import com.brarofen.trafficengine.block.AsphaltSlope;
import com.brarofen.trafficengine.block.CurvedTrafficPoleBlock;
import com.brarofen.trafficengine.block.FluorescentTubeLampBlock;
import com.brarofen.trafficengine.block.PedestrianRailingBlock;
import com.brarofen.trafficengine.block.PedestrianRailingGateBlock;
import com.brarofen.trafficengine.block.PaintedAsphaltSlope;
import com.brarofen.trafficengine.block.RoadBarrierFenceBlock;
import com.brarofen.trafficengine.block.SlopedPedestrianRailingBlock;
import com.brarofen.trafficengine.block.StreetLampBaseBlock;
import com.brarofen.trafficengine.block.TrafficPoleBaseBlock;
import com.brarofen.trafficengine.block.TrafficSignPostBlock;
import com.brarofen.trafficengine.block.entity.RailingPaintBlockEntity;
import com.brarofen.trafficengine.block.entity.StreetLampBlockEntity;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.network.NetworkDirection;
import com.brarofen.trafficengine.network.packets.cts.RailingPaintErasePacket;
import com.brarofen.trafficengine.registry.ModBlocks;
import com.brarofen.trafficengine.registry.ModItems;
import com.brarofen.trafficengine.registry.ModNetworkManager;

import host.World;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

import static com.brarofen.trafficengine.FurnitureTest.collisionTop;
import static com.brarofen.trafficengine.FurnitureTest.placed;
import static com.brarofen.trafficengine.RoadBlocksTest.GROUND;
import static com.brarofen.trafficengine.RoadBlocksTest.brush;
import static com.brarofen.trafficengine.RoadBlocksTest.lastMessage;
import static com.brarofen.trafficengine.RoadBlocksTest.place;
import static org.junit.jupiter.api.Assertions.*;

/** Railings, poles and lamps (J10, J18-J27, J37, J59), placed and used through the host. */
class RailingsAndLampsTest {
    /**
     * Replaces whatever is held with a fresh wrench and clicks the top face of pos. The player's
     * sneak flag and game mode stay as the caller set them, and the tests below show those decide
     * what the wrench does.
     */
    static void wrench(World world, BlockPos pos) {
        world.give(new ItemStack(ModItems.WRENCH.get()));
        world.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.UP);
    }

    @Test
    void roadBarrierFencesFaceThePlayerAndHideSharedFaces() {
        World world = RoadBlocksTest.world();
        BlockState fence = placed(world, ModBlocks.ROAD_BARRIER_FENCE.get(), GROUND);
        // Placed by a player looking south, the fence faces north, back toward the player, and its
        // collision reaches 1.5 blocks up.
        assertEquals(Direction.NORTH, fence.getValue(RoadBarrierFenceBlock.FACING));
        assertEquals(1.5, collisionTop(world, GROUND.above()), 1e-9);
        BlockState next = placed(world, ModBlocks.ROAD_BARRIER_FENCE.get(), GROUND.east());
        // Two fences side by side hide the face they share but still draw their north faces.
        assertTrue(fence.skipRendering(next, Direction.EAST));
        assertFalse(fence.skipRendering(next, Direction.NORTH));
    }

    @Test
    void railingsJoinStackSinkAndToggleAttachment() {
        World world = RoadBlocksTest.world();
        // A two-layer sidewalk slope below sinks the railing by six steps.
        BlockPos slope = GROUND.above();
        // Two slope items aimed at the same ground stack into one two-layer slope in the block
        // above GROUND.
        place(world, new ItemStack(ModBlocks.SIDEWALK_SLOPE.get().asItem()), GROUND);
        place(world, new ItemStack(ModBlocks.SIDEWALK_SLOPE.get().asItem()), GROUND);
        // The railing lands in the block above the slope and takes SINK 6 from it.
        assertEquals(6, placed(world, ModBlocks.PEDESTRIAN_RAILING.get(), slope).getValue(PedestrianRailingBlock.SINK));
        BlockPos pos = slope.above();
        // A second railing set on the first joins it: the upper one gets DOWN and copies SINK 6.
        // The lower one gains UP, which is why it is read back from the level.
        BlockState upper = placed(world, ModBlocks.PEDESTRIAN_RAILING.get(), pos);
        assertTrue(upper.getValue(PedestrianRailingBlock.DOWN));
        assertEquals(6, upper.getValue(PedestrianRailingBlock.SINK));
        assertTrue(world.level.getBlockState(pos).getValue(PedestrianRailingBlock.UP));
        // Beside stone it attaches until the wrench turns attachment off.
        world.level.setBlockAndUpdate(pos.east(), Blocks.STONE.defaultBlockState());
        assertTrue(world.level.getBlockState(pos).getValue(PedestrianRailingBlock.EAST));
        wrench(world, pos);
        assertFalse(world.level.getBlockState(pos).getValue(PedestrianRailingBlock.EAST));
        // The wrench reports the new setting with a chat key.
        assertEquals("message.trafficengine.railing.attach_off", lastMessage(world.player()));
    }

    @Test
    void railingWrenchIsRefusedWhereThePlayerMayNotBuild() {
        World world = RoadBlocksTest.world();
        placed(world, ModBlocks.PEDESTRIAN_RAILING.get(), GROUND);
        // Adventure mode may not build, so the wrench use is ignored and ATTACH_TO_BLOCKS keeps
        // its default of true.
        world.player().setGameMode(GameType.ADVENTURE);
        wrench(world, GROUND.above());
        assertTrue(world.level.getBlockState(GROUND.above()).getValue(PedestrianRailingBlock.ATTACH_TO_BLOCKS));
    }

    @Test
    void gateStackOpensByHandAndByRedstone() {
        World world = RoadBlocksTest.world();
        placed(world, ModBlocks.PEDESTRIAN_RAILING_GATE.get(), GROUND);
        // Sneaking places the next gate on top instead of opening the one clicked.
        world.player().setShiftKeyDown(true);
        // This gate goes into the block above the first one and links down to it.
        BlockState upper = placed(world, ModBlocks.PEDESTRIAN_RAILING_GATE.get(), GROUND.above());
        assertTrue(upper.getValue(PedestrianRailingGateBlock.DOWN));
        world.player().setShiftKeyDown(false);
        // An empty hand clicks the upper gate and both gates open; clicking the lower one closes
        // both again, so the stack moves as one.
        world.give(ItemStack.EMPTY);
        world.useItemOn(InteractionHand.MAIN_HAND, GROUND.above(2), Direction.NORTH);
        assertTrue(world.level.getBlockState(GROUND.above()).getValue(PedestrianRailingGateBlock.OPEN));
        assertTrue(world.level.getBlockState(GROUND.above(2)).getValue(PedestrianRailingGateBlock.OPEN));
        world.useItemOn(InteractionHand.MAIN_HAND, GROUND.above(), Direction.NORTH);
        assertFalse(world.level.getBlockState(GROUND.above(2)).getValue(PedestrianRailingGateBlock.OPEN));
        // A redstone block beside only the upper gate opens and powers the lower one as well, so
        // power reaches the whole stack.
        world.level.setBlockAndUpdate(GROUND.above(2).east(), Blocks.REDSTONE_BLOCK.defaultBlockState());
        assertTrue(world.level.getBlockState(GROUND.above()).getValue(PedestrianRailingGateBlock.OPEN));
        assertTrue(world.level.getBlockState(GROUND.above()).getValue(PedestrianRailingGateBlock.POWERED));
    }

    @Test
    void slopedRailingFollowsTheSlopeAheadWhenItsLayersChange() {
        World world = RoadBlocksTest.world();
        BlockPos pos = GROUND.above();
        // The player looks south, so the rail runs toward a slope one block south of it.
        place(world, new ItemStack(ModBlocks.ASPHALT_SLOPE.get().asItem()), GROUND.south());
        BlockState rail = placed(world, ModBlocks.SLOPED_PEDESTRIAN_RAILING.get(), GROUND);
        assertEquals(Direction.SOUTH, rail.getValue(SlopedPedestrianRailingBlock.FACING));
        // The starting rise is whatever one layer gives; only the change matters here.
        int rise = rail.getValue(SlopedPedestrianRailingBlock.RISE);
        // A second layer is added to the slope ahead. The two ticks are needed before the railing
        // shows the new rise, which has then grown by exactly one step.
        place(world, new ItemStack(ModBlocks.ASPHALT_SLOPE.get().asItem()), GROUND.south());
        world.tick(2);
        assertEquals(rise + 1, world.level.getBlockState(pos).getValue(SlopedPedestrianRailingBlock.RISE));
    }

    @Test
    void breakingAPaintedSlopeAheadAndBelowRegradesTheSlopedRailing() {
        World world = RoadBlocksTest.world();
        BlockPos pos = GROUND.above(), slope = GROUND.south();
        world.level.setBlockAndUpdate(slope.below(), Blocks.STONE.defaultBlockState());
        // The slope is set directly with four layers over stone, one block south of the railing
        // and one block lower.
        world.level.setBlockAndUpdate(slope, ModBlocks.ASPHALT_SLOPE.get().defaultBlockState().setValue(AsphaltSlope.LAYERS, 4));
        world.give(brush(10, PaintColor.WHITE, null));
        // Brushing it turns the block into a PaintedAsphaltSlope, so the regrade is checked on the
        // painted variant.
        world.useItemOn(InteractionHand.MAIN_HAND, slope, Direction.UP);
        assertInstanceOf(PaintedAsphaltSlope.class, world.level.getBlockState(slope).getBlock());
        // Four layers give a rise of 4, so rise counts in the same steps as layers.
        assertEquals(4, placed(world, ModBlocks.SLOPED_PEDESTRIAN_RAILING.get(), GROUND).getValue(SlopedPedestrianRailingBlock.RISE));
        // The ground a block lower is now the support ahead: a full block down.
        world.destroyBlock(slope);
        world.tick(2);
        // One whole block of drop reads as 8 steps.
        assertEquals(8, world.level.getBlockState(pos).getValue(SlopedPedestrianRailingBlock.RISE));
    }

    @Test
    void sneakWrenchCyclesTheSlopedRailingRise() {
        World world = RoadBlocksTest.world();
        BlockPos pos = GROUND.above();
        int rise = placed(world, ModBlocks.SLOPED_PEDESTRIAN_RAILING.get(), GROUND).getValue(SlopedPedestrianRailingBlock.RISE);
        // Without sneaking, the wrench leaves the rise as it was.
        wrench(world, pos);
        assertEquals(rise, world.level.getBlockState(pos).getValue(SlopedPedestrianRailingBlock.RISE));
        world.player().setShiftKeyDown(true);
        // While sneaking, each use adds one and wraps modulo 9, so RISE takes nine values, 0 to 8.
        // Starting from 4 the sequence is 5, 6, 7, 8, 0, 1, 2, 3, 4, back where it began after
        // nine uses.
        for (int i = 1; i <= 9; i++) {
            wrench(world, pos);
            assertEquals((rise + i) % 9, world.level.getBlockState(pos).getValue(SlopedPedestrianRailingBlock.RISE));
        }
    }

    @Test
    void railingPaintIsBrushedOnAndLeftClickedOff() {
        World world = RoadBlocksTest.world();
        BlockPos pos = GROUND.above();
        placed(world, ModBlocks.PEDESTRIAN_RAILING.get(), GROUND);
        world.give(brush(10, PaintColor.RED, null));
        // Brushing the railing stores RED in its block entity and clears GRAY in its block state.
        world.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.NORTH);
        RailingPaintBlockEntity paint = (RailingPaintBlockEntity) world.level.getBlockEntity(pos);
        assertSame(PaintColor.RED, paint.getColor());
        assertFalse(world.level.getBlockState(pos).getValue(PedestrianRailingBlock.GRAY));
        // After one tick the client world's copy of the block entity has the same colour.
        world.tick();
        assertSame(PaintColor.RED, ((RailingPaintBlockEntity) world.client.getBlockEntity(pos)).getColor());
        // A left click with the brush erases the paint, and GRAY returns.
        world.attack(pos);
        assertSame(PaintColor.NONE, paint.getColor());
        assertTrue(world.level.getBlockState(pos).getValue(PedestrianRailingBlock.GRAY));
    }

    @Test
    void erasePacketNeedsABrushAndReach() {
        World world = RoadBlocksTest.world();
        BlockPos near = GROUND.above(), far = GROUND.north(5).above();
        placed(world, ModBlocks.PEDESTRIAN_RAILING.get(), GROUND);
        placed(world, ModBlocks.PEDESTRIAN_RAILING.get(), GROUND.north(5));
        for (BlockPos pos : new BlockPos[]{near, far}) ((RailingPaintBlockEntity) world.level.getBlockEntity(pos)).setColor(PaintColor.RED);
        world.give(new ItemStack(ModItems.WRENCH.get()));
        // While a wrench is held, the erase request is ignored and the near railing stays red.
        ModNetworkManager.ERASE_RAILING_PAINT.send(NetworkDirection.C2S, new RailingPaintErasePacket(near));
        assertSame(PaintColor.RED, ((RailingPaintBlockEntity) world.level.getBlockEntity(near)).getColor());
        world.give(brush(10, PaintColor.RED, null));
        // With a brush, the railing five blocks north keeps its paint while the one next to the
        // player is erased, so the request is limited by distance.
        ModNetworkManager.ERASE_RAILING_PAINT.send(NetworkDirection.C2S, new RailingPaintErasePacket(far));
        ModNetworkManager.ERASE_RAILING_PAINT.send(NetworkDirection.C2S, new RailingPaintErasePacket(near));
        assertSame(PaintColor.RED, ((RailingPaintBlockEntity) world.level.getBlockEntity(far)).getColor());
        assertSame(PaintColor.NONE, ((RailingPaintBlockEntity) world.level.getBlockEntity(near)).getColor());
    }

    @Test
    void poleBaseTurnsIntoASignPostWithTheWrench() {
        World world = RoadBlocksTest.world();
        BlockPos pos = GROUND.above();
        // A lone base starts unconnected.
        assertFalse(placed(world, ModBlocks.TRAFFIC_POLE_BASE.get(), GROUND).getValue(TrafficPoleBaseBlock.CONNECTED));
        // In adventure mode the wrench leaves the base unchanged. In survival it replaces the base
        // with a sign post marked BASE_SUPPORT.
        world.player().setGameMode(GameType.ADVENTURE);
        wrench(world, pos);
        assertSame(ModBlocks.TRAFFIC_POLE_BASE.get(), world.level.getBlockState(pos).getBlock());
        world.player().setGameMode(GameType.SURVIVAL);
        wrench(world, pos);
        BlockState post = world.level.getBlockState(pos);
        assertSame(ModBlocks.TRAFFIC_SIGN_POST.get(), post.getBlock());
        assertTrue(post.getValue(TrafficSignPostBlock.BASE_SUPPORT));
    }

    @Test
    void curvedPoleIsPlacedWholeOrNotAtAllAndBreaksWhole() {
        World world = RoadBlocksTest.world();
        BlockPos master = GROUND.west(3).above();
        ItemStack pole = new ItemStack(ModItems.CURVED_TRAFFIC_POLE.get(), 2);
        // partPos gives each part's position from the master position, the facing and the part
        // index. Stone in part 5's spot blocks the whole placement, so the master spot stays air.
        BlockPos top = CurvedTrafficPoleBlock.partPos(master, Direction.SOUTH, 5);
        world.level.setBlockAndUpdate(top, Blocks.STONE.defaultBlockState());
        place(world, pole, GROUND.west(3));
        assertTrue(world.level.getBlockState(master).isAir());
        world.level.setBlockAndUpdate(top, Blocks.AIR.defaultBlockState());
        place(world, pole, GROUND.west(3));
        // With that spot cleared, each part from 0 to partCount() - 1 holds its own index in PART.
        for (int part = 0; part < CurvedTrafficPoleBlock.partCount(); part++) {
            BlockState state = world.level.getBlockState(CurvedTrafficPoleBlock.partPos(master, Direction.SOUTH, part));
            assertEquals(part, state.getValue(CurvedTrafficPoleBlock.PART));
        }
        // A sign post under the arm's end gets a lamp socket.
        BlockPos end = CurvedTrafficPoleBlock.partPos(master, Direction.SOUTH, 4);
        world.level.setBlockAndUpdate(end.below(), ModBlocks.TRAFFIC_SIGN_POST.get().defaultBlockState());
        assertTrue(world.level.getBlockState(end).getValue(CurvedTrafficPoleBlock.LAMP_SUPPORT));
        // Breaking part 3 and ticking once removes every part.
        world.destroyBlock(CurvedTrafficPoleBlock.partPos(master, Direction.SOUTH, 3));
        world.tick();
        for (int part = 0; part < CurvedTrafficPoleBlock.partCount(); part++)
            assertTrue(world.level.getBlockState(CurvedTrafficPoleBlock.partPos(master, Direction.SOUTH, part)).isAir());
    }

    @Test
    void streetLampSwitchesByWrenchUnlessScheduled() {
        World world = RoadBlocksTest.world();
        BlockPos pos = GROUND.above();
        assertFalse(placed(world, ModBlocks.DOUBLE_STREET_LAMP.get(), GROUND).getValue(StreetLampBaseBlock.LIT));
        wrench(world, pos);
        // The wrench turns the unlit lamp on at light level 15.
        assertEquals(15, world.level.getBlockState(pos).getLightEmission());
        // A schedule from 12000 to 23000 (as a blueprint would carry it) takes over the switch.
        CompoundTag schedule = new CompoundTag();
        schedule.putInt("on_time", 12000);
        schedule.putInt("off_time", 23000);
        // Loading the tag into the block entity sets the schedule. After that the wrench is
        // refused with the scheduled error key, and the lamp stays lit.
        world.level.getBlockEntity(pos).loadWithComponents(schedule, world.level.registryAccess());
        wrench(world, pos);
        assertTrue(world.level.getBlockState(pos).getValue(StreetLampBaseBlock.LIT));
        assertEquals("block.trafficengine.street_lamp.use.error_scheduled", lastMessage(world.player()));
        // Day time 1000 lies outside the 12000 to 23000 window, so within 50 ticks the schedule
        // turns the lamp off. 13000 lies inside it and turns the lamp back on.
        world.level.setDayTime(1000);
        world.tick(50);
        assertFalse(world.level.getBlockState(pos).getValue(StreetLampBaseBlock.LIT));
        world.level.setDayTime(13000);
        world.tick(50);
        assertTrue(world.level.getBlockState(pos).getValue(StreetLampBaseBlock.LIT));
    }

    @Test
    void streetLampTakesDyeAndBrushColours() {
        World world = RoadBlocksTest.world();
        BlockPos pos = GROUND.above();
        placed(world, ModBlocks.STREET_LAMP.get(), GROUND);
        StreetLampBlockEntity lamp = (StreetLampBlockEntity) world.level.getBlockEntity(pos);
        world.give(new ItemStack(Items.LIME_DYE, 2));
        // Dye sets the colour and one dye is used up, 2 to 1.
        world.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.NORTH);
        assertSame(PaintColor.LIME, lamp.getColor());
        assertEquals(1, world.player().getMainHandItem().getCount());
        world.give(brush(10, PaintColor.BLUE, null));
        // A brush replaces the dye colour, and a left click clears it.
        world.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.NORTH);
        assertSame(PaintColor.BLUE, lamp.getColor());
        world.attack(pos);
        assertSame(PaintColor.NONE, lamp.getColor());
    }

    @Test
    void fluorescentLampHangsFromCeilingsOrJoinsPosts() {
        World world = RoadBlocksTest.world();
        BlockPos hanging = GROUND.above();
        world.level.setBlockAndUpdate(hanging.above(), Blocks.STONE.defaultBlockState());
        world.level.setBlockAndUpdate(hanging.east(), Blocks.STONE.defaultBlockState());
        // With stone above, the lamp mounts on the ceiling and does not join the stone to its
        // east.
        BlockState mounted = placed(world, ModBlocks.FLUORESCENT_TUBE_LAMP.get(), GROUND);
        assertTrue(mounted.getValue(FluorescentTubeLampBlock.CEILING_MOUNTED));
        assertFalse(mounted.getValue(FluorescentTubeLampBlock.EAST));
        // Without the ceiling it reaches for the stone beside it and the post above.
        BlockPos pole = GROUND.west(2).above();
        world.level.setBlockAndUpdate(pole.above(), ModBlocks.TRAFFIC_SIGN_POST.get().defaultBlockState());
        world.level.setBlockAndUpdate(pole.east(), Blocks.STONE.defaultBlockState());
        // With no ceiling, it joins both the post above (UP) and the stone to the east (EAST).
        BlockState joined = placed(world, ModBlocks.FLUORESCENT_TUBE_LAMP.get(), GROUND.west(2));
        assertFalse(joined.getValue(FluorescentTubeLampBlock.CEILING_MOUNTED));
        assertTrue(joined.getValue(FluorescentTubeLampBlock.UP));
        assertTrue(joined.getValue(FluorescentTubeLampBlock.EAST));
        // Joined to the post, its shape reaches the full block height of 1.0.
        assertTrue(world.level.getBlockState(pole).getShape(world.level, pole).bounds().maxY == 1.0);
    }
}

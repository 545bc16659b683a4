/*
 * Exercises road-furniture blocks end to end, placing each one through the host World with helpers
 * from RoadBlocksTest and then driving it with item use, ticks, attacks and block removal. The
 * tests read back block-state properties, outline and collision shapes and block entities. The
 * helpers placed and collisionTop are shared by every test. Each test builds its own world, so
 * nothing carries over between tests.
 */
package com.brarofen.trafficengine;

import com.brarofen.trafficengine.block.BoomBarrierBlock;
import com.brarofen.trafficengine.block.BoomBarrierPartBlock;
import com.brarofen.trafficengine.block.DelineatorBlock;
import com.brarofen.trafficengine.block.HydraulicBollardBlock;
import com.brarofen.trafficengine.block.ReflectorBlock;
import com.brarofen.trafficengine.block.TemporaryPedestrianFenceBlock;
import com.brarofen.trafficengine.block.TrafficIslandBollardBlock;
import com.brarofen.trafficengine.block.entity.ColoredBlockEntity;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.registry.ModBlocks;
import com.brarofen.trafficengine.registry.ModItems;

import host.World;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import org.junit.jupiter.api.Test;

import static com.brarofen.trafficengine.RoadBlocksTest.GROUND;
import static com.brarofen.trafficengine.RoadBlocksTest.brush;
import static com.brarofen.trafficengine.RoadBlocksTest.place;
import static org.junit.jupiter.api.Assertions.*;

/** Bollards, fences, barriers and delineators (J9, J11-J16), placed and used through the host. */
class FurnitureTest {
    /**
     * Returns the state at whatever position place reports for the placed item, which is
     * GROUND.above() when placing on GROUND. boomBarrierNeedsRoomForItsArm reads this position
     * even when placement is refused, so it can be air.
     */
    static BlockState placed(World world, Block block, BlockPos on) {
        return world.level.getBlockState(place(world, new ItemStack(block.asItem()), on));
    }

    /**
     * The empty CollisionContext keeps any entity out of the shape query, and maxY is the top of
     * all collision boxes together; 1.5, for example, means half a block above the block's own
     * cell.
     */
    static double collisionTop(World world, BlockPos pos) {
        return world.level.getBlockState(pos).getCollisionShape(world.level, pos, CollisionContext.empty()).bounds().maxY;
    }

    @Test
    void bollardAndBarrelCollideHigherThanTheyLook() {
        World world = RoadBlocksTest.world();
        for (Block block : new Block[]{ModBlocks.TRAFFIC_BOLLARD.get(), ModBlocks.TRAFFIC_BARREL.get()}) {
            BlockPos pos = GROUND.above();
            placed(world, block, GROUND);
            AABB outline = world.level.getBlockState(pos).getShape(world.level, pos).bounds();
            // The outline fits within one block and is narrower than 0.75, yet the collision box
            // reaches 1.5, above the visible top.
            assertTrue(outline.maxY <= 1.0 && outline.getXsize() < 0.75, outline.toString());
            assertEquals(1.5, collisionTop(world, pos), 1e-9);
            world.level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
    }

    @Test
    void temporaryFencesJoinTheirNeighbours() {
        World world = RoadBlocksTest.world();
        BlockState first = placed(world, ModBlocks.TEMPORARY_PEDESTRIAN_FENCE.get(), GROUND);
        // The player at spawn looks south, so a lone fence runs east-west.
        assertTrue(first.getValue(TemporaryPedestrianFenceBlock.EAST_WEST));
        BlockState second = placed(world, ModBlocks.TEMPORARY_PEDESTRIAN_FENCE.get(), GROUND.east());
        // The second fence links west and the first links east, so a neighbour updates both
        // blocks, not just the newly placed one.
        assertTrue(second.getValue(TemporaryPedestrianFenceBlock.WEST));
        assertTrue(world.level.getBlockState(GROUND.above()).getValue(TemporaryPedestrianFenceBlock.EAST));
        // Joined fences collide up to 2.0, a full block above their cell.
        assertEquals(2.0, collisionTop(world, GROUND.above()), 1e-9);
    }

    @Test
    void hydraulicBollardSinksStepByStepOnWrench() {
        World world = RoadBlocksTest.world();
        BlockPos pos = GROUND.above();
        // A freshly placed hydraulic bollard starts fully raised at EXTENSION 8.
        assertEquals(8, placed(world, ModBlocks.HYDRAULIC_BOLLARD.get(), GROUND).getValue(HydraulicBollardBlock.EXTENSION));
        world.give(new ItemStack(ModItems.WRENCH.get()));
        // The wrench on the top face starts the descent; it advances with ticks rather than
        // jumping at once.
        world.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.UP);
        world.tick(8);
        // After 8 ticks the bollard is only part-way down, strictly between 0 and 8.
        int half = world.level.getBlockState(pos).getValue(HydraulicBollardBlock.EXTENSION);
        assertTrue(half > 0 && half < 8);
        // After 18 ticks in all it has reached 0, and then it has no collision box at all.
        world.tick(10);
        assertEquals(0, world.level.getBlockState(pos).getValue(HydraulicBollardBlock.EXTENSION));
        assertTrue(world.level.getBlockState(pos).getCollisionShape(world.level, pos, CollisionContext.empty()).isEmpty());
    }

    @Test
    void islandBollardLightsAtNightAndFlipsWithTheWrench() {
        World world = RoadBlocksTest.world();
        BlockPos pos = GROUND.above();
        // Day time 13000 counts as night here, so the bollard is LIT when placed and emits light
        // level 8.
        world.level.setDayTime(13000);
        BlockState state = placed(world, ModBlocks.TRAFFIC_ISLAND_BOLLARD.get(), GROUND);
        assertTrue(state.getValue(TrafficIslandBollardBlock.LIT));
        assertEquals(8, state.getLightEmission());
        world.level.setDayTime(1000);
        // After switching to day, 101 ticks give the block time to recheck the light and turn
        // itself off.
        world.tick(101);
        assertFalse(world.level.getBlockState(pos).getValue(TrafficIslandBollardBlock.LIT));
        world.give(new ItemStack(ModItems.WRENCH.get()));
        // A plain wrench click clears KEEP_RIGHT, which is true on placement, as
        // sneakWrenchTurnsTheIslandBollard confirms.
        world.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.UP);
        assertFalse(world.level.getBlockState(pos).getValue(TrafficIslandBollardBlock.KEEP_RIGHT));
    }

    @Test
    void sneakWrenchTurnsTheIslandBollard() {
        World world = RoadBlocksTest.world();
        BlockPos pos = GROUND.above();
        Direction facing = placed(world, ModBlocks.TRAFFIC_ISLAND_BOLLARD.get(), GROUND).getValue(TrafficIslandBollardBlock.FACING);
        // Sneaking makes the wrench rotate FACING one step clockwise instead of flipping
        // KEEP_RIGHT, which stays true.
        world.player().setShiftKeyDown(true);
        world.give(new ItemStack(ModItems.WRENCH.get()));
        world.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.UP);
        assertEquals(facing.getClockWise(), world.level.getBlockState(pos).getValue(TrafficIslandBollardBlock.FACING));
        assertTrue(world.level.getBlockState(pos).getValue(TrafficIslandBollardBlock.KEEP_RIGHT));
    }

    @Test
    void boomBarrierArmFollowsTheMasterAndBreaksWithIt() {
        World world = RoadBlocksTest.world();
        BlockPos master = GROUND.above();
        BlockState state = placed(world, ModBlocks.BOOM_BARRIER.get(), GROUND);
        // The player looks south; the arm reaches south as far as the free space ahead and above allows.
        assertEquals(Direction.SOUTH, state.getValue(BoomBarrierBlock.FACING));
        // With free space ahead and above, the arm takes its full length of 16.
        int length = BoomBarrierBlock.length(state);
        assertEquals(16, length);
        // The arm lies south while closed and stands upright while open; horizontal and vertical
        // are the far ends of the two directions.
        BlockPos horizontal = master.south(length), vertical = master.above(length);
        assertInstanceOf(BoomBarrierPartBlock.class, world.level.getBlockState(horizontal).getBlock());
        // masterPos leads from any part back to the master, which is how a click on a part reaches
        // the barrier.
        assertEquals(BoomBarrierPartBlock.masterPos(vertical, world.level.getBlockState(vertical)), master);
        // Closed: the horizontal arm has a shape and the vertical column is empty.
        assertFalse(world.level.getBlockState(horizontal).getShape(world.level, horizontal).isEmpty());
        assertTrue(world.level.getBlockState(vertical).getShape(world.level, vertical).isEmpty());
        // A click on a part opens the barrier through its master.
        world.give(ItemStack.EMPTY);
        // An empty-handed click on the first part south of the master opens the barrier.
        world.useItemOn(InteractionHand.MAIN_HAND, master.south(), Direction.UP);
        assertTrue(world.level.getBlockState(master).getValue(BoomBarrierBlock.OPEN));
        assertTrue(world.level.getBlockState(horizontal).getShape(world.level, horizontal).isEmpty());
        assertFalse(world.level.getBlockState(vertical).getShape(world.level, vertical).isEmpty());
        // Breaking a vertical part removes the whole barrier within two ticks, master included,
        // since the loop starts at i = 0.
        world.destroyBlock(master.above());
        world.tick(2);
        for (int i = 0; i <= length; i++) {
            assertTrue(world.level.getBlockState(master.south(i)).isAir());
            assertTrue(world.level.getBlockState(master.above(i)).isAir());
        }
    }

    @Test
    void boomBarrierNeedsRoomForItsArm() {
        World world = RoadBlocksTest.world();
        // Stone two above the ground sits right above the master cell and blocks the vertical arm,
        // so placement is refused and the cell stays air.
        world.level.setBlockAndUpdate(GROUND.above(2), Blocks.STONE.defaultBlockState());
        assertTrue(placed(world, ModBlocks.BOOM_BARRIER.get(), GROUND).isAir());
    }

    @Test
    void delineatorTakesAReflectorColourAndNeedsSupport() {
        World world = RoadBlocksTest.world();
        BlockPos pos = GROUND.above();
        // The white delineator starts with a WHITE reflector.
        assertSame(DyeColor.WHITE, placed(world, ModBlocks.WHITE_DELINEATOR.get(), GROUND).getValue(DelineatorBlock.REFLECTOR_COLOR));
        world.give(brush(0, PaintColor.RED, null));
        // Painting a different colour succeeds and swaps only the reflector colour.
        assertEquals(InteractionResult.SUCCESS, world.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.NORTH));
        assertSame(DyeColor.RED, world.level.getBlockState(pos).getValue(DelineatorBlock.REFLECTOR_COLOR));
        // The same colour again changes nothing and says so.
        assertEquals(InteractionResult.FAIL, world.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.NORTH));
        // A legacy delineator becomes the paintable one, keeping its facing.
        BlockPos legacy = GROUND.east().above();
        // SMALL_DELINEATOR is the legacy block that painting turns into SMALL_WHITE_DELINEATOR.
        Direction facing = placed(world, ModBlocks.SMALL_DELINEATOR.get(), GROUND.east()).getValue(DelineatorBlock.FACING);
        world.give(brush(0, PaintColor.BLUE, null));
        world.useItemOn(InteractionHand.MAIN_HAND, legacy, Direction.NORTH);
        BlockState painted = world.level.getBlockState(legacy);
        assertSame(ModBlocks.SMALL_WHITE_DELINEATOR.get(), painted.getBlock());
        assertSame(DyeColor.BLUE, painted.getValue(DelineatorBlock.REFLECTOR_COLOR));
        assertSame(facing, painted.getValue(DelineatorBlock.FACING));
        // Removing the ground under the delineator also removes the delineator, because it needs
        // support.
        world.level.setBlockAndUpdate(GROUND, Blocks.AIR.defaultBlockState());
        assertTrue(world.level.getBlockState(pos).isAir());
    }

    @Test
    void reflectorFacesAwayFromThePlayerAndTakesPaint() {
        World world = RoadBlocksTest.world();
        BlockPos pos = GROUND.above();
        // The player looks south: the reflector faces north and lies 8 px across x, 6 px along z, 2 px high.
        BlockState state = placed(world, ModBlocks.REFLECTOR.get(), GROUND);
        assertEquals(Direction.NORTH, state.getValue(ReflectorBlock.FACING));
        assertEquals(new AABB(4 / 16.0, 0, 5 / 16.0, 12 / 16.0, 2 / 16.0, 11 / 16.0), state.getShape(world.level, pos).bounds());
        world.give(brush(5, PaintColor.RED, null));
        world.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.UP);
        // Paint goes into the ColoredBlockEntity, not the block state.
        assertEquals(PaintColor.RED, ((ColoredBlockEntity) world.level.getBlockEntity(pos)).getColor());
        // Attacking the reflector clears its paint back to PaintColor.NONE.
        world.attack(pos);
        assertEquals(PaintColor.NONE, ((ColoredBlockEntity) world.level.getBlockEntity(pos)).getColor());
    }
}

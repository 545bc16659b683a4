/*
 * Drives the road-surface blocks through a host world: each test builds a new world with a stone
 * floor, hands the player an item, uses or attacks a block, and then checks the resulting block
 * state, block entity, shape or chat message. The static helpers hold the shared steps: world()
 * lays the floor, brush() builds a paint brush stack with its data tag, place() uses a stack on a
 * block's top face, and lastMessage() reads the newest host message. Each test starts from its own
 * world. The road salt config value is static, so the test that changes it restores the default in
 * a finally block.
 */
package com.brarofen.trafficengine;

import com.brarofen.trafficengine.block.AsphaltSpeedBumpBlock;
import com.brarofen.trafficengine.block.ManholeCoverBlock;
import com.brarofen.trafficengine.block.PaintBucketBlock;
import com.brarofen.trafficengine.block.RoadSaltBlock;
import com.brarofen.trafficengine.block.SidewalkSlopeBlock;
import com.brarofen.trafficengine.block.SpeedBumpBlock;
import com.brarofen.trafficengine.block.entity.ColoredBlockEntity;
import com.brarofen.trafficengine.config.ModCommonConfig;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.item.BrushItem;
import com.brarofen.trafficengine.registry.ModBlocks;
import com.brarofen.trafficengine.registry.ModItems;
import com.brarofen.trafficengine.util.ItemData;

import host.World;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The road-surface blocks and paint supply (J1-J8), played through the host. */
class RoadBlocksTest {
    /**
     * One block below spawn and three blocks north of it. Its y is the height world() fills with
     * stone, so a block placed on GROUND's top face lands three blocks north of spawn.
     */
    static final BlockPos GROUND = World.SPAWN.below().north(3);

    /**
     * Builds a new host world and fills a 9 by 13 square of stone at GROUND's height. The x range
     * -4..4 and z range -8..4 are absolute coordinates, not offsets from GROUND.
     */
    static World world() {
        World world = host.Host.newWorld();
        for (int x = -4; x <= 4; x++)
            for (int z = -8; z <= 4; z++) world.level.setBlockAndUpdate(new BlockPos(x, GROUND.getY(), z), Blocks.STONE.defaultBlockState());
        return world;
    }

    static ItemStack brush(int paint, PaintColor color, CompoundTag extra) {
        ItemStack brush = new ItemStack(ModItems.PAINT_BRUSH.get());
        // When a tag is passed in, that same tag is filled and attached to the brush, so the
        // caller's tag is changed. The "paint" and "color" keys overwrite any entries of the same
        // name it already holds.
        CompoundTag tag = extra == null ? new CompoundTag() : extra;
        tag.putInt("paint", paint);
        // The colour is stored by its index, not by name.
        tag.putInt("color", color.getIndex());
        ItemData.set(brush, tag);
        return brush;
    }

    /**
     * Gives the stack to the player and uses the main hand on the top face of `on`. It returns
     * on.above(), the cell a block placed that way occupies. It does not check that anything was
     * actually placed there.
     */
    static BlockPos place(World world, ItemStack stack, BlockPos on) {
        world.give(stack);
        world.useItemOn(InteractionHand.MAIN_HAND, on, Direction.UP);
        return on.above();
    }

    static String lastMessage(Player player) {
        List<Player.Message> messages = player.hostMessages();
        // Returns null when the player has no messages; otherwise it returns the plain string of
        // the last one.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1).text().getString();
    }

    @Test
    void paintedAsphaltDropsPicksAndIsStrippedByTheBrush() {
        World world = world();
        BlockPos pos = GROUND;
        world.level.setBlockAndUpdate(pos, ModBlocks.ROAD_BLOCKS.get("asphalt_pattern_5").get().defaultBlockState());
        BlockState state = world.level.getBlockState(pos);
        // A painted pattern block uses the loot table of plain painted asphalt and picks as plain
        // asphalt, so patterns never drop as their own items.
        assertEquals("trafficengine:blocks/painted/asphalt", state.getBlock().getLootTable().location().toString());
        assertEquals(ModBlocks.ASPHALT.get().asItem(), state.getBlock().getCloneItemStack(world.level, pos, state).getItem());
        world.give(brush(5, PaintColor.WHITE, null));
        // Hitting the block with a paint brush in hand strips the pattern and turns the block back
        // into plain asphalt.
        world.attack(pos);
        assertSame(ModBlocks.ASPHALT.get(), world.level.getBlockState(pos).getBlock());
    }

    @Test
    void sidewalkSlopeGrowsLayerByLayer() {
        World world = world();
        // The stack holds 4 so it still has items for the two further uses below. Each use on the
        // slope's top face adds a layer instead of placing a new block above it: 1, then 2, then
        // 3.
        BlockPos slope = place(world, new ItemStack(ModBlocks.SIDEWALK_SLOPE.get(), 4), GROUND);
        assertEquals(1, world.level.getBlockState(slope).getValue(SidewalkSlopeBlock.LAYERS));
        world.useItemOn(InteractionHand.MAIN_HAND, slope, Direction.UP);
        world.useItemOn(InteractionHand.MAIN_HAND, slope, Direction.UP);
        BlockState state = world.level.getBlockState(slope);
        assertEquals(3, state.getValue(SidewalkSlopeBlock.LAYERS));
        assertEquals(6 / 16.0, state.getShape(world.level, slope).max(Direction.Axis.Y), 1e-9);
    }

    @Test
    void speedBumpFacesThePlayer() {
        World world = world();
        BlockPos pos = place(world, new ItemStack(ModBlocks.SPEED_BUMP.get()), GROUND);
        BlockState state = world.level.getBlockState(pos);
        // The bump's FACING matches the direction the player looks at placement time.
        assertEquals(world.player().getDirection(), state.getValue(SpeedBumpBlock.FACING));
        assertEquals(1.4497474683058327 / 16, state.getCollisionShape(world.level, pos).max(Direction.Axis.Y), 1e-9);
        // The small (custom-shaped) bump spans the road across the way the player looks: 6 px along it.
        BlockPos small = place(world, new ItemStack(ModBlocks.SMALL_SPEED_BUMP.get()), GROUND.east());
        assertEquals(6 / 16.0, world.level.getBlockState(small).getCollisionShape(world.level, small).bounds().getZsize(), 1e-9);
        // A yaw of 90 turns the player to face west. The 6-pixel thickness then moves from the z
        // extent to the x extent.
        world.player().setYRot(90);
        BlockPos turned = place(world, new ItemStack(ModBlocks.SMALL_SPEED_BUMP.get()), GROUND.east(2));
        assertEquals(6 / 16.0, world.level.getBlockState(turned).getShape(world.level, turned).bounds().getXsize(), 1e-9);
    }

    @Test
    void asphaltSpeedBumpsLinkTurnWithAWrenchAndTakePaint() {
        World world = world();
        world.player().setYRot(0); // facing south: the bumps run along x
        // With yaw 0 both bumps run along x, so b at GROUND.east() sits beside a. Once it has a
        // neighbour, a carries START or END.
        BlockPos a = place(world, new ItemStack(ModBlocks.ASPHALT_SPEED_BUMP.get(), 2), GROUND);
        BlockPos b = place(world, new ItemStack(ModBlocks.ASPHALT_SPEED_BUMP.get(), 2), GROUND.east());
        assertTrue(world.level.getBlockState(a).getValue(AsphaltSpeedBumpBlock.END) || world.level.getBlockState(a).getValue(AsphaltSpeedBumpBlock.START));
        world.give(new ItemStack(ModItems.WRENCH.get()));
        // The wrench turns b to WEST, across a's line, so b loses its START and END flags.
        world.useItemOn(InteractionHand.MAIN_HAND, b, Direction.UP);
        BlockState turned = world.level.getBlockState(b);
        assertEquals(Direction.WEST, turned.getValue(AsphaltSpeedBumpBlock.FACING));
        assertFalse(turned.getValue(AsphaltSpeedBumpBlock.START) || turned.getValue(AsphaltSpeedBumpBlock.END));
        world.give(brush(10, PaintColor.YELLOW, null));
        // A brush holding 10 yellow paint colours a's block entity. The attack that follows, with
        // the same brush still in hand, takes the colour back to NONE.
        world.useItemOn(InteractionHand.MAIN_HAND, a, Direction.UP);
        assertEquals(PaintColor.YELLOW, ((ColoredBlockEntity) world.level.getBlockEntity(a)).getColor());
        world.attack(a);
        assertEquals(PaintColor.NONE, ((ColoredBlockEntity) world.level.getBlockEntity(a)).getColor());
    }

    @Test
    void manholeCoverOpensWithAWrench() {
        World world = world();
        BlockPos pos = place(world, new ItemStack(ModBlocks.MANHOLE_COVER.get()), GROUND);
        BlockState closed = world.level.getBlockState(pos);
        assertFalse(closed.getValue(ManholeCoverBlock.OPEN));
        world.give(new ItemStack(ModItems.WRENCH.get()));
        world.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.UP);
        BlockState open = world.level.getBlockState(pos);
        assertTrue(open.getValue(ManholeCoverBlock.OPEN));
        // Open: only the frame outlines it, and the collision keeps the 3-pixel wall opposite the facing.
        assertEquals(ManholeCoverBlock.SHAPE_BASE.bounds(), open.getShape(world.level, pos).bounds());
        assertEquals(1.0, open.getCollisionShape(world.level, pos).max(Direction.Axis.Y), 1e-9);
        // A use with a stick leaves the cover open, so a plain item does not toggle it.
        world.give(new ItemStack(Items.STICK));
        world.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.UP);
        assertTrue(world.level.getBlockState(pos).getValue(ManholeCoverBlock.OPEN));
    }

    @Test
    void roadSaltMeltsSnowAndWears() {
        World world = world();
        // The value is static config shared by every test. It is set here to drive the wear to
        // MUDDY within the loop and is reset in the finally block.
        ModCommonConfig.ROAD_SALT_PRESERVATION.set(1);
        try {
            BlockPos salt = place(world, new ItemStack(ModBlocks.ROAD_SALT.get()), GROUND);
            BlockPos snow = salt.east();
            world.level.setBlockAndUpdate(snow, Blocks.SNOW.defaultBlockState());
            // The loop stops as soon as the snow is gone, or after 2000 ticks, so a salt that
            // never melts snow fails the assertion below instead of hanging.
            for (int i = 0; i < 2000 && world.level.getBlockState(snow).is(Blocks.SNOW); i++) world.tick();
            assertTrue(world.level.getBlockState(snow).isAir());
            assertEquals(RoadSaltBlock.RoadSaltQuality.MUDDY, world.level.getBlockState(salt).getValue(RoadSaltBlock.QUALITY));
            // A random tick speed above the salt's slowness makes it act every tick.
            world.level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING).set(100, null);
            world.level.setBlockAndUpdate(snow, Blocks.SNOW.defaultBlockState());
            // A single tick is enough at the raised random tick speed.
            world.tick();
            assertTrue(world.level.getBlockState(snow).isAir());
        } finally {
            ModCommonConfig.ROAD_SALT_PRESERVATION.set(ModCommonConfig.ROAD_SALT_PRESERVATION.getDefault());
        }
    }

    @Test
    void paintBucketFillsWithDyeAndRefillsABrush() {
        World world = world();
        BlockPos bucket = place(world, new ItemStack(ModBlocks.PAINT_BUCKET.get()), GROUND);
        world.give(new ItemStack(Items.RED_DYE, 3));
        world.useItemOn(InteractionHand.MAIN_HAND, bucket, Direction.UP);
        world.useItemOn(InteractionHand.MAIN_HAND, bucket, Direction.UP);
        // Each of the two uses takes one red dye and adds one paint level: 3 dyes give 2 levels
        // with 1 dye left in hand.
        assertEquals(2, world.level.getBlockState(bucket).getValue(PaintBucketBlock.PAINT));
        assertEquals(PaintColor.RED, ((ColoredBlockEntity) world.level.getBlockEntity(bucket)).getColor());
        assertEquals(1, world.player().getMainHandItem().getCount());
        world.give(new ItemStack(Items.BLUE_DYE));
        // Blue dye on a bucket that already holds red is refused, and the refusal is reported
        // through a chat message.
        world.useItemOn(InteractionHand.MAIN_HAND, bucket, Direction.UP);
        assertEquals("block.trafficengine.paint_bucket.message.wrong_color", lastMessage(world.player()));

        // A fresh brush with no paint data is refilled by using it on the bucket.
        ItemStack brush = world.give(new ItemStack(ModItems.PAINT_BRUSH.get()));
        world.useItemOn(InteractionHand.MAIN_HAND, bucket, Direction.UP);
        // The stack is read back from the hand rather than through the one returned by give.
        brush = world.player().getMainHandItem();
        // One bucket level fills the brush to 128 and takes the bucket from 2 levels to 1.
        assertEquals(128, BrushItem.getPaint(brush));
        assertEquals(PaintColor.RED, BrushItem.getColor(brush));
        assertEquals(1, world.level.getBlockState(bucket).getValue(PaintBucketBlock.PAINT));
    }
}

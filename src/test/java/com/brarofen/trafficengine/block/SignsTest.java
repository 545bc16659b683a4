package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.client.screen.menu.TrafficSignWorkbenchMenu;
import com.brarofen.trafficengine.registry.ModBlocks;
import host.Host;
import host.World;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The sign family through the running program: placing, shapes, menus and sign updates. */
class SignsTest {
    static final BlockPos GROUND = World.SPAWN.below().east(2);

    static World world() {
        World world = Host.newWorld();
        world.level.setBlock(GROUND, Blocks.STONE.defaultBlockState(), 3);
        return world;
    }

    static BlockState place(World world, net.minecraft.world.level.block.Block block, BlockPos clicked, Direction face) {
        world.give(new ItemStack(block));
        world.useItemOn(InteractionHand.MAIN_HAND, clicked, face);
        return world.level.getBlockState(clicked.relative(face));
    }

    @Test
    void signPostsStandAlongTheClickedAxisAndJoinSideArms() {
        World world = world();
        BlockPos upright = GROUND.above();
        BlockState post = place(world, ModBlocks.TRAFFIC_SIGN_POST.get(), GROUND, Direction.UP);
        assertEquals(Direction.Axis.Y, post.getValue(TrafficSignPostBlock.AXIS));
        AABB bounds = post.getShape(world.level, upright).bounds();
        assertEquals(new AABB(7 / 16.0, 0, 7 / 16.0, 9 / 16.0, 1, 9 / 16.0), bounds);
        // An arm clicked onto its east side lies along X, and the upright post gains its east joint.
        BlockState arm = place(world, ModBlocks.TRAFFIC_SIGN_POST.get(), upright, Direction.EAST);
        assertEquals(Direction.Axis.X, arm.getValue(TrafficSignPostBlock.AXIS));
        BlockState joined = world.level.getBlockState(upright);
        assertTrue(joined.getValue(PipeBlock.EAST));
        assertFalse(joined.getValue(PipeBlock.WEST));
        assertEquals(1.0, joined.getShape(world.level, upright).bounds().maxX);
        // Rotating keeps the joint on the turned side.
        assertTrue(joined.rotate(net.minecraft.world.level.block.Rotation.CLOCKWISE_90).getValue(PipeBlock.SOUTH));
    }

    @Test
    void workbenchOpensItsMenuOnTheServerOnly() {
        World world = world();
        BlockPos bench = GROUND.above();
        place(world, ModBlocks.TRAFFIC_SIGN_WORKBENCH.get(), GROUND, Direction.UP);
        world.give(ItemStack.EMPTY);
        world.useItemOn(InteractionHand.MAIN_HAND, bench, Direction.UP);
        assertInstanceOf(TrafficSignWorkbenchMenu.class, world.player().containerMenu);
        assertSame(world.localPlayer().inventoryMenu, world.localPlayer().containerMenu);
        assertTrue(world.player().containerMenu.stillValid(world.player()));
        world.level.setBlock(bench, Blocks.AIR.defaultBlockState(), 3);
        assertFalse(world.player().containerMenu.stillValid(world.player()));
    }
}

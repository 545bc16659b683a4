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

    @Test
    void trafficSignsStandFreeTurnDiagonalAndMountOnPostsAndWalls() {
        World world = world();
        BlockPos free = GROUND.above();
        // Yaw 45 looks south-west, so the face turns north-east: the north facing, diagonal.
        world.player().setYRot(45f);
        BlockState sign = place(world, ModBlocks.TRAFFIC_SIGN.get(), GROUND, Direction.UP);
        assertEquals(Direction.NORTH, sign.getValue(TrafficSignBlock.FACING));
        assertTrue(sign.getValue(TrafficSignBlock.DIAGONAL));
        assertTrue(TrafficSignBlock.hasSpacedDiagonalPlate(sign));
        AABB turned = sign.getShape(world.level, free).bounds();
        assertTrue(turned.minX > 0.2 && turned.maxZ > 0.7, turned.toString());
        // Clicked onto the side of a post, the head is post-mounted; sneaking mounts it flat.
        BlockPos post = GROUND.north(2).above();
        world.level.setBlock(post, ModBlocks.TRAFFIC_SIGN_POST.get().defaultBlockState(), 3);
        BlockState mounted = place(world, ModBlocks.TRAFFIC_SIGN.get(), post, Direction.WEST);
        assertTrue(mounted.getValue(TrafficSignBlock.POST_MOUNTED));
        assertEquals(Direction.WEST, mounted.getValue(TrafficSignBlock.FACING));
        assertFalse(TrafficSignBlock.hasSpacedDiagonalPlate(mounted));
        assertSame(mounted, TrafficSignBlock.withPostHardware(mounted, world.level.getBlockState(post)));
        world.player().setShiftKeyDown(true);
        BlockState direct = place(world, ModBlocks.TRAFFIC_SIGN.get(), post, Direction.EAST);
        assertEquals(1, direct.getValue(TrafficSignBlock.DIRECT_MOUNTED));
        assertFalse(direct.getValue(TrafficSignBlock.POST_MOUNTED));
        // The flat plate lies against the post's east face.
        assertEquals(-7 / 16.0, direct.getShape(world.level, post.east()).bounds().minX, 1e-6);
        world.player().setShiftKeyDown(false);
        // On a plain block face the sign hangs on the wall; without its support it falls off.
        BlockState wall = place(world, ModBlocks.TRAFFIC_SIGN.get(), GROUND, Direction.SOUTH);
        assertTrue(wall.getValue(TrafficSignBlock.WALL_MOUNTED));
        world.level.setBlock(post, Blocks.AIR.defaultBlockState(), 3);
        assertTrue(world.level.getBlockState(post.west()).isAir());
        assertTrue(world.level.getBlockState(post.east()).isAir());
    }

    @Test
    void doubleSidedSignsShowBothFacesAndSignsKeepOnlyValidDesigns() {
        World world = world();
        BlockPos pos = GROUND.above();
        world.player().setYRot(0f);
        BlockState sign = place(world, ModBlocks.DOUBLE_SIDED_TRAFFIC_SIGN.get(), GROUND, Direction.UP)
                .setValue(DoubleSidedTrafficSignBlock.BACK_SHAPE, com.brarofen.trafficengine.block.data.TrafficSignShape.SMALL_UPPER);
        world.level.setBlock(pos, sign, 3);
        AABB both = sign.getShape(world.level, pos).bounds();
        // Front plate at z 6.5..7, back plate at 9..9.5.
        assertEquals(6.5 / 16, both.minZ, 1e-6);
        assertEquals(9.5 / 16, both.maxZ, 1e-6);
        // A design is kept through save and load only when it is a 32x32 PNG.
        byte[] png = new byte[40];
        System.arraycopy(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 32, 0, 0, 0, 32}, 0, png, 0, 24);
        var tag = new net.minecraft.nbt.CompoundTag();
        tag.putByteArray("texture", png);
        tag.putByteArray("back_texture", new byte[]{1, 2, 3});
        var entity = world.level.getBlockEntity(pos);
        assertInstanceOf(com.brarofen.trafficengine.block.entity.TrafficSignBlockEntity.class, entity);
        entity.loadWithComponents(tag, world.level.registryAccess());
        var saved = entity.saveWithoutMetadata(world.level.registryAccess());
        assertArrayEquals(png, saved.getByteArray("texture"));
        assertEquals(0, saved.getByteArray("back_texture").length);
    }
}

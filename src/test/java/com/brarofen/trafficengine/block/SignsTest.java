/*
 * Exercises the sign blocks end to end in a host world that has a server level and a client copy.
 * Tests place signs by using items on block faces, then read back block states, shapes and block
 * entities. They send client-to-server packets through ModNetworkManager and tick so the changes
 * reach world.client. Most tests work around GROUND and POS, a stone block two east of the block
 * under spawn and the cell above it. Each test starts from a new world built by world(). The
 * packet tests also check that requests from players who are out of reach or in adventure mode
 * leave the signs unchanged.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.TownSignVariant;
import com.brarofen.trafficengine.block.entity.HouseNumberSignBlockEntity;
import com.brarofen.trafficengine.block.entity.RoadInformationSignBlockEntity;
import com.brarofen.trafficengine.block.entity.StreetSignBlockEntity;
import com.brarofen.trafficengine.block.entity.TownSignBlockEntity;
import com.brarofen.trafficengine.client.screen.TrafficSignWorkbenchScreen;
import com.brarofen.trafficengine.client.screen.menu.TrafficSignWorkbenchMenu;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.data.RoadSignDesign;
import com.brarofen.trafficengine.network.NetworkDirection;
import com.brarofen.trafficengine.network.packets.cts.ChevronPanelPacket;
import com.brarofen.trafficengine.network.packets.cts.RoadInformationSignPacket;
import com.brarofen.trafficengine.network.packets.cts.TownSignPacket;
import com.brarofen.trafficengine.network.packets.cts.WritableSignPacket;
import com.brarofen.trafficengine.registry.ModBlocks;
import com.brarofen.trafficengine.registry.ModItems;
import com.brarofen.trafficengine.registry.ModNetworkManager;
import com.brarofen.trafficengine.util.ColorValue;
import com.brarofen.trafficengine.util.ItemData;
import host.Host;
import host.World;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The sign family through the running program: placing, shapes, menus and sign updates. */
class SignsTest {
    /**
     * Two blocks east of the block under spawn. world() sets only this one block to stone, and it
     * serves as the support that signs are clicked onto.
     */
    static final BlockPos GROUND = World.SPAWN.below().east(2);

    static World world() {
        World world = Host.newWorld();
        // Flag 3 both notifies neighbours and sends the change to clients.
        world.level.setBlock(GROUND, Blocks.STONE.defaultBlockState(), 3);
        return world;
    }

    /**
     * Gives one item of the block, uses it on the given face, and returns the state at
     * clicked.relative(face), the cell the placed block occupies. If nothing was placed there,
     * this returns whatever state that cell already had.
     */
    static BlockState place(World world, net.minecraft.world.level.block.Block block, BlockPos clicked, Direction face) {
        world.give(new ItemStack(block));
        world.useItemOn(InteractionHand.MAIN_HAND, clicked, face);
        return world.level.getBlockState(clicked.relative(face));
    }

    @Test
    void signPostsStandAlongTheClickedAxisAndJoinSideArms() {
        World world = world();
        BlockPos upright = GROUND.above();
        // The post goes on GROUND's top face, so it is upright at GROUND.above(), with a
        // 2-pixel-square core running the full height.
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
        // The east joint stretches the upright's outline to the block's east edge.
        assertEquals(1.0, joined.getShape(world.level, upright).bounds().maxX);
        // Rotating keeps the joint on the turned side.
        assertTrue(joined.rotate(net.minecraft.world.level.block.Rotation.CLOCKWISE_90).getValue(PipeBlock.SOUTH));
    }

    @Test
    void workbenchOpensItsMenuOnTheServerAndItsScreenOnTheClient() {
        World world = world();
        BlockPos bench = GROUND.above();
        place(world, ModBlocks.TRAFFIC_SIGN_WORKBENCH.get(), GROUND, Direction.UP);
        // An empty hand makes the use open the bench instead of placing anything.
        world.give(ItemStack.EMPTY);
        world.useItemOn(InteractionHand.MAIN_HAND, bench, Direction.UP);
        assertInstanceOf(TrafficSignWorkbenchMenu.class, world.player().containerMenu);
        // The client's use does nothing itself; the screen is the one bound to the server's menu.
        assertSame(world.localPlayer().inventoryMenu, world.localPlayer().containerMenu);
        assertInstanceOf(TrafficSignWorkbenchMenu.class, assertInstanceOf(TrafficSignWorkbenchScreen.class, Minecraft.getInstance().screen).getMenu());
        assertTrue(world.player().containerMenu.stillValid(world.player()));
        // Removing the bench makes the open menu invalid, so the server closes it on the next
        // validity check.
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
        // withPostHardware hands back the same state, so a head mounted by placement already
        // carries its post fittings.
        assertSame(mounted, TrafficSignBlock.withPostHardware(mounted, world.level.getBlockState(post)));
        world.player().setShiftKeyDown(true);
        // Sneaking onto the post's east face puts the sign at post.east().
        BlockState direct = place(world, ModBlocks.TRAFFIC_SIGN.get(), post, Direction.EAST);
        assertEquals(1, direct.getValue(TrafficSignBlock.DIRECT_MOUNTED));
        assertFalse(direct.getValue(TrafficSignBlock.POST_MOUNTED));
        // The flat plate lies against the post's east face.
        assertEquals(-7 / 16.0, direct.getShape(world.level, post.east()).bounds().minX, 1e-6);
        world.player().setShiftKeyDown(false);
        // On a plain block face the sign hangs on the wall; without its support it falls off.
        BlockState wall = place(world, ModBlocks.TRAFFIC_SIGN.get(), GROUND, Direction.SOUTH);
        assertTrue(wall.getValue(TrafficSignBlock.WALL_MOUNTED));
        // Removing the post takes away both heads, the post-mounted one to the west and the flat
        // one to the east.
        world.level.setBlock(post, Blocks.AIR.defaultBlockState(), 3);
        assertTrue(world.level.getBlockState(post.west()).isAir());
        assertTrue(world.level.getBlockState(post.east()).isAir());
    }

    @Test
    void doubleSidedSignsShowBothFacesAndSignsKeepOnlyValidDesigns() {
        World world = world();
        BlockPos pos = GROUND.above();
        world.player().setYRot(0f);
        // The placed state is changed to give the back its own shape and is written back, so the
        // block entity created at placement stays.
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
        // A 3-byte back texture does not pass the check, so it is dropped on load.
        tag.putByteArray("back_texture", new byte[]{1, 2, 3});
        var entity = world.level.getBlockEntity(pos);
        assertInstanceOf(com.brarofen.trafficengine.block.entity.TrafficSignBlockEntity.class, entity);
        entity.loadWithComponents(tag, world.level.registryAccess());
        var saved = entity.saveWithoutMetadata(world.level.registryAccess());
        assertArrayEquals(png, saved.getByteArray("texture"));
        // getByteArray returns an empty array for a missing key, so this holds whether the back
        // texture was saved empty or left out.
        assertEquals(0, saved.getByteArray("back_texture").length);
    }

    /**
     * The cell above GROUND, where a block placed on GROUND's top face lands.
     */
    static final BlockPos POS = GROUND.above();

    /**
     * Sets only the colour. Unlike the brush helper for road blocks, this one stores no paint
     * amount.
     */
    static ItemStack brush(PaintColor color) {
        ItemStack brush = new ItemStack(ModItems.PAINT_BRUSH.get());
        CompoundTag tag = new CompoundTag();
        tag.putInt("color", color.getIndex());
        ItemData.set(brush, tag);
        return brush;
    }

    /**
     * The distance is always " 12 km " with its surrounding spaces, so a test can check that the
     * server trims it. The design is always RoadSignDesign.DEFAULT.
     */
    static RoadInformationSignPacket roadSign(BlockPos pos, String[] rows, int[] arrows, int theme, int speed) {
        return new RoadInformationSignPacket(pos, rows, arrows, new String[]{" 12 km "}, "", theme, speed, false, RoadSignDesign.DEFAULT);
    }

    @Test
    void chevronPanelsTurnInEighthsLinkWithLikePanelsAndGoSingleByPacket() {
        World world = world();
        world.player().setYRot(0f);
        BlockState panel = place(world, ModBlocks.CHEVRON_PANEL.get(), GROUND, Direction.UP);
        assertEquals(Direction.NORTH, panel.getValue(ChevronPanelBlock.FACING));
        assertFalse(panel.getValue(ChevronPanelBlock.DIAGONAL));
        // The panel gives off light at level 7.
        assertEquals(7, panel.getLightEmission());
        // A like panel on its east (clockwise) side links both ways.
        assertTrue(place(world, ModBlocks.CHEVRON_PANEL.get(), POS, Direction.EAST).getValue(ChevronPanelBlock.RIGHT));
        assertTrue(world.level.getBlockState(POS).getValue(ChevronPanelBlock.LEFT));
        // A diagonal panel (yaw 45) on the west side links with nothing.
        world.player().setYRot(45f);
        // Placed at POS.west(). A diagonal panel links with nothing, so POS gains no right link.
        BlockState diagonal = place(world, ModBlocks.CHEVRON_PANEL.get(), POS, Direction.WEST);
        assertTrue(diagonal.getValue(ChevronPanelBlock.DIAGONAL));
        assertFalse(diagonal.getValue(ChevronPanelBlock.LEFT) || diagonal.getValue(ChevronPanelBlock.RIGHT));
        assertFalse(world.level.getBlockState(POS).getValue(ChevronPanelBlock.RIGHT));
        // A post above joins the stem, which then runs the full height.
        world.level.setBlockAndUpdate(POS.above(), ModBlocks.TRAFFIC_SIGN_POST.get().defaultBlockState());
        BlockState joined = world.level.getBlockState(POS);
        assertTrue(joined.getValue(ChevronPanelBlock.UPPER_CONNECTION));
        assertEquals(1.0, joined.getShape(world.level, POS).bounds().maxY, 1e-6);
        // Mirroring left-right swaps the LEFT and RIGHT links and leaves ARROW_RIGHT unset.
        BlockState mirrored = joined.mirror(Mirror.LEFT_RIGHT);
        assertTrue(mirrored.getValue(ChevronPanelBlock.RIGHT) && !mirrored.getValue(ChevronPanelBlock.LEFT));
        assertFalse(mirrored.getValue(ChevronPanelBlock.ARROW_RIGHT));
        // J58: going single drops both links; the client copy follows.
        ModNetworkManager.UPDATE_CHEVRON_PANEL.send(NetworkDirection.C2S, new ChevronPanelPacket(POS, false, false, true));
        world.tick();
        BlockState single = world.client.getBlockState(POS);
        assertTrue(single.getValue(ChevronPanelBlock.SINGLE));
        assertFalse(single.getValue(ChevronPanelBlock.LEFT) || single.getValue(ChevronPanelBlock.ARROW_RIGHT));
        // Going single also clears the matching link on the east neighbour.
        assertFalse(world.level.getBlockState(POS.east()).getValue(ChevronPanelBlock.RIGHT));
        // Beyond 8 blocks the request is ignored.
        world.player().setPos(POS.getX() + 9.5, POS.getY(), POS.getZ() + 0.5);
        ModNetworkManager.UPDATE_CHEVRON_PANEL.send(NetworkDirection.C2S, new ChevronPanelPacket(POS, true, true, false));
        assertTrue(world.level.getBlockState(POS).getValue(ChevronPanelBlock.SINGLE));
    }

    @Test
    void houseNumberPlaquesHangOnWallsTakePaintAndFallWithTheirWall() {
        World world = world();
        world.level.setBlockAndUpdate(POS, Blocks.STONE.defaultBlockState());
        BlockPos plaque = POS.south();
        // Clicked onto the south face of the stone at POS, the plaque lands at POS.south() facing
        // south.
        BlockState state = place(world, ModBlocks.HOUSE_NUMBER_SIGN.get(), POS, Direction.SOUTH);
        assertEquals(Direction.SOUTH, state.getValue(HouseNumberSignBlock.FACING));
        assertEquals(HouseNumberSignBlock.SHAPE_SOUTH.bounds(), state.getShape(world.level, plaque).bounds());
        HouseNumberSignBlockEntity sign = (HouseNumberSignBlockEntity) world.level.getBlockEntity(plaque);
        // The cream default panel gets black numbers, a black panel white ones.
        assertEquals(ColorValue.BLACK.getAsARGB(), sign.getRenderConfig().berColor());
        world.give(brush(PaintColor.BLACK));
        // Painting is done by using the brush on the plaque itself. The text colour follows the
        // panel: black on the cream default, white on black.
        world.useItemOn(InteractionHand.MAIN_HAND, plaque, Direction.SOUTH);
        assertEquals(PaintColor.BLACK, sign.getColor());
        assertEquals(ColorValue.WHITE.getAsARGB(), sign.getRenderConfig().berColor());
        // The paint reaches the client copy after one tick.
        world.tick();
        assertEquals(PaintColor.BLACK, ((HouseNumberSignBlockEntity) world.client.getBlockEntity(plaque)).getColor());
        // A hit with the brush takes the paint off; without its wall the plaque goes.
        world.attack(plaque);
        assertEquals(PaintColor.NONE, sign.getColor());
        // Once the wall at POS is gone, the plaque at POS.south() goes as well.
        world.level.setBlockAndUpdate(POS, Blocks.AIR.defaultBlockState());
        assertTrue(world.level.getBlockState(plaque).isAir());
    }

    @Test
    void streetSignsMountOnPostsOrWallsAndTakeLinesAndPaintInOneUpdate() {
        World world = world();
        world.level.setBlockAndUpdate(POS, ModBlocks.TRAFFIC_SIGN_POST.get().defaultBlockState());
        BlockPos blade = POS.east();
        // Clicked onto the post's east face, the blade lands at POS.east() and is post-mounted,
        // not wall-mounted.
        BlockState onPost = place(world, ModBlocks.STREET_SIGN.get(), POS, Direction.EAST);
        assertFalse(onPost.getValue(StreetSignBlock.WALL_MOUNTED));
        // The blade overhangs its block along the street.
        assertEquals(26 / 16.0, onPost.getShape(world.level, blade).bounds().getXsize(), 1e-6);
        StreetSignBlockEntity sign = (StreetSignBlockEntity) world.level.getBlockEntity(blade);
        // One packet sets the text and the panel colour together. The server copy changes without
        // a tick.
        ModNetworkManager.UPDATE_WRITABLE_SIGN.send(NetworkDirection.C2S, new WritableSignPacket(blade, new String[]{"Main St"}, PaintColor.WHITE));
        assertEquals(PaintColor.WHITE, sign.getColor());
        // A white panel gets black text.
        assertEquals(ColorValue.BLACK.getAsARGB(), sign.getRenderConfig().berColor());
        // Null lines keep the text.
        ModNetworkManager.UPDATE_WRITABLE_SIGN.send(NetworkDirection.C2S, new WritableSignPacket(blade, null, PaintColor.BLUE));
        world.tick();
        StreetSignBlockEntity client = (StreetSignBlockEntity) world.client.getBlockEntity(blade);
        assertEquals("Main St", client.getText(0));
        assertEquals(PaintColor.BLUE, client.getColor());
        // The text is saved under "line0".
        assertEquals("Main St", sign.saveWithoutMetadata(world.level.registryAccess()).getString("line0"));
        world.give(brush(PaintColor.RED));
        // Hitting with a brush strips the colour to NONE, whatever the brush's own colour is.
        world.attack(blade);
        assertEquals(PaintColor.NONE, sign.getColor());
        // On a plain block face it is a flat wall plate with the wall layout.
        BlockState wall = place(world, ModBlocks.STREET_SIGN.get(), GROUND, Direction.SOUTH);
        assertTrue(wall.getValue(StreetSignBlock.WALL_MOUNTED));
        // A wall plate renders with a yaw of 0, and the post-mounted blade with 90.
        assertEquals(0f, ((StreetSignBlockEntity) world.level.getBlockEntity(GROUND.south())).getRenderConfig().yRot());
        assertEquals(90f, sign.getRenderConfig().yRot());
        // Removing the post takes the blade at POS.east() with it.
        world.level.setBlockAndUpdate(POS, Blocks.AIR.defaultBlockState());
        assertTrue(world.level.getBlockState(blade).isAir());
    }

    @Test
    void townSignsTakeBothFacesAndTheirVariantByPacket() {
        World world = world();
        // The sign lands at POS, on GROUND's top face.
        place(world, ModBlocks.TOWN_SIGN.get(), GROUND, Direction.UP);
        // The first packet sets two front lines, one back line and the BACK variant.
        ModNetworkManager.UPDATE_TOWN_SIGN.send(NetworkDirection.C2S, new TownSignPacket(POS,
                new String[]{"Springfield", "District"}, new String[]{"Shelbyville"}, TownSignVariant.BACK));
        // Null parts stay as they are.
        ModNetworkManager.UPDATE_TOWN_SIGN.send(NetworkDirection.C2S, new TownSignPacket(POS, null, new String[]{"A", "B"}, null));
        // After one tick, the client shows the front text from the first packet, the back text
        // from the second packet, and the variant from the first packet.
        world.tick();
        TownSignBlockEntity client = (TownSignBlockEntity) world.client.getBlockEntity(POS);
        assertEquals("Springfield", client.getText(0));
        assertEquals("District", client.getText(1));
        assertEquals("B", client.getBackText(1));
        assertEquals(TownSignVariant.BACK, world.client.getBlockState(POS).getValue(TownSignBlock.VARIANT));
        CompoundTag saved = world.level.getBlockEntity(POS).saveWithoutMetadata(world.level.registryAccess());
        assertEquals("A", saved.getString("back0"));
        // getString returns "" for a missing key, so this checks only that the fourth front line
        // is not set to any text.
        assertEquals("", saved.getString("line3"));
    }

    @Test
    void roadInformationSignsTurnInEighthsMountOnPostsAndWallsWithTheirKindsSize() {
        World world = world();
        // A yaw of 45 gives a diagonal sign facing NORTH.
        world.player().setYRot(45f);
        BlockState turned = place(world, ModBlocks.HIGHWAY_SIGN.get(), GROUND, Direction.UP);
        assertEquals(Direction.NORTH, turned.getValue(RoadInformationSignBlock.FACING));
        assertTrue(turned.getValue(RoadInformationSignBlock.DIAGONAL));
        world.player().setYRot(0f);
        // The diagonal sign is cleared so the straight one can be placed in the same cell.
        world.level.setBlockAndUpdate(POS, Blocks.AIR.defaultBlockState());
        // A straight highway plate is two blocks wide and 24 px high on its own pole; a post above links it.
        BlockState highway = place(world, ModBlocks.HIGHWAY_SIGN.get(), GROUND, Direction.UP);
        // The plate spans x -0.5..1.5, two blocks centred on the cell, y 0..1.5, and z 4..9
        // pixels.
        assertEquals(new AABB(-0.5, 0, 4 / 16.0, 1.5, 1.5, 9 / 16.0), highway.getShape(world.level, POS).bounds());
        world.level.setBlockAndUpdate(POS.above(), ModBlocks.TRAFFIC_SIGN_POST.get().defaultBlockState());
        assertTrue(world.level.getBlockState(POS).getValue(RoadInformationSignBlock.UP));
        // Clicked onto a post side it is post-mounted and straight, facing away from the post.
        world.player().setYRot(45f);
        // Placed on the west face of the post at POS.above(). It comes out straight even though
        // the yaw is still 45, so post mounting overrides the diagonal.
        BlockState mounted = place(world, ModBlocks.DIRECTION_SIGN.get(), POS.above(), Direction.WEST);
        assertTrue(mounted.getValue(RoadInformationSignBlock.POST_MOUNTED));
        assertFalse(mounted.getValue(RoadInformationSignBlock.DIAGONAL));
        assertEquals(Direction.WEST, mounted.getValue(RoadInformationSignBlock.FACING));
        // On a wall a large sign is four blocks wide and three high, flat on the wall.
        BlockState large = place(world, ModBlocks.LARGE_ROAD_SIGN.get(), GROUND, Direction.SOUTH);
        assertTrue(large.getValue(RoadInformationSignBlock.WALL_MOUNTED));
        AABB plate = large.getShape(world.level, GROUND.south()).bounds();
        assertEquals(4.0, plate.getXsize(), 1e-6);
        assertEquals(3.0, plate.getYsize(), 1e-6);
        // A minZ of 0 puts the plate flush against GROUND's south face.
        assertEquals(0.0, plate.minZ, 1e-6);
        // Mirroring left-right turns a north face south.
        assertEquals(Direction.SOUTH, highway.mirror(Mirror.LEFT_RIGHT).getValue(RoadInformationSignBlock.FACING));
    }

    @Test
    void roadInformationSignUpdatesAreCleanedClampedAndSynced() {
        World world = world();
        // The sign lands at POS, the position the packet below addresses.
        place(world, ModBlocks.DIRECTION_SIGN.get(), GROUND, Direction.UP);
        ModNetworkManager.UPDATE_ROAD_INFORMATION_SIGN.send(NetworkDirection.C2S,
                roadSign(POS, new String[]{" A\u00a7bC ", "x".repeat(120), "", "", "E"}, new int[]{9, -2}, 7, 1));
        world.tick();
        RoadInformationSignBlockEntity client = (RoadInformationSignBlockEntity) world.client.getBlockEntity(POS);
        // The section sign is removed and the ends trimmed, so " A§bC " becomes "AbC"; the letter
        // after the sign stays.
        assertEquals("AbC", client.destination(0));
        // The 120-character row is cut to 96.
        assertEquals(96, client.destination(1).length());
        assertEquals("12 km", client.distance(0));
        // The traced values are 9 to 6 and -2 to 0, and the array comes back with four entries.
        assertArrayEquals(new int[]{6, 0, 0, 0}, client.arrows());
        // Theme 7 is stored as 3 and speed 1 as 5.
        assertEquals(3, client.theme());
        assertEquals(5, client.speed());
        assertFalse(client.enabled());
        // A direction sign holds two rows, so the three-row design is cut down.
        assertEquals(2, client.design().rows());
        // A direction design saved before layout versions with three rows loads as one row.
        RoadInformationSignBlockEntity sign = (RoadInformationSignBlockEntity) world.level.getBlockEntity(POS);
        // The saved tag's design is replaced by one that holds only a row count of 3, with no
        // other design fields.
        CompoundTag legacy = sign.saveWithoutMetadata(world.level.registryAccess());
        CompoundTag design = new CompoundTag();
        design.putInt("rows", 3);
        legacy.put("design", design);
        sign.loadWithComponents(legacy, world.level.registryAccess());
        assertEquals(1, sign.design().rows());
    }

    @Test
    void matchingRoadInformationSignsJoinIntoOneBoard() {
        World world = world();
        // The second sign needs stone under it, since world() lays only GROUND.
        world.level.setBlockAndUpdate(GROUND.east(2), Blocks.STONE.defaultBlockState());
        world.player().setYRot(0f);
        place(world, ModBlocks.HIGHWAY_SIGN.get(), GROUND, Direction.UP);
        // The plates span x -0.5..1.5 around their cells, so signs two blocks apart meet edge to
        // edge: POS.x+1.5 is where the first ends and the second begins.
        place(world, ModBlocks.HIGHWAY_SIGN.get(), GROUND.east(2), Direction.UP);
        world.tick();
        // Facing north, the east neighbour is on the clockwise (left-join) side.
        RoadInformationSignBlockEntity left = (RoadInformationSignBlockEntity) world.client.getBlockEntity(POS);
        assertEquals(RoadInformationSignBlockEntity.JOIN_LEFT, left.horizontalConnections());
        assertEquals(RoadInformationSignBlockEntity.JOIN_RIGHT,
                ((RoadInformationSignBlockEntity) world.client.getBlockEntity(POS.east(2))).horizontalConnections());
        // Another theme on one of them splits the board.
        ModNetworkManager.UPDATE_ROAD_INFORMATION_SIGN.send(NetworkDirection.C2S, roadSign(POS.east(2), new String[0], new int[0], 1, 70));
        world.tick();
        // `left` is the client entity fetched before; after the tick it reports no connections, so
        // the client keeps the same entity object.
        assertEquals(0, left.horizontalConnections());
    }

    @Test
    void aLargeSignKeepsItsTextAsAnItem() {
        World world = world();
        // The board is four blocks wide: the player stands clear of it.
        world.player().setPos(POS.getX() + 0.5, POS.getY(), POS.getZ() + 3.5);
        place(world, ModBlocks.LARGE_ROAD_SIGN.get(), GROUND, Direction.UP);
        ModNetworkManager.UPDATE_ROAD_INFORMATION_SIGN.send(NetworkDirection.C2S, roadSign(POS, new String[]{"Berlin"}, new int[0], 0, 70));
        // The picked item carries the sign's data; placing it again restores the text.
        ItemStack item = new ItemStack(ModBlocks.LARGE_ROAD_SIGN.get());
        // The sign's saved data is copied onto a new item as BLOCK_ENTITY_DATA, in the form a
        // pick-block would carry.
        item.set(DataComponents.BLOCK_ENTITY_DATA, world.level.getBlockEntity(POS).collectComponents().get(DataComponents.BLOCK_ENTITY_DATA));
        world.level.setBlockAndUpdate(POS, Blocks.AIR.defaultBlockState());
        world.give(item);
        // Placing that item on GROUND again recreates the sign at POS with the copied text.
        world.useItemOn(InteractionHand.MAIN_HAND, GROUND, Direction.UP);
        assertEquals("Berlin", ((RoadInformationSignBlockEntity) world.level.getBlockEntity(POS)).destination(0));
        // Other kinds carry nothing.
        world.level.setBlockAndUpdate(POS.above(3), ModBlocks.HIGHWAY_SIGN.get().defaultBlockState());
        // A highway sign's components have no BLOCK_ENTITY_DATA.
        assertNull(world.level.getBlockEntity(POS.above(3)).collectComponents().get(DataComponents.BLOCK_ENTITY_DATA));
    }

    @Test
    void signUpdatesFromPlayersWhoMayNotEditChangeNothing() {
        World world = world();
        // POS, POS.east() and POS.west() hold the three signs, one for each of the three update
        // packets.
        BlockPos house = POS, town = POS.east(), road = POS.west();
        world.level.setBlockAndUpdate(house, ModBlocks.HOUSE_NUMBER_SIGN.get().defaultBlockState());
        world.level.setBlockAndUpdate(town, ModBlocks.TOWN_SIGN.get().defaultBlockState());
        world.level.setBlockAndUpdate(road, ModBlocks.HIGHWAY_SIGN.get().defaultBlockState());
        // The same three requests are sent under each condition, so every condition is checked
        // against identical input.
        Runnable send = () -> {
            ModNetworkManager.UPDATE_WRITABLE_SIGN.send(NetworkDirection.C2S, new WritableSignPacket(house, new String[]{"7"}, null));
            ModNetworkManager.UPDATE_TOWN_SIGN.send(NetworkDirection.C2S, new TownSignPacket(town, new String[]{"X"}, null, TownSignVariant.BOTH));
            ModNetworkManager.UPDATE_ROAD_INFORMATION_SIGN.send(NetworkDirection.C2S, roadSign(road, new String[]{"X"}, new int[0], 0, 70));
        };
        // An adventure-mode player may not build; a survival player 9 blocks away is out of reach.
        world.player().setGameMode(GameType.ADVENTURE);
        send.run();
        world.player().setGameMode(GameType.SURVIVAL);
        world.player().setPos(POS.getX() + 9.5, POS.getY(), POS.getZ() + 0.5);
        // The assertions below run only after both refused rounds, so they cover the
        // adventure-mode and out-of-reach cases together.
        send.run();
        assertEquals("", ((HouseNumberSignBlockEntity) world.level.getBlockEntity(house)).getText(0));
        assertEquals("", ((TownSignBlockEntity) world.level.getBlockEntity(town)).getText(0));
        assertEquals(TownSignVariant.FRONT, world.level.getBlockState(town).getValue(TownSignBlock.VARIANT));
        assertEquals("", ((RoadInformationSignBlockEntity) world.level.getBlockEntity(road)).destination(0));
        // Within reach the same requests apply.
        world.player().setPos(POS.getX() + 0.5, POS.getY(), POS.getZ() + 2.5);
        send.run();
        assertEquals("7", ((HouseNumberSignBlockEntity) world.level.getBlockEntity(house)).getText(0));
        assertEquals("X", ((RoadInformationSignBlockEntity) world.level.getBlockEntity(road)).destination(0));
    }

    @Test
    void signsOnACurvedPolesSaddleBandsTakeItsHardwareAndTheBandCountsThem() {
        World world = world();
        // This puts the player 3.5 blocks west and north of GROUND so the pole's parts have room.
        world.player().setPos(GROUND.getX() - 3.5, POS.getY(), GROUND.getZ() - 3.5);
        world.give(new ItemStack(ModItems.CURVED_TRAFFIC_POLE.get()));
        world.useItemOn(InteractionHand.MAIN_HAND, GROUND, Direction.UP);
        // The pole's master part sits at POS, on GROUND's top face.
        BlockState master = world.level.getBlockState(POS);
        Direction facing = master.getValue(CurvedTrafficPoleBlock.FACING);
        Direction side = facing.getClockWise();
        // A head on the master's saddle band gets its curved mount; flat against it, the saddle depth.
        assertTrue(place(world, ModBlocks.TRAFFIC_SIGN.get(), POS, side).getValue(TrafficSignBlock.CURVED_MOUNT));
        world.player().setShiftKeyDown(true);
        // A flat head on the master reports 2, where a flat head on a straight post reports 1.
        assertEquals(2, place(world, ModBlocks.TRAFFIC_SIGN.get(), POS, side.getOpposite()).getValue(TrafficSignBlock.DIRECT_MOUNTED));
        world.player().setShiftKeyDown(false);
        // The side saddle of part 3 takes a head across the pole.
        BlockPos bend = CurvedTrafficPoleBlock.partPos(POS, facing, 3);
        assertTrue(place(world, ModBlocks.TRAFFIC_SIGN.get(), bend, side).getValue(TrafficSignBlock.CURVED_MOUNT));
        world.tick();
        // Bits count clockwise from the pole's facing: the clockwise side is bit 1.
        assertEquals(0b0010, world.level.getBlockState(POS).getValue(CurvedTrafficPoleBlock.SIGN_MOUNTS));
        assertEquals(0b0010, world.level.getBlockState(bend).getValue(CurvedTrafficPoleBlock.SIGN_MOUNTS));
        // A post-mounted head a blueprint writes without its hardware or shape updates is fitted on the next ticks.
        BlockPos back = POS.relative(facing.getOpposite());
        // The write notifies clients but skips neighbour and shape updates, so no placement logic
        // fits the head.
        world.level.setBlock(back, ModBlocks.TRAFFIC_SIGN.get().defaultBlockState().setValue(TrafficSignBlock.FACING,
                facing.getOpposite()).setValue(TrafficSignBlock.POST_MOUNTED, true), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        // Two ticks are needed before the head gains its curved mount and the pole counts it.
        world.tick(2);
        assertTrue(world.level.getBlockState(back).getValue(TrafficSignBlock.CURVED_MOUNT));
        // The head opposite the facing sets bit 2: 0b0010 | 0b0100 = 0b0110.
        assertEquals(0b0110, world.level.getBlockState(POS).getValue(CurvedTrafficPoleBlock.SIGN_MOUNTS));
        // Removing a head clears its bit.
        world.level.setBlockAndUpdate(POS.relative(side), Blocks.AIR.defaultBlockState());
        world.tick();
        assertEquals(0b0100, world.level.getBlockState(POS).getValue(CurvedTrafficPoleBlock.SIGN_MOUNTS));
        // J35: a road information sign under the arm's end hangs from it, and the arm shows its socket.
        BlockPos end = CurvedTrafficPoleBlock.partPos(POS, facing, 5);
        // Placed on the underside of part 5, the sign lands below that part and hangs from it.
        assertTrue(place(world, ModBlocks.HIGHWAY_SIGN.get(), end, Direction.DOWN).getValue(RoadInformationSignBlock.HANGING));
        assertTrue(world.level.getBlockState(end).getValue(CurvedTrafficPoleBlock.LAMP_SUPPORT));
    }
}

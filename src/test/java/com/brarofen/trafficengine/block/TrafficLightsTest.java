/*
 * Exercises traffic lights, warning lights and the request button in a running world built by
 * SignsTest's world() and place helpers. Each test makes a fresh world, places blocks on or around
 * GROUND, drives time with world.tick and checks block states and signal faces on the server
 * level, and sometimes on the client copy. face() reads one signal face at LIGHT, power() adds or
 * removes a redstone source beside it, and linkedButton() prepares the light and linked button
 * that the last two tests press.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.TrafficLightColor;
import com.brarofen.trafficengine.block.entity.DoubleTrafficLightBlockEntity;
import com.brarofen.trafficengine.block.entity.TrafficLightBlockEntity;
import com.brarofen.trafficengine.block.entity.TrafficLightRequestButtonBlockEntity;
import com.brarofen.trafficengine.data.FlashSequence;
import com.brarofen.trafficengine.data.WarningLightSettings;
import com.brarofen.trafficengine.data.WorldLocation;
import com.brarofen.trafficengine.registry.ModBlocks;
import com.brarofen.trafficengine.util.SignalFaces;
import host.World;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.brarofen.trafficengine.block.SignsTest.GROUND;
import static com.brarofen.trafficengine.block.SignsTest.place;
import static com.brarofen.trafficengine.block.SignsTest.world;
import static org.junit.jupiter.api.Assertions.*;

/** Traffic lights, warning lights and the request button through the running program (J28-J32, J73, J74). */
class TrafficLightsTest {
    /**
     * The block that place(..., GROUND, Direction.UP) puts down lands here, so every state and
     * face lookup in these tests reads LIGHT.
     */
    static final BlockPos LIGHT = GROUND.above();

    /**
     * Face 0 is the front and face 1 the rear; the rear test below sees face 1 facing SOUTH while
     * the block faces NORTH. The cast holds for the traffic and warning lights placed here.
     */
    static TrafficLightBlockEntity face(World world, int face) {
        return (TrafficLightBlockEntity) SignalFaces.get(world.level, LIGHT, face);
    }

    /**
     * A redstone block directly north powers the light, and air removes that power; flag 3 makes
     * setBlock update neighbours and send the change to clients, which is what lets the light
     * react.
     */
    static void power(World world, boolean on) {
        world.level.setBlock(LIGHT.north(), (on ? Blocks.REDSTONE_BLOCK : Blocks.AIR).defaultBlockState(), 3);
    }

    @Test
    void doubleLightRunsBothFacesWhileRedstonePowersIt() {
        World world = world();
        BlockState state = place(world, ModBlocks.DOUBLE_TRAFFIC_LIGHT.get(), GROUND, Direction.UP);
        // Yaw 0 faces the lenses north; the rear housing sits back to back on the south side.
        assertEquals(Direction.NORTH, state.getValue(TrafficLightBlock.FACING));
        assertFalse(state.getValue(TrafficLightBlock.DIAGONAL));
        // In pixels the box spans x 4..12, y -0.5..15.5 and z 1..15, so it is centred and sunk
        // half a pixel into the block below.
        assertEquals(new AABB(4 / 16.0, -0.5 / 16, 1 / 16.0, 12 / 16.0, 15.5 / 16, 15 / 16.0),
                state.getShape(world.level, LIGHT).bounds());
        // The light can attach only through its top; a side such as EAST is refused.
        assertTrue(((TrafficLightBlock) state.getBlock()).canAttach(state, LIGHT, Direction.UP));
        assertFalse(((TrafficLightBlock) state.getBlock()).canAttach(state, LIGHT, Direction.EAST));
        assertInstanceOf(DoubleTrafficLightBlockEntity.class, world.level.getBlockEntity(LIGHT));
        // Unpowered, the light rests on red alone.
        assertEquals(List.of(TrafficLightColor.RED), face(world, 0).getEnabledColors());

        // Power starts the schedule at green on both faces at once.
        power(world, true);
        for (int f = 0; f < 2; f++) {
            assertTrue(face(world, f).isPowered());
            assertEquals(List.of(TrafficLightColor.GREEN), face(world, f).getEnabledColors());
        }
        // At 20 ticks a second, 200 ticks is ten seconds; by then the rear face is yellow, and the
        // front reports 3 seconds left in its current phase.
        world.tick(200);
        assertEquals(List.of(TrafficLightColor.YELLOW), face(world, 1).getEnabledColors());
        assertEquals(3, face(world, 0).getScheduleRemainingSeconds());
        // The client copy follows the phase change.
        assertTrue(((TrafficLightBlockEntity) world.client.getBlockEntity(LIGHT)).isColorEnabled(TrafficLightColor.YELLOW, true));

        // Losing power drops the schedule timing and returns both faces to red.
        power(world, false);
        assertFalse(face(world, 0).hasScheduleTiming());
        assertEquals(List.of(TrafficLightColor.RED), face(world, 1).getEnabledColors());
    }

    @Test
    void rearFaceRunsItsOwnScheduleThroughSaveAndClient() {
        World world = world();
        BlockState state = place(world, ModBlocks.DOUBLE_TRAFFIC_LIGHT.get(), GROUND, Direction.UP);
        // A request starts a run on the rear face only; the front face stays idle.
        assertTrue(face(world, 1).requestSchedule());
        assertFalse(face(world, 0).isRequestRunning());
        world.tick(200);
        assertEquals(List.of(TrafficLightColor.YELLOW), face(world, 1).getEnabledColors());
        assertEquals(Direction.SOUTH, face(world, 1).getBlockState().getValue(TrafficLightBlock.FACING));

        // Rebuilt from its save through the block-entity type, the light keeps its rear run.
        BlockEntity saved = world.level.getBlockEntity(LIGHT);
        // The tag holds the type id, so loadStatic rebuilds the double entity rather than a plain
        // one.
        BlockEntity loaded = BlockEntity.loadStatic(LIGHT, state, saved.saveWithFullMetadata(world.level.registryAccess()),
                world.level.registryAccess());
        assertTrue(assertInstanceOf(DoubleTrafficLightBlockEntity.class, loaded).face(1).isRequestRunning());
        assertFalse(((DoubleTrafficLightBlockEntity) loaded).face(0).isRequestRunning());
        DoubleTrafficLightBlockEntity client = assertInstanceOf(DoubleTrafficLightBlockEntity.class, world.client.getBlockEntity(LIGHT));
        assertEquals(List.of(TrafficLightColor.YELLOW), client.face(1).getEnabledColors());
        // After its last phase the one-off run ends.
        world.tick(300);
        assertFalse(face(world, 1).isRequestRunning());
    }

    @Test
    void horizontalLightHangsFromAnUprightPostAndNeverTurnsDiagonal() {
        World world = world();
        // The post above LIGHT must exist before placement so the light chooses its vertical
        // mount.
        world.level.setBlock(LIGHT.above(), ModBlocks.TRAFFIC_SIGN_POST.get().defaultBlockState(), 3);
        // A 45 degree yaw would place other lights diagonally; this one must still come out
        // straight.
        world.player().setYRot(45);
        BlockState state = place(world, ModBlocks.HORIZONTAL_TRAFFIC_LIGHT.get(), GROUND, Direction.UP);
        assertFalse(state.getValue(TrafficLightBlock.DIAGONAL));
        assertTrue(state.getValue(HorizontalTrafficLightBlock.VERTICAL_MOUNT));
        assertFalse(state.getValue(HorizontalTrafficLightBlock.BOTTOM_SUPPORT));
        assertTrue(((TrafficLightBlock) state.getBlock()).canConnect(state, Direction.UP));
        // The shape reaches the top of the block so it meets the post above.
        assertEquals(1.0, state.getShape(world.level, LIGHT).bounds().maxY);
        // Without the post the light falls back to a side mount on a pole.
        world.level.setBlock(LIGHT.above(), Blocks.AIR.defaultBlockState(), 3);
        assertFalse(world.level.getBlockState(LIGHT).getValue(HorizontalTrafficLightBlock.VERTICAL_MOUNT));
    }

    @Test
    void warningLightHangsFromItsPostAndFollowsRedstoneWhenSetTo() {
        World world = world();
        // The post above is what turns on HANGING when the warning light is placed.
        world.level.setBlock(LIGHT.above(), ModBlocks.TRAFFIC_SIGN_POST.get().defaultBlockState(), 3);
        BlockState state = place(world, ModBlocks.WARNING_LIGHT.get(), GROUND, Direction.UP);
        assertTrue(state.getValue(WarningLightBlock.HANGING));
        assertFalse(state.getValue(WarningLightBlock.COMPACT));
        assertEquals(1.0, state.getShape(world.level, LIGHT).bounds().maxY);
        TrafficLightBlockEntity lamp = face(world, 0);
        // With default settings the lamp flashes with no power at all.
        assertTrue(lamp.isWarningActive());
        // The last argument switches on redstone mode, so from here the lamp flashes only while
        // powered.
        lamp.setWarningSettings(new WarningLightSettings(0xFF0000, 0x00FF00, new FlashSequence("10", 10), true));
        assertFalse(lamp.isWarningActive());
        power(world, true);
        assertTrue(lamp.isWarningActive());
        power(world, false);
        assertFalse(lamp.isWarningActive());
    }

    @Test
    void requestButtonSitsOnThePostWithTheSinkOfTheSlopeBelow() {
        World world = world();
        // Four layers make a half-height slope under the post; the button placed on top takes SINK
        // 4 from it.
        world.level.setBlock(GROUND, ModBlocks.ASPHALT_SLOPE.get().defaultBlockState()
                .setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.LAYERS, 4), 3);
        world.level.setBlock(LIGHT, ModBlocks.TRAFFIC_SIGN_POST.get().defaultBlockState(), 3);
        BlockState button = place(world, ModBlocks.TRAFFIC_LIGHT_REQUEST_BUTTON.get(), LIGHT, Direction.UP);
        assertEquals(4, button.getValue(TrafficLightRequestButtonBlock.SINK));
        assertTrue(button.getValue(TrafficLightRequestButtonBlock.LOWER_POLE));
        // Taking the post away leaves the button without a lower pole.
        world.level.setBlock(LIGHT, Blocks.AIR.defaultBlockState(), 3);
        assertFalse(world.level.getBlockState(LIGHT.above()).getValue(TrafficLightRequestButtonBlock.LOWER_POLE));
    }

    /**
     * Places a light at LIGHT, a stone support west of GROUND and the button on that stone, links
     * the button to face 0 of the light in the overworld, and empties the hand so the presses are
     * made bare-handed. Returns the button's position.
     */
    static BlockPos linkedButton(World world) {
        place(world, ModBlocks.TRAFFIC_LIGHT.get(), GROUND, Direction.UP);
        BlockPos buttonPos = GROUND.west().above();
        world.level.setBlock(GROUND.west(), Blocks.STONE.defaultBlockState(), 3);
        place(world, ModBlocks.TRAFFIC_LIGHT_REQUEST_BUTTON.get(), GROUND.west(), Direction.UP);
        ((TrafficLightRequestButtonBlockEntity) world.level.getBlockEntity(buttonPos))
                .linkTo(new WorldLocation(Level.OVERWORLD.location(), LIGHT, 0));
        world.give(ItemStack.EMPTY);
        return buttonPos;
    }

    @Test
    void pressingTheButtonRequestsAPhaseAndReleasesAfterEightTicks() {
        World world = world();
        BlockPos buttonPos = linkedButton(world);
        // Only a press on the button's front face counts, so the tests read FACING first.
        Direction front = world.level.getBlockState(buttonPos).getValue(TrafficLightRequestButtonBlock.FACING);
        world.useItemOn(InteractionHand.MAIN_HAND, buttonPos, front);
        BlockState pressed = world.level.getBlockState(buttonPos);
        assertTrue(pressed.getValue(TrafficLightRequestButtonBlock.POWERED));
        assertTrue(pressed.getValue(TrafficLightRequestButtonBlock.ACTIVATED));
        assertTrue(face(world, 0).isRequestRunning());
        // POWERED falls after 8 ticks, while ACTIVATED stays for as long as the light's run lasts.
        world.tick(8);
        assertFalse(world.level.getBlockState(buttonPos).getValue(TrafficLightRequestButtonBlock.POWERED));
        assertTrue(world.level.getBlockState(buttonPos).getValue(TrafficLightRequestButtonBlock.ACTIVATED));
        // When the light's run ends, the button's tick clears ACTIVATED.
        world.tick(500);
        assertFalse(face(world, 0).isRequestRunning());
        assertFalse(world.level.getBlockState(buttonPos).getValue(TrafficLightRequestButtonBlock.ACTIVATED));
    }

    @Test
    void aRequestIsRefusedWhileRedstoneRunsTheLight() {
        World world = world();
        BlockPos buttonPos = linkedButton(world);
        // With redstone running the light, the button still gives its pulse, but the request is
        // refused, so ACTIVATED stays false.
        power(world, true);
        Direction front = world.level.getBlockState(buttonPos).getValue(TrafficLightRequestButtonBlock.FACING);
        world.useItemOn(InteractionHand.MAIN_HAND, buttonPos, front);
        assertTrue(world.level.getBlockState(buttonPos).getValue(TrafficLightRequestButtonBlock.POWERED));
        assertFalse(world.level.getBlockState(buttonPos).getValue(TrafficLightRequestButtonBlock.ACTIVATED));
        // A press on the side is not a press.
        world.tick(8);
        world.useItemOn(InteractionHand.MAIN_HAND, buttonPos, front.getClockWise());
        assertFalse(world.level.getBlockState(buttonPos).getValue(TrafficLightRequestButtonBlock.POWERED));
    }
}

/*
 * Plays the settings screens as a player would: a tool use opens a screen, widgets are found by
 * their message and clicked at their centre, text is typed into fields, and results are read back
 * from server block entities, block states or item data. Host is booted once for the class, and
 * each test builds its own world. Every helper works on the current Minecraft screen, so each call
 * acts on whatever screen the previous press opened or returned to. click() converts layout
 * coordinates through the private uiScale of scaled screens, so widget positions can be used as
 * they are reported.
 */
package com.brarofen.trafficengine.client.screen;

import com.brarofen.trafficengine.block.ChevronPanelBlock;
import com.brarofen.trafficengine.block.TrafficLightBlock;
import com.brarofen.trafficengine.block.TownSignBlock;
import com.brarofen.trafficengine.block.WarningLightBlock;
import com.brarofen.trafficengine.block.data.TownSignVariant;
import com.brarofen.trafficengine.block.entity.RoadInformationSignBlockEntity;
import com.brarofen.trafficengine.block.entity.TownSignBlockEntity;
import com.brarofen.trafficengine.block.entity.WritableTrafficSignBlockEntity;
import com.brarofen.trafficengine.util.ItemData;
import net.minecraft.nbt.CompoundTag;
import com.brarofen.trafficengine.block.data.TrafficLightIcon;
import com.brarofen.trafficengine.block.data.TrafficLightModel;
import com.brarofen.trafficengine.block.entity.TrafficLightBlockEntity;
import com.brarofen.trafficengine.client.gui.ScaledTrafficEngineScreen;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.data.PixelPattern;
import com.brarofen.trafficengine.data.WarningLightSettings;
import com.brarofen.trafficengine.registry.ModBlocks;
import com.brarofen.trafficengine.registry.ModItems;
import com.brarofen.trafficengine.util.SignalFaces;

import host.Host;
import host.World;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The settings screens (J46-J56, J62) played as a player: open by use, click and type through the screen, read the server. */
class ScreensTest {
    /**
     * The single spot where each test places the block it configures.
     */
    static final BlockPos POS = new BlockPos(0, 64, 2);

    @BeforeAll
    static void boot() {
        // Boots the host once, which the static Minecraft screen access in every helper relies on.
        Host.boot();
    }

    static Screen screen() {
        return Minecraft.getInstance().screen;
    }

    /** A world with the block at POS and the given item in the player's hand. */
    static World place(Block block, ItemStack hand) {
        // Each call makes a new world, so state from an earlier world in the same test is not
        // carried over.
        World world = Host.newWorld();
        world.level.setBlockAndUpdate(POS, block.defaultBlockState());
        world.give(hand);
        // The client copy gets the block with the server's changes at the end of the tick.
        world.tick();
        return world;
    }

    static World wrenchOn(Block block) {
        World world = place(block, new ItemStack(ModItems.WRENCH.get()));
        // The wrench used on the north face opens the block's settings screen.
        world.useItemOn(InteractionHand.MAIN_HAND, POS, Direction.NORTH);
        return world;
    }

    /**
     * Collects every child of the current screen that is a widget whose message equals the given
     * component, in the screen's child order; that order is what the index in widget() and press()
     * selects.
     */
    static List<AbstractWidget> widgets(Component message) {
        return screen().children().stream().filter(child -> child instanceof AbstractWidget widget
                && widget.getMessage().equals(message)).map(AbstractWidget.class::cast).toList();
    }

    /**
     * Fails with the message text and the screen named when there are not index + 1 matching
     * widgets.
     */
    static AbstractWidget widget(Component message, int index) {
        List<AbstractWidget> found = widgets(message);
        assertTrue(found.size() > index, () -> "no widget " + message.getString() + " on " + screen());
        return found.get(index);
    }

    /** Clicks at a point given in the screen's own layout coordinates, through the screen's scaling. */
    static void click(double x, double y) {
        Screen screen = screen();
        // Screens that are not ScaledTrafficEngineScreen keep scale 1, so the point is sent
        // unchanged.
        float scale = 1F;
        if (screen instanceof ScaledTrafficEngineScreen) {
            try {
                Field field = ScaledTrafficEngineScreen.class.getDeclaredField("uiScale");
                field.setAccessible(true);
                // uiScale is private, so it is read by reflection; with a scale of 2, click(10,
                // 20) sends (20, 40).
                scale = field.getFloat(screen);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // Sends a down and an up at the same point with button 0, the left button, as a full
        // click.
        screen.mouseClicked(x * scale, y * scale, 0);
        screen.mouseReleased(x * scale, y * scale, 0);
    }

    static void press(Component message, int index) {
        AbstractWidget widget = widget(message, index);
        // Aims at the widget's centre; a widget at x 100 with width 50 is clicked at x 125.
        click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }

    static void press(Component message) {
        press(message, 0);
    }

    /**
     * Shorthand for a widget whose message is the plain translation of key.
     */
    static void press(String key) {
        press(Component.translatable(key));
    }

    static void type(String text) {
        // Feeds the characters one at a time with no modifiers, the way a keyboard would.
        for (char c : text.toCharArray()) screen().charTyped(c, 0);
    }

    static void key(int key) {
        screen().keyPressed(key, 0, 0);
    }

    /** Clicks the field, empties it with End and Backspace, and types the text. */
    static void fill(Component field, String text) {
        press(field);
        key(GLFW.GLFW_KEY_END);
        // Twenty Backspaces clear at most twenty characters before the cursor that End moved to
        // the end.
        for (int i = 0; i < 20; i++) key(GLFW.GLFW_KEY_BACKSPACE);
        type(text);
    }

    @Test
    void doubleLightFaceConfigPicksSymbolsPerSlotForTheFaceThatWasHit() {
        World world = place(ModBlocks.DOUBLE_TRAFFIC_LIGHT.get(), new ItemStack(ModItems.WRENCH.get()));
        Direction facing = world.level.getBlockState(POS).getValue(TrafficLightBlock.FACING);
        // A hit behind the centre is on the rear face.
        Vec3 rear = Vec3.atCenterOf(POS).subtract(facing.getStepX() * 0.4, 0, facing.getStepZ() * 0.4);
        world.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(rear, facing.getOpposite(), POS, false));
        assertInstanceOf(TrafficLightConfigScreen.class, screen());
        // The slot labels start at 1, so label 2 is slot index 1, which is the index that icon(1,
        // ...) reads below.
        press(Component.translatable("gui.trafficengine.symbols.signal", 2));
        assertInstanceOf(SignalSymbolScreen.class, screen());
        press(TrafficLightIcon.BICYCLE.getValueTranslation());
        press("gui.done");
        assertInstanceOf(TrafficLightConfigScreen.class, screen());
        press("gui.done");
        assertNull(screen());
        TrafficLightBlockEntity back = (TrafficLightBlockEntity) SignalFaces.get(world.level, POS, 1);
        assertEquals(TrafficLightIcon.BICYCLE, back.getSignalSymbols().icon(1, TrafficLightIcon.NONE));
        // Only the edited slot changes: slot 0 on the rear and slot 1 on the front both keep
        // inheriting.
        assertTrue(back.getSignalSymbols().inherits(0));
        assertTrue(((TrafficLightBlockEntity) SignalFaces.get(world.level, POS, 0)).getSignalSymbols().inherits(1));

        // Cancel sends nothing; Inherit clears the slot again.
        world.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(rear, facing.getOpposite(), POS, false));
        press(Component.translatable("gui.trafficengine.symbols.signal", 2));
        press("gui.trafficengine.symbols.inherit");
        press("gui.done");
        // Done on the symbol screen hands the choice back only to the config screen; Cancel there
        // discards it, so slot 1 stays BICYCLE.
        press("gui.cancel");
        assertFalse(back.getSignalSymbols().inherits(1));
        world.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(rear, facing.getOpposite(), POS, false));
        press(Component.translatable("gui.trafficengine.symbols.signal", 2));
        press("gui.trafficengine.symbols.inherit");
        press("gui.done");
        press("gui.done");
        assertTrue(back.getSignalSymbols().inherits(1));
    }

    @Test
    void stencilDrawnForASignalSlotReachesTheFace() {
        World world = wrenchOn(ModBlocks.TRAFFIC_LIGHT.get());
        press(Component.translatable("gui.trafficengine.symbols.signal", 1));
        press("gui.trafficengine.stencil.add_icon");
        PixelPatternScreen stencil = assertInstanceOf(PixelPatternScreen.class, screen());
        // The grid starts at (width / 2 - 8 cells, frame top + 76); cells are 6 px on the 427 x 240 screen.
        int cell = 6, left = stencil.width / 2 - 8 * cell, top = (stencil.height - (16 * cell + 132)) / 2 + 76;
        // The + 1 keeps the click inside the cell rather than on its border: (178, 101) lies in
        // cell (2, 3).
        click(left + 2 * cell + 1, top + 3 * cell + 1);
        press("gui.done");
        assertInstanceOf(SignalSymbolScreen.class, screen());
        press("gui.done");
        press("gui.done");
        // The stencil was drawn for slot label 1, which is mask index 0.
        PixelPattern mask = ((TrafficLightBlockEntity) world.level.getBlockEntity(POS)).getSignalSymbols().mask(0, PixelPattern.EMPTY);
        // The pencil's default brush covers the clicked cell.
        assertTrue(mask.pixel(2, 3));
        // The far corner stays unset, so the brush covered only the area around the clicked cell.
        assertFalse(mask.pixel(15, 15));
    }

    @Test
    void chevronPanelDoneSendsTheChoicesAndCancelDropsThem() {
        World world = wrenchOn(ModBlocks.CHEVRON_PANEL.get());
        press("gui.trafficengine.chevron.black_yellow");
        press("gui.cancel");
        // Red and white is the default and survives the cancelled change.
        assertTrue(world.level.getBlockState(POS).getValue(ChevronPanelBlock.RED_WHITE));
        world.useItemOn(InteractionHand.MAIN_HAND, POS, Direction.NORTH);
        press("gui.trafficengine.chevron.black_yellow");
        press("gui.trafficengine.chevron.right");
        press("gui.done");
        var state = world.level.getBlockState(POS);
        assertFalse(state.getValue(ChevronPanelBlock.RED_WHITE));
        assertTrue(state.getValue(ChevronPanelBlock.ARROW_RIGHT));
    }

    @Test
    void warningLightColoursLampsAndModeReachTheLight() {
        World world = wrenchOn(ModBlocks.WARNING_LIGHT.get());
        press(PaintColor.BLUE.getValueTranslation());
        // The second colour button shows only with two lamps.
        press("gui.trafficengine.warning.count.2");
        press("gui.trafficengine.warning.lamp.2");
        // A non-hex character is refused; six digits apply.
        fill(Component.literal("HEX"), "#00G");
        assertEquals("#00", ((EditBox) widget(Component.literal("HEX"), 0)).getValue());
        fill(Component.literal("HEX"), "#12ab34");
        press("gui.trafficengine.warning.redstone");
        press("gui.trafficengine.warning.horizontal");
        press("gui.done");
        WarningLightSettings settings = ((TrafficLightBlockEntity) world.level.getBlockEntity(POS)).getWarningSettings();
        // The chosen paint colour is stored with its alpha forced to opaque.
        assertEquals(0xFF000000 | PaintColor.BLUE.getTextureColor().getAsARGB(), settings.primary());
        // Six hex digits are stored with an opaque alpha added, so #12ab34 becomes 0xFF12AB34.
        assertEquals(0xFF12AB34, settings.secondary());
        assertTrue(settings.redstone());
        // Choosing two lamps changes the block's model as well as the settings.
        assertEquals(TrafficLightModel.TWO_LIGHTS, world.level.getBlockState(POS).getValue(TrafficLightBlock.MODEL));
        assertTrue(world.level.getBlockState(POS).getValue(WarningLightBlock.HORIZONTAL));
    }

    @Test
    void warningLightStepEditorAddsTogglesAndReturnsItsSteps() {
        World world = wrenchOn(ModBlocks.WARNING_LIGHT.get());
        String before = ((TrafficLightBlockEntity) world.level.getBlockEntity(POS)).getWarningSettings().sequence().steps();
        press("gui.trafficengine.warning.edit_steps");
        assertInstanceOf(WarningLightStepsScreen.class, screen());
        press("gui.trafficengine.warning.add_step");
        // The light has one lamp, so a step toggles between off and on.
        press(Component.translatable("gui.trafficengine.warning.step", before.length() + 1));
        press("gui.done");
        // The first Done returns to the warning screen and the second sends the settings.
        press("gui.done");
        assertEquals(before + "1",
                ((TrafficLightBlockEntity) world.level.getBlockEntity(POS)).getWarningSettings().sequence().steps());
    }

    @Test
    void roadInformationSignsSaveTheirRowsAndClampTheSpeed() {
        World world = wrenchOn(ModBlocks.HIGHWAY_SIGN.get());
        // Destination row label 1 is stored as destination(0).
        fill(Component.translatable("gui.trafficengine.road_sign.destination", 1), "Berlin");
        fill(Component.translatable("gui.trafficengine.road_sign.distance"), "12");
        press("gui.trafficengine.road_sign.save");
        RoadInformationSignBlockEntity sign = (RoadInformationSignBlockEntity) world.level.getBlockEntity(POS);
        assertEquals("Berlin", sign.destination(0));
        assertEquals("12", sign.distance(0));

        world = wrenchOn(ModBlocks.VARIABLE_SPEED_SIGN.get());
        fill(Component.translatable("gui.trafficengine.road_sign.speed"), "999");
        press("gui.trafficengine.road_sign.enabled");
        press("gui.trafficengine.road_sign.save");
        sign = (RoadInformationSignBlockEntity) world.level.getBlockEntity(POS);
        // 999 is stored as 200, the upper limit.
        assertEquals(200, sign.speed());
        // The enabled toggle starts on, so one press saves false.
        assertFalse(sign.enabled());
        // Discard closes without sending.
        world.useItemOn(InteractionHand.MAIN_HAND, POS, Direction.NORTH);
        fill(Component.translatable("gui.trafficengine.road_sign.speed"), "50");
        press("gui.trafficengine.road_sign.discard");
        // sign still refers to the same entity, and its speed is unchanged by the discarded 50.
        assertEquals(200, sign.speed());
    }

    @Test
    void writableSignsApplyNumbersAndTownSignVariants() {
        World world = place(ModBlocks.HOUSE_NUMBER_SIGN.get(), ItemStack.EMPTY);
        world.useItemOn(InteractionHand.MAIN_HAND, POS, Direction.NORTH);
        fill(Component.translatable("gui.trafficengine.writable_sign.number", 1), "12");
        // The + button raises the number by one, so 12 is applied as 13.
        press(Component.literal("+"));
        press("gui.trafficengine.writable_sign.apply");
        assertEquals("13", ((WritableTrafficSignBlockEntity) world.level.getBlockEntity(POS)).getText(0));

        world = place(ModBlocks.TOWN_SIGN.get(), ItemStack.EMPTY);
        world.useItemOn(InteractionHand.MAIN_HAND, POS, Direction.NORTH);
        assertInstanceOf(TownSignScreen.class, screen());
        fill(Component.translatable("gui.trafficengine.writable_sign.line", 1), "Springfield");
        // FRONT -> BACK -> BOTH
        press(Component.translatable("gui.trafficengine.writable_sign.visible_faces",
                Component.translatable("gui.trafficengine.writable_sign.front")));
        press(Component.translatable("gui.trafficengine.writable_sign.visible_faces",
                Component.translatable("gui.trafficengine.writable_sign.back")));
        press("gui.trafficengine.writable_sign.apply");
        TownSignBlockEntity town = (TownSignBlockEntity) world.level.getBlockEntity(POS);
        assertEquals("Springfield", town.getText(0));
        assertEquals(TownSignVariant.BOTH, world.level.getBlockState(POS).getValue(TownSignBlock.VARIANT));
    }

    /** Right-click in the air with a paint brush opens its screen. */
    static World brush() {
        World world = Host.newWorld();
        world.give(new ItemStack(ModItems.PAINT_BRUSH.get()));
        world.useItem(InteractionHand.MAIN_HAND);
        assertInstanceOf(PaintBrushScreen.class, screen());
        return world;
    }

    /**
     * The brush's settings live in the data of the stack in the main hand, which is only written
     * when its screens close.
     */
    static CompoundTag brushData(World world) {
        return ItemData.get(world.player().getMainHandItem());
    }

    @Test
    void brushOptionsReachTheBrushOnClose() {
        World world = brush();
        // The pattern stepper wraps below 0 to the last visible pattern.
        press(Component.literal("<"));
        press("gui.trafficengine.paint_brush.options");
        assertInstanceOf(PaintBrushOptionsScreen.class, screen());
        press("gui.trafficengine.paint_brush.mode.batch.short");
        press("gui.trafficengine.paint_brush.connection.on.short");
        press(Component.literal("3"));
        press("gui.trafficengine.paint_brush.center.yellow");
        press("gui.done");
        // The first Done leaves the options screen and the second closes the brush screen, which
        // writes the item data.
        press("gui.done");
        CompoundTag data = brushData(world);
        assertEquals(317, data.getInt("pattern"));
        assertTrue(data.getBoolean("road_batch"));
        assertEquals(3, data.getInt("road_line_style"));
        assertEquals(3, data.getInt("road_width"));
        assertTrue(data.getBoolean("yellow_center"));
    }

    @Test
    void brushAreaOptionsSwitchToAreaPainting() {
        World world = brush();
        press("gui.trafficengine.paint_brush.area.title");
        assertInstanceOf(PaintBrushAreaScreen.class, screen());
        press("gui.trafficengine.paint_brush.area.shape.2");
        press("gui.trafficengine.paint_brush.area.style.3");
        press("gui.done");
        press("gui.done");
        CompoundTag data = brushData(world);
        assertEquals(2, data.getInt("road_area_shape"));
        assertEquals(3, data.getInt("road_area_style"));
    }

    @Test
    void brushStencilIsDrawnAndEnabledOrDroppedWhenCleared() {
        World world = brush();
        press("gui.trafficengine.stencil.title");
        PixelPatternScreen stencil = assertInstanceOf(PixelPatternScreen.class, screen());
        // Same grid layout as the signal stencil: the click lands at (214, 131), inside cell (8,
        // 8).
        int cell = 6, left = stencil.width / 2 - 8 * cell, top = (stencil.height - (16 * cell + 132)) / 2 + 76;
        click(left + 8 * cell + 1, top + 8 * cell + 1);
        press("gui.done");
        press("gui.done");
        CompoundTag data = brushData(world);
        assertTrue(data.getBoolean("custom_road_enabled"));
        // The pattern is stored as a long array and rebuilt with PixelPattern.of.
        assertTrue(PixelPattern.of(data.getLongArray("custom_road_pattern")).pixel(8, 8));

        world.useItem(InteractionHand.MAIN_HAND);
        press("gui.trafficengine.stencil.title");
        press("gui.trafficengine.stencil.clear");
        press("gui.done");
        press("gui.done");
        data = brushData(world);
        assertFalse(data.getBoolean("custom_road_enabled"));
        // Clearing the stencil turns custom painting off and removes the stored pattern key
        // altogether.
        assertFalse(data.contains("custom_road_pattern"));
    }

    @Test
    void blueprintScreenSendsItsSettingsOnEveryClose() {
        World world = Host.newWorld();
        world.level.setBlockAndUpdate(POS, ModBlocks.ASPHALT.get().defaultBlockState());
        world.level.setBlockAndUpdate(POS.east(), ModBlocks.ASPHALT.get().defaultBlockState());
        world.give(new ItemStack(ModItems.BLUEPRINT_TOOL.get()));
        // Two corner clicks capture the plan; a use in the air opens the screen.
        world.useItemOn(InteractionHand.MAIN_HAND, POS, Direction.UP);
        world.useItemOn(InteractionHand.MAIN_HAND, POS.east(), Direction.UP);
        world.useItem(InteractionHand.MAIN_HAND);
        assertInstanceOf(BlueprintScreen.class, screen());
        // Both buttons are found by their current value, 0, and one press moves each to 1, which
        // is what the data holds afterwards.
        press(Component.translatable("gui.trafficengine.blueprint.rotation", 0));
        press(Component.translatable("gui.trafficengine.blueprint.mode.0"));
        // The plan preview fills the thumbnail texture registered under
        // trafficengine:blueprint_thumbnail, which must then have pixels.
        press("gui.trafficengine.blueprint.plan_preview");
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("trafficengine", "blueprint_thumbnail");
        DynamicTexture thumbnail = (DynamicTexture) Minecraft.getInstance().getTextureManager().getTexture(id);
        assertNotNull(thumbnail.getPixels());
        // Escape closes the screen without Done, yet the settings are still written to the tool.
        key(GLFW.GLFW_KEY_ESCAPE);
        assertNull(screen());
        CompoundTag data = ItemData.get(world.player().getMainHandItem());
        assertEquals(1, data.getInt("Rotation"));
        assertEquals(1, data.getInt("PlacementMode"));
    }
}

/*
 * Plays the paint brush on an asphalt field through the host. Each test gives a brush with an
 * amount of paint, a colour and a settings tag, then clicks cells. It checks the resulting block,
 * its paint block entity, the paint left on the brush and the last message key. road builds the
 * field, and settings starts the tag with the line style, where -1 paints without a connected
 * line. Further keys select patterns, batch lines, curves, areas or custom drawings. Multi-click
 * modes keep their progress in the brush between clicks and report each step by message, and
 * client-side state is checked only after a tick.
 */
package com.brarofen.trafficengine;

import com.brarofen.trafficengine.block.AsphaltSlope;
import com.brarofen.trafficengine.block.ConnectedRoadBlock;
import com.brarofen.trafficengine.block.ConnectedRoadSlopeBlock;
import com.brarofen.trafficengine.block.PaintedAsphaltSlope;
import com.brarofen.trafficengine.block.data.ConnectedLineStyle;
import com.brarofen.trafficengine.block.data.RoadBlock;
import com.brarofen.trafficengine.block.entity.ColoredBlockEntity;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.data.PixelPattern;
import com.brarofen.trafficengine.item.BrushItem;
import com.brarofen.trafficengine.registry.ModBlocks;

import host.World;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.Test;

import static com.brarofen.trafficengine.RoadBlocksTest.brush;
import static com.brarofen.trafficengine.RoadBlocksTest.lastMessage;
import static org.junit.jupiter.api.Assertions.*;

/** The paint brush on roads (J38-J43), played through the host. */
class BrushTest {
    /** An asphalt field 17 x 17 around the spawn column, one below the player's feet. */
    static World road() {
        World world = host.Host.newWorld();
        // Asphalt from -8 to 8 on both axes at y 63 gives 17 x 17 = 289 cells.
        for (int x = -8; x <= 8; x++)
            for (int z = -8; z <= 8; z++)
                world.level.setBlockAndUpdate(new BlockPos(x, 63, z), ModBlocks.ASPHALT.get().defaultBlockState());
        return world;
    }

    static void click(World world, BlockPos pos) {
        world.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.UP);
    }

    static String id(World world, BlockPos pos) {
        // Registry path without the namespace, so a painted variant reads as asphalt_pattern_7.
        return BuiltInRegistries.BLOCK.getKey(world.level.getBlockState(pos).getBlock()).getPath();
    }

    static ColoredBlockEntity paint(World world, BlockPos pos) {
        // Painted cells hold a ColoredBlockEntity; for a cell without a block entity the result is
        // null.
        return (ColoredBlockEntity) world.level.getBlockEntity(pos);
    }

    static CompoundTag settings(int style) {
        // Only the line style is set. -1 means no connected line; in the tests below 0 gives a
        // thin line and 2 a double line.
        CompoundTag tag = new CompoundTag();
        tag.putInt("road_line_style", style);
        return tag;
    }

    @Test
    void paintsOneCellWithAPatternOrAConnectedLine() {
        World world = road();
        BlockPos pattern = new BlockPos(2, 63, 2), line = new BlockPos(-2, 63, 2);
        CompoundTag tag = settings(-1);
        // Pattern 7 with no line style paints asphalt_pattern_7 in one click.
        tag.putInt("pattern", 7);
        world.give(brush(10, PaintColor.WHITE, tag));
        click(world, pattern);
        assertEquals("asphalt_pattern_7", id(world, pattern));
        // The pattern is turned to face the way the player looks.
        assertEquals(world.player().getDirection(), world.level.getBlockState(pattern).getValue(RoadBlock.FACING));
        assertEquals(PaintColor.WHITE, paint(world, pattern).getMarkingColor());
        // One cell costs one unit of paint: 10 - 1 = 9.
        assertEquals(9, BrushItem.getPaint(world.player().getMainHandItem()));

        // A new brush with style 2 draws a double connected line instead of a pattern.
        world.give(brush(10, PaintColor.YELLOW, settings(2)));
        click(world, line);
        BlockState state = world.level.getBlockState(line);
        assertInstanceOf(ConnectedRoadBlock.class, state.getBlock());
        assertEquals(ConnectedLineStyle.DOUBLE, state.getValue(ConnectedRoadBlock.STYLE));
        assertTrue(state.getValue(ConnectedRoadBlock.STROKE));
        // This lone line cell sits at automatic line position 0.
        assertEquals(0, paint(world, line).getAutomaticLinePosition());
        // The client sees the same paint once the server has sent its changes.
        world.tick();
        // Read from world.client, the client's copy of the block entity.
        assertEquals(PaintColor.YELLOW, ((ColoredBlockEntity) world.client.getBlockEntity(line)).getMarkingColor());
    }

    @Test
    void paintsAStraightDashedLineInTwoClicks() {
        World world = road();
        CompoundTag tag = settings(1);
        // Batch mode turns two clicks into a straight run, here with width 1.
        tag.putBoolean("road_batch", true);
        tag.putInt("road_width", 1);
        world.give(brush(20, PaintColor.WHITE, tag));
        click(world, new BlockPos(-6, 63, 0));
        // The first click only records the start.
        assertEquals("item.trafficengine.paint_brush.start_selected", lastMessage(world.player()));
        click(world, new BlockPos(5, 63, 0));
        // The run from x -6 to 5 covers 12 cells, each turned into a connected road facing east.
        for (int x = -6; x <= 5; x++) {
            BlockState state = world.level.getBlockState(new BlockPos(x, 63, 0));
            assertInstanceOf(ConnectedRoadBlock.class, state.getBlock(), "x=" + x);
            assertEquals(Direction.EAST, state.getValue(RoadBlock.FACING));
            // Neighbouring connected roads are joined on both sides.
            assertEquals(x > -6, state.getValue(BlockStateProperties.WEST));
            // Ends stay open: the first cell has no west join and the last no east join.
            assertEquals(x < 5, state.getValue(BlockStateProperties.EAST));
        }
        // Dashes of 2 with gaps of 2: only cells under a dash hold a stroke and cost paint.
        int stroked = 0;
        // Counts the cells whose paint holds stroke vertices, that is, cells under a dash.
        for (int x = -6; x <= 5; x++) if (paint(world, new BlockPos(x, 63, 0)).getStrokeVertices().length > 0) stroked++;
        // Style 1 is dashed, so some but not all of the 12 cells carry a stroke.
        assertTrue(stroked > 0 && stroked < 12);
        // Paint drops only by the stroked cells, so gap cells cost nothing.
        assertEquals(20 - stroked, BrushItem.getPaint(world.player().getMainHandItem()));
        assertEquals("item.trafficengine.paint_brush.painted", lastMessage(world.player()));
    }

    @Test
    void paintsACurveThroughThreePoints() {
        World world = road();
        // Style 3 with batch and path shape 1 paints a curve from a start, middle and end click.
        CompoundTag tag = settings(3);
        tag.putBoolean("road_batch", true);
        tag.putInt("road_path_shape", 1);
        world.give(brush(100, PaintColor.WHITE, tag));
        click(world, new BlockPos(-6, 63, 4));
        assertEquals("item.trafficengine.paint_brush.curve_next_middle", lastMessage(world.player()));
        // The middle point lies north of the line between the ends, which bends the curve.
        click(world, new BlockPos(0, 63, -2));
        click(world, new BlockPos(6, 63, 4));
        assertEquals("item.trafficengine.paint_brush.curve_painted", lastMessage(world.player()));
        // The curve passes through its middle point, which becomes a connected road with a stroke.
        assertInstanceOf(ConnectedRoadBlock.class, world.level.getBlockState(new BlockPos(0, 63, -2)).getBlock());
        assertTrue(paint(world, new BlockPos(0, 63, -2)).getStrokeVertices().length > 0);
        assertTrue(BrushItem.getPaint(world.player().getMainHandItem()) < 100);
    }

    @Test
    void paintsAFullAreaAndAHatchedTriangle() {
        World world = road();
        CompoundTag tag = settings(-1);
        // Area style 3 without a line fills every cell between two corners.
        tag.putInt("road_area_style", 3);
        world.give(brush(100, PaintColor.RED, tag));
        click(world, new BlockPos(-6, 63, -6));
        assertEquals("item.trafficengine.paint_brush.corner_selected", lastMessage(world.player()));
        click(world, new BlockPos(-4, 63, -5));
        // Corners (-6, -6) and (-4, -5) span 3 x 2 = 6 cells.
        for (int x = -6; x <= -4; x++)
            for (int z = -6; z <= -5; z++) {
                BlockPos pos = new BlockPos(x, 63, z);
                assertEquals("asphalt_pattern_0", id(world, pos));
                assertEquals(PaintColor.RED, paint(world, pos).getColor());
            }
        // 100 - 6 = 94: one unit per filled cell.
        assertEquals(94, BrushItem.getPaint(world.player().getMainHandItem()));

        tag = settings(-1);
        tag.putInt("road_area_style", 2);
        // Area style 2 with shape 1 hatches a triangle given by three corner clicks.
        tag.putInt("road_area_shape", 1);
        world.give(brush(100, PaintColor.WHITE, tag));
        click(world, new BlockPos(0, 63, 0));
        click(world, new BlockPos(6, 63, 0));
        click(world, new BlockPos(0, 63, 6));
        assertEquals("item.trafficengine.paint_brush.painted", lastMessage(world.player()));
        // (1, 1) lies inside the triangle x + z <= 6 and is hatched. (5, 5) has x + z = 10,
        // outside it, so it stays plain asphalt.
        assertInstanceOf(ConnectedRoadBlock.class, world.level.getBlockState(new BlockPos(1, 63, 1)).getBlock());
        assertSame(ModBlocks.ASPHALT.get(), world.level.getBlockState(new BlockPos(5, 63, 5)).getBlock());
    }

    @Test
    void paintsACustomPatternAndCopiesItBack() {
        World world = road();
        // Four longs, 4 x 64 = 256 bits of drawing, stored under custom_road_pattern.
        long[] bits = {0xFFL, 0, 0, 0x1L << 63};
        CompoundTag tag = settings(-1);
        tag.putBoolean("custom_road_enabled", true);
        tag.putLongArray("custom_road_pattern", bits);
        world.give(brush(5, PaintColor.BLUE, tag));
        BlockPos pos = new BlockPos(3, 63, -3);
        click(world, pos);
        assertInstanceOf(ConnectedRoadBlock.class, world.level.getBlockState(pos).getBlock());
        assertEquals(PixelPattern.of(bits), paint(world, pos).getCustomRoadPattern());
        assertEquals(PaintColor.BLUE, paint(world, pos).getMarkingColor());
        // A custom drawing on one cell costs one unit: 5 - 1 = 4.
        assertEquals(4, BrushItem.getPaint(world.player().getMainHandItem()));

        // Sneak-use with custom painting on copies the drawing and its colour into the brush.
        tag = new CompoundTag();
        // This brush carries no drawing of its own, only the custom flag.
        tag.putBoolean("custom_road_enabled", true);
        world.give(brush(5, PaintColor.WHITE, tag));
        world.player().setShiftKeyDown(true);
        click(world, pos);
        assertEquals("item.trafficengine.paint_brush.copied", lastMessage(world.player()));
        ItemStack copied = world.player().getMainHandItem();
        // The brush takes the cell's blue in place of its own white.
        assertEquals(PaintColor.BLUE, BrushItem.getColor(copied));
        assertEquals(PixelPattern.of(bits), PixelPattern.of(com.brarofen.trafficengine.util.ItemData.get(copied).getLongArray("custom_road_pattern")));
    }

    @Test
    void undoRestoresTheRoadAndRefundsThePaint() {
        World world = road();
        BlockPos pos = new BlockPos(1, 63, 1);
        // Style 3 on a single click paints one connected cell.
        world.give(brush(10, PaintColor.WHITE, settings(3)));
        click(world, pos);
        assertInstanceOf(ConnectedRoadBlock.class, world.level.getBlockState(pos).getBlock());
        world.player().setShiftKeyDown(true);
        // A sneaking use in the air undoes the last stroke.
        world.useItem(InteractionHand.MAIN_HAND);
        assertSame(ModBlocks.ASPHALT.get(), world.level.getBlockState(pos).getBlock());
        // The spent unit is returned, back to 10.
        assertEquals(10, BrushItem.getPaint(world.player().getMainHandItem()));
        assertEquals("item.trafficengine.paint_brush.undo_done", lastMessage(world.player()));
        // The history held only that one step, so a second undo finds nothing.
        world.useItem(InteractionHand.MAIN_HAND);
        assertEquals("item.trafficengine.paint_brush.undo_empty", lastMessage(world.player()));
    }

    @Test
    void paintingASlopeKeepsItsLayersAndWater() {
        World world = road();
        BlockPos slope = new BlockPos(-3, 63, -3), connected = new BlockPos(3, 63, -3);
        // Three layers and water, both of which painting must carry over to the painted slope
        // block.
        BlockState layered = ModBlocks.ASPHALT_SLOPE.get().defaultBlockState().setValue(AsphaltSlope.LAYERS, 3).setValue(AsphaltSlope.WATERLOGGED, true);
        world.level.setBlockAndUpdate(slope, layered);
        world.level.setBlockAndUpdate(connected, layered);
        CompoundTag tag = settings(-1);
        tag.putInt("pattern", 4);
        world.give(brush(10, PaintColor.WHITE, tag));
        click(world, slope);
        // A slope becomes the slope version of the pattern, not the flat one.
        assertEquals("asphalt_slope_pattern_4", id(world, slope));
        world.give(brush(10, PaintColor.WHITE, settings(0)));
        click(world, connected);
        // Both painting paths, pattern and connected line, keep LAYERS and WATERLOGGED.
        for (BlockPos pos : new BlockPos[]{slope, connected}) {
            BlockState state = world.level.getBlockState(pos);
            assertEquals(3, state.getValue(PaintedAsphaltSlope.LAYERS));
            assertTrue(state.getValue(PaintedAsphaltSlope.WATERLOGGED));
        }
        assertEquals(ConnectedLineStyle.THIN, world.level.getBlockState(connected).getValue(ConnectedRoadBlock.STYLE));
        assertInstanceOf(ConnectedRoadSlopeBlock.class, world.level.getBlockState(connected).getBlock());
    }

    @Test
    void anEmptyBrushIsRefused() {
        World world = road();
        BlockPos pos = new BlockPos(0, 63, 3);
        // A brush with zero paint.
        world.give(brush(0, PaintColor.WHITE, settings(-1)));
        click(world, pos);
        // Refused before any change: the cell stays plain asphalt.
        assertSame(ModBlocks.ASPHALT.get(), world.level.getBlockState(pos).getBlock());
        assertEquals("item.trafficengine.paint_brush.needs_paint", lastMessage(world.player()));
    }

    @Test
    void areaCornersOnDifferentLevelsAreRefused() {
        World world = road();
        // Raised asphalt, so the second corner is a road cell one level up.
        world.level.setBlockAndUpdate(new BlockPos(4, 64, 4), ModBlocks.ASPHALT.get().defaultBlockState());
        CompoundTag tag = settings(-1);
        tag.putInt("road_area_style", 1);
        world.give(brush(10, PaintColor.WHITE, tag));
        click(world, new BlockPos(0, 63, 0));
        click(world, new BlockPos(4, 64, 4));
        // Corners at y 63 and y 64 do not share a level, so the brush answers area_invalid.
        assertEquals("item.trafficengine.paint_brush.area_invalid", lastMessage(world.player()));
    }
}

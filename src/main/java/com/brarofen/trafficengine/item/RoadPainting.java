/*
 * Handles a paint brush click on road blocks. On the server, each click either adds to a selection
 * kept in the brush's item data (area corners, path points or a batch start, tied to a dimension)
 * or, once the selection is complete, turns it into per-cell geometry through RoadPaintPlan,
 * RoadAreaGeometry, RoadCurveGeometry and RoadStrokeGeometry. Every cell is resolved to a world
 * block, checked and prepared as a Change before anything is written. The changes are then
 * applied, reconnected and charged against the brush's paint. On the client only plain
 * single-block painting is predicted. The brush tag is the shared state between clicks, and it is
 * cleared after each finished batch or area paint.
 */
package com.brarofen.trafficengine.item;

import com.brarofen.trafficengine.block.AsphaltBlock;
import com.brarofen.trafficengine.block.AsphaltSlope;
import com.brarofen.trafficengine.block.ConnectedRoadBlock;
import com.brarofen.trafficengine.block.PaintedAsphaltSlope;
import com.brarofen.trafficengine.block.data.ConnectedLineStyle;
import com.brarofen.trafficengine.block.data.RoadBlock;
import com.brarofen.trafficengine.block.data.RoadType;
import com.brarofen.trafficengine.block.entity.ColoredBlockEntity;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.registry.ModBlocks;
import com.brarofen.trafficengine.util.ItemData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Paint brush logic for roads.
 *
 * <p>Right-click paints a single block, or selects area corners, path points or the batch start
 * before painting the whole selection. Painted changes are recorded for undo.</p>
 */
public final class RoadPainting {
    /**
     * Keys in the brush's item data tag. The public keys hold brush settings. The private keys
     * hold selection progress between clicks, and clearSelection removes every one of them.
     */
    public static final String BATCH = "road_batch";
    public static final String WIDTH = "road_width";
    public static final String STYLE = "road_line_style";
    public static final String DASH_GAP = "road_dash_gap";
    public static final String POSITION = "road_line_position";
    public static final String AREA_STYLE = "road_area_style";
    public static final String AREA_SHAPE = "road_area_shape";
    /**
     * Packed BlockPos long of the batch line's first click.
     */
    private static final String START = "road_paint_start";
    /**
     * Dimension id string saved with any selection; a selection from another dimension is ignored
     * and restarted.
     */
    private static final String DIMENSION = "road_paint_dimension";
    // Path shape used in batch mode; 0 paints a plain line between start and end.
    public static final String PATH = "road_path_shape";
    public static final String CURVE_SPACING = "curve_spacing";
    public static final String YELLOW_CENTER = "yellow_center";
    private static final String PATH_POINTS = "road_path_points";
    /**
     * Stored path points are only read when this key equals 2, and it is written as 2 together
     * with them.
     */
    private static final String PATH_VERSION = "road_path_selection_version";
    private static final String CORNERS = "road_area_corners";

    private RoadPainting() {}

    public static boolean isRoad(BlockState state) {
        return state.getBlock() instanceof AsphaltBlock || state.getBlock() instanceof RoadBlock;
    }

    /**
     * Returns -1 when there is no tag or no stored key, and otherwise clamps the value to -1..3,
     * so a stored 7 reads as 3. A result of -1 makes prepare pick pattern blocks instead of
     * connected road blocks.
     */
    public static int style(ItemStack stack) {
        CompoundTag tag = ItemData.get(stack);
        return tag != null && tag.contains(STYLE) ? Math.max(-1, Math.min(3, tag.getInt(STYLE))) : -1;
    }

    /**
     * Only selection progress is removed, so width, style and the other settings survive a
     * finished paint.
     */
    public static void clearSelection(CompoundTag tag) {
        tag.remove(START); tag.remove(DIMENSION); tag.remove(CORNERS); tag.remove(PATH_POINTS); tag.remove(PATH_VERSION);
    }
    /**
     * True only when the points are version 2, were picked in the current dimension and at least
     * one exists.
     */
    static boolean hasPathSelection(CompoundTag tag, Level level) {
        return tag.getInt(PATH_VERSION) == 2
            && level.dimension().location().toString().equals(tag.getString(DIMENSION))
            && tag.getLongArray(PATH_POINTS).length > 0;
    }

    /**
     * Clamped to 0..3. Zero means single or batch painting, 3 fills the area with the plain
     * pattern and no stroke, and 1 and 2 paint stroked areas.
     */
    public static int areaStyle(ItemStack brush) {
        return ItemData.get(brush) == null ? 0 : Math.max(0, Math.min(3, ItemData.get(brush).getInt(AREA_STYLE)));
    }

    /**
     * Clamped to 0..2 and passed to RoadAreaGeometry to get how many corner clicks a shape needs.
     */
    public static int areaShape(ItemStack brush) {
        return ItemData.get(brush) == null ? 0 : Math.max(0, Math.min(2, ItemData.get(brush).getInt(AREA_SHAPE)));
    }

    /**
     * Only a stored 4 gives 4; every other value, including a missing tag, gives 2.
     */
    public static int dashGap(ItemStack brush) {
        return ItemData.get(brush) != null && ItemData.get(brush).getInt(DASH_GAP) == 4 ? 4 : 2;
    }

    /**
     * The allowed positions depend on batch mode, width and path shape, so all three go to
     * RoadPaintPlan for normalizing.
     */
    public static int position(ItemStack brush) {
        CompoundTag tag = ItemData.get(brush);
        return tag == null ? 0 : RoadPaintPlan.normalizePosition(
            tag.getBoolean(BATCH), tag.getInt(WIDTH), pathShape(brush), tag.getInt(POSITION));
    }

    public static int pathShape(ItemStack brush) {
        CompoundTag tag = ItemData.get(brush);
        return tag == null ? 0 : RoadCurveGeometry.normalize(tag.getInt(PATH));
    }

    /**
     * One prepared block edit. An empty stroke array means no vertex geometry. automaticPosition
     * is -1 unless an automatic style paints without explicit stroke vertices.
     */
    private record Change(
        BlockPos pos, BlockState state, PaintColor base, PaintColor marking, float[] stroke, int dashGap,
        int automaticPosition
    ) {}

    public static InteractionResult use(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        ItemStack brush = context.getItemInHand();
        CompoundTag tag = ItemData.getOrCreate(brush);
        // The tag is already created on the brush before this check, so even a player-less call
        // leaves the brush with item data.
        if (player == null) return InteractionResult.FAIL;
        // The client only predicts the simple case: no area, no batch, an automatic style and
        // enough paint. It applies with invisible updates and always reports success, leaving the
        // real decision to the server.
        if (level.isClientSide) {
            BlockPos pos = context.getClickedPos();
            // Predict simple single-block painting on the client.
            if (areaStyle(brush) == 0 && !tag.getBoolean(BATCH) && style(brush) >= 0
                && (player.isCreative() || BrushItem.getPaint(brush) > 0)
                && level.isLoaded(pos) && level.mayInteract(player, pos)
                && player.mayUseItemAt(pos, Direction.UP, brush)) {
                // A null stroke lets prepare fill in the automatic line position, and the player's
                // facing becomes the block orientation.
                Change change = prepare(level, pos, brush, player.getDirection(), null, BrushItem.getColor(brush));
                if (change != null) apply(level, change);
            }
            return InteractionResult.SUCCESS;
        }

        BlockPos clicked = context.getClickedPos();
        boolean area = areaStyle(brush) > 0;
        List<RoadPaintPlan.Cell> corners = new ArrayList<>();
        // Area mode collects one corner per click until the shape's corner count is reached, and
        // only then paints.
        if (area) {
            if (!isRoad(level.getBlockState(clicked))) return fail(player, "needs_road");
            String dimension = level.dimension().location().toString();
            long[] selected = dimension.equals(tag.getString(DIMENSION)) ? tag.getLongArray(CORNERS) : new long[0];
            int needed = RoadAreaGeometry.cornerCount(areaShape(brush));
            // A stored selection that is already full restarts from this click instead of growing
            // past the needed count.
            if (selected.length >= needed) selected = new long[0];
            for (long packed : selected) {
                BlockPos pos = BlockPos.of(packed);
                // Every earlier corner must lie on the clicked block's Y level and differ from it.
                // The long casts keep the subtraction from overflowing before the Chebyshev
                // distance is compared with MAX_DISTANCE.
                if (pos.equals(clicked) || pos.getY() != clicked.getY()) return fail(player, "area_invalid");
                if (Math.max(Math.abs((long) pos.getX() - clicked.getX()), Math.abs((long) pos.getZ() - clicked.getZ())) > RoadPaintPlan.MAX_DISTANCE) {
                    return fail(player, "too_long");
                }
                corners.add(new RoadPaintPlan.Cell(pos.getX(), pos.getY(), pos.getZ()));
            }
            if (!level.mayInteract(player, clicked) || !player.mayUseItemAt(clicked, Direction.UP, brush)) return fail(player, "blocked");
            // Slopes pass isRoad but are refused as area corners.
            if (level.getBlockState(clicked).getBlock() instanceof AsphaltSlope
                || level.getBlockState(clicked).getBlock() instanceof PaintedAsphaltSlope) return fail(player, "needs_road");
            corners.add(new RoadPaintPlan.Cell(clicked.getX(), clicked.getY(), clicked.getZ()));
            if (corners.size() < needed) {
                // corners.size() is one more than selected.length here, so the copy grows by one
                // slot for the click. For example, one stored corner becomes an array of length 2
                // with packed[1] set to the clicked position.
                long[] packed = Arrays.copyOf(selected, corners.size());
                packed[selected.length] = clicked.asLong();
                tag.putLongArray(CORNERS, packed);
                tag.putString(DIMENSION, dimension);
                ItemData.set(brush, tag);
                player.getInventory().setChanged();
                player.displayClientMessage(Component.translatable("item.trafficengine.paint_brush.corner_selected",
                    corners.size(), needed), true);
                return InteractionResult.SUCCESS;
            }
        }
        // Batch mode is ignored while area mode is on, and path shapes only apply in batch mode.
        boolean batch = !area && tag.getBoolean(BATCH);
        BlockPos start = clicked;
        int path = batch ? pathShape(brush) : 0;
        List<RoadPaintPlan.Cell> pathPoints = new ArrayList<>();
        if (path > 0) {
            if (style(brush) < 0) return fail(player, "path_requires_auto");
            String dimension = level.dimension().location().toString();
            // Points saved without version 2 or in another dimension are dropped, so the path
            // starts over from this click.
            long[] selected = dimension.equals(tag.getString(DIMENSION)) && tag.getInt(PATH_VERSION) == 2
                ? tag.getLongArray(PATH_POINTS) : new long[0];
            int needed = RoadCurveGeometry.pointCount(path);
            if (selected.length >= needed) selected = new long[0];
            // Unlike the area branch, the road and permission checks run before the earlier points
            // are validated.
            if (!isRoad(level.getBlockState(clicked))) return fail(player, "needs_road");
            if (!level.mayInteract(player, clicked) || !player.mayUseItemAt(clicked, Direction.UP, brush)) return fail(player, "blocked");
            for (long packed : selected) {
                BlockPos point = BlockPos.of(packed);
                if (point.equals(clicked) || point.getY() != clicked.getY()) return fail(player, "path_invalid");
                if (Math.max(Math.abs((long) point.getX() - clicked.getX()), Math.abs((long) point.getZ() - clicked.getZ())) > RoadPaintPlan.MAX_DISTANCE) return fail(player, "too_long");
                pathPoints.add(new RoadPaintPlan.Cell(point.getX(), point.getY(), point.getZ()));
            }
            pathPoints.add(new RoadPaintPlan.Cell(clicked.getX(), clicked.getY(), clicked.getZ()));
            if (pathPoints.size() < needed) {
                long[] packed = Arrays.copyOf(selected, pathPoints.size());
                packed[selected.length] = clicked.asLong();
                tag.putLongArray(PATH_POINTS, packed);
                tag.putString(DIMENSION, dimension);
                tag.putInt(PATH_VERSION, 2);
                ItemData.set(brush, tag);
                player.getInventory().setChanged();
                String prompt = "item.trafficengine.paint_brush.";
                // For a curve (path 1), the first click asks for the middle point and the second
                // for the end. Other shapes show a counted prompt.
                player.displayClientMessage(path == 1
                    ? Component.translatable(prompt + (pathPoints.size() == 1 ? "curve_next_middle" : "curve_next_end"))
                    : Component.translatable(prompt + "path_point", pathPoints.size(), needed), true);
                return InteractionResult.SUCCESS;
            }
            RoadPaintPlan.Cell firstPoint = pathPoints.get(0);
            // A finished path starts at its first point, so orientation, height lookup and stroke
            // geometry treat it as the route's start.
            start = new BlockPos(firstPoint.x(), firstPoint.y(), firstPoint.z());
        } else if (batch) {
            String dimension = level.dimension().location().toString();
            // The first batch click, or any click after switching dimension, only stores the
            // start. The next click paints from it.
            if (!tag.contains(START) || !dimension.equals(tag.getString(DIMENSION))) {
                tag.putLong(START, clicked.asLong());
                tag.putString(DIMENSION, dimension);
                ItemData.set(brush, tag);
                player.getInventory().setChanged();
                player.displayClientMessage(
                    Component.translatable("item.trafficengine.paint_brush.start_selected"), true);
                return InteractionResult.SUCCESS;
            }
            start = BlockPos.of(tag.getLong(START));
        }

        int width = RoadPaintPlan.normalizeWidth(tag.getInt(WIDTH));
        int spacing = RoadPaintPlan.normalizeCurveSpacing(tag.getInt(CURVE_SPACING));
        RoadPaintPlan.Cell first = new RoadPaintPlan.Cell(start.getX(), start.getY(), start.getZ());
        RoadPaintPlan.Cell last = new RoadPaintPlan.Cell(clicked.getX(), clicked.getY(), clicked.getZ());
        // Only a straight batch line spans several cells; every other mode starts from the clicked
        // cell alone. An empty line is reported as too long.
        List<RoadPaintPlan.Cell> route = batch && path == 0
            ? RoadPaintPlan.between(first, last, width) : List.of(last);
        if (!area && path == 0 && route.isEmpty()) return fail(player, "too_long");

        // Stroke vertex geometry is used for stroked area styles, and for batch painting with an
        // automatic style when it is a path or the start and end differ. Single-block clicks never
        // use it.
        boolean stroke = area ? areaStyle(brush) != 3 : batch && style(brush) >= 0 && (path > 0 || !start.equals(clicked));
        // The end is lowered or raised to the start's height so the stroke is laid out on one
        // plane. Real block heights are found later per cell by surface.
        RoadPaintPlan.Cell flatEnd = new RoadPaintPlan.Cell(clicked.getX(), start.getY(), clicked.getZ());
        RoadAreaGeometry.Result areaPlan = area ? RoadAreaGeometry.between(corners, areaShape(brush), areaStyle(brush)) : null;
        if (area && areaPlan.isEmpty()) return fail(player, "area_invalid");
        // The edge surface is built only for paths and is centred on the height of the path's
        // first point.
        RoadEdgeAlignment.Surface roadEdges = path > 0 ? edgeSurface(level, start) : null;
        int style = style(brush), dashGap = dashGap(brush), position = position(brush);
        boolean yellowCenter = !area && stroke && tag.getBoolean(YELLOW_CENTER) && RoadPaintPlan.hasCenterRow(width);
        RoadCurveGeometry.End startJoin = null, endJoin = null;
        // For a curve, each end is joined against the middle point. A null join means nothing was
        // joined there, and the finish message reports the count of non-null joins.
        if (path == 1) {
            RoadPaintPlan.Cell middle = pathPoints.get(1);
            startJoin = RoadMarkingMesh.curveEnd(level, first, middle, width, spacing, style);
            endJoin = RoadMarkingMesh.curveEnd(level, last, middle, width, spacing, style);
        }
        RoadCurveGeometry.Prepared alignedPath = path > 0
            ? RoadCurveGeometry.prepare(pathPoints, path, roadEdges, startJoin, endJoin) : null;
        RoadPaintPlan.Markings markings = !area && stroke
            ? (path > 0
                ? RoadCurveGeometry.markings(alignedPath, width, style, dashGap, spacing, yellowCenter)
                : RoadStrokeGeometry.markings(first, flatEnd, width, style, dashGap, position, spacing, yellowCenter))
            : RoadPaintPlan.Markings.EMPTY;
        // Maps each cell to the vertex array it will carry. Area paint uses the area plan, and
        // everything else uses the world geometry of the markings.
        Map<RoadPaintPlan.Cell, float[]> geometry = area ? areaPlan.geometry() : markings.worldGeometry();
        if ((path > 0 || yellowCenter) && geometry.isEmpty()) return fail(player, "path_invalid");
        // For style 1, the set of cells to paint comes from style 3 side geometry, while the
        // vertices still come from style 1. Cells in that set with no style 1 vertices get an
        // empty stroke through getOrDefault below.
        Map<RoadPaintPlan.Cell, float[]> coverage = !area && stroke && style == 1
            ? (path > 0
                ? RoadCurveGeometry.between(alignedPath, width, 3, dashGap, spacing)
                : RoadStrokeGeometry.markings(first, flatEnd, width, 3, dashGap, position, spacing, false).sides())
            : geometry;
        PaintColor brushColor = BrushItem.getColor(brush);
        List<RoadPaintPlan.Cell> cells = area ? areaPlan.coverage() : stroke ? List.copyOf(coverage.keySet()) : route;
        if (cells.isEmpty()) return fail(player, "too_long");
        // Areas always face north, and single clicks use the player's facing. Otherwise the larger
        // axis of travel wins. For example, from (0,64,0) to (5,64,-2), |dx| 5 beats |dz| 2, so
        // the result is EAST. Ties go to the Z axis.
        Direction orientation = area ? Direction.NORTH : start.equals(clicked)
            ? player.getDirection()
            : Math.abs(clicked.getX() - start.getX()) > Math.abs(clicked.getZ() - start.getZ())
                ? (clicked.getX() > start.getX() ? Direction.EAST : Direction.WEST)
                : (clicked.getZ() > start.getZ() ? Direction.SOUTH : Direction.NORTH);
        List<Change> changes = new ArrayList<>();
        // Every cell is checked before anything is written, so any failure leaves the world
        // untouched.
        for (RoadPaintPlan.Cell cell : cells) {
            // Path cells must read exactly 1 from the edge surface. A 0 (no matching road) or -1
            // (unloaded column) aborts the whole paint.
            if (roadEdges != null && roadEdges.at(cell.x(), cell.z()) != 1) return fail(player, "needs_road");
            // Batch cells get their height from surface. Area cells keep the Y of their corners.
            BlockPos pos = batch ? surface(level, cell, first, last) : new BlockPos(cell.x(), cell.y(), cell.z());
            if (pos == null) return fail(player, "needs_road");
            if (!level.isLoaded(pos) || !level.mayInteract(player, pos) || !player.mayUseItemAt(pos, Direction.UP, brush)) {
                return fail(player, "blocked");
            }
            // The markings are EMPTY outside stroked batches, so area and single paint always use
            // the brush colour here.
            PaintColor color = markings.center().containsKey(cell) ? PaintColor.YELLOW : brushColor;
            Change change = prepare(level, pos, brush, orientation,
                stroke ? geometry.getOrDefault(cell, new float[0]) : null, color);
            if (change == null) return fail(player, "needs_road");
            // Blocks that already match are dropped, so they cost no paint and are not passed to
            // the undo record.
            if (!same(level, change)) changes.add(change);
        }

        // With strokes, only changes that carry vertices cost paint. For example, 10 changes of
        // which 4 have empty strokes cost 6.
        int paintNeeded = stroke ? (int) changes.stream().filter(change -> change.stroke.length > 0).count() : changes.size();
        if (!player.isCreative() && BrushItem.getPaint(brush) < paintNeeded) return fail(player, "needs_paint");

        // The undo transaction receives the positions before any change is applied.
        RoadPaintUndo.Transaction undo = RoadPaintUndo.begin(
            level, player, brush, changes.stream().map(Change::pos).toList());
        for (Change change : changes) apply(level, change);
        // Reconnect once every change is placed, so neighbours painted later in this batch are seen.
        for (Change change : changes) {
            BlockState state = level.getBlockState(change.pos);
            if (state.getBlock() instanceof ConnectedRoadBlock) {
                // setBlockAndUpdate writes only the reconnected state; the colours and stroke set
                // by apply stay on the block entity at the same position.
                level.setBlockAndUpdate(change.pos, ConnectedRoadBlock.reconnect(state, level, change.pos));
            }
        }
        // Paint is taken from the count read before painting, minus what this paint needed.
        if (!player.isCreative()) tag.putInt("paint", BrushItem.getPaint(brush) - paintNeeded);
        // Keep the brush settings for the next route, but finish the selected shape.
        if (batch || area) clearSelection(tag);
        ItemData.set(brush, tag);
        // The undo record is finished after the brush tag has been written back.
        RoadPaintUndo.finish(undo);
        player.getInventory().setChanged();
        if (!changes.isEmpty()) {
            level.playSound(null, clicked, SoundEvents.SLIME_BLOCK_PLACE, SoundSource.BLOCKS, 0.8F, 2.0F);
        }

        // Curves report the changed block count and how many ends were joined, and other batch or
        // area paints report the count alone. Single clicks show no message.
        if (path == 1) {
            int joined = (startJoin == null ? 0 : 1) + (endJoin == null ? 0 : 1);
            player.displayClientMessage(Component.translatable(
                "item.trafficengine.paint_brush.curve_painted", changes.size(), joined), true);
        } else if (batch || area) {
            player.displayClientMessage(
                Component.translatable("item.trafficengine.paint_brush.painted", changes.size()), true);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * The client prediction uses invisible updates, while the server notifies neighbours and
     * clients. The block entity is written after setBlock, on the entity the new block provides.
     */
    private static void apply(Level level, Change change) {
        level.setBlock(change.pos, change.state, level.isClientSide ? Block.UPDATE_INVISIBLE : Block.UPDATE_ALL);
        if (level.getBlockEntity(change.pos) instanceof ColoredBlockEntity colored) {
            colored.setRoadColors(change.base, change.marking);
            colored.setStrokeVertices(change.stroke, change.dashGap, change.automaticPosition);
        }
    }

    /**
     * Builds the replacement state and block-entity values for one block, or returns null when the
     * block is not a road or no block is registered for the needed type and variant.
     */
    private static Change prepare(
        Level level, BlockPos pos, ItemStack brush, Direction orientation, float[] stroke, PaintColor paint
    ) {
        BlockState old = level.getBlockState(pos);
        if (!isRoad(old)) return null;
        // The cast holds because isRoad has already accepted the block as asphalt or a road block.
        RoadType type = old.getBlock() instanceof RoadBlock road
            ? road.getDefaultRoadType() : ((AsphaltBlock) old.getBlock()).getDefaultRoadType();
        boolean fullAreaPaint = areaStyle(brush) == 3;
        // Full area paint always uses the plain pattern.
        int pattern = fullAreaPaint ? 0 : BrushItem.getPatternId(brush);
        // Area styles 1 and 2 use automatic style 3, full fill (area style 3) uses none, and
        // otherwise the brush's own style is used.
        int autoStyle = areaStyle(brush) > 0 ? (fullAreaPaint ? -1 : 3) : style(brush);
        boolean slope = isSlope(old);
        int automaticPosition = autoStyle >= 0 && stroke == null ? position(brush) : -1;
        // Lift stroke vertices to the surface height of the slope.
        if (slope && stroke != null) {
            // The array is cloned first so the shared geometry map is not changed. Index 1 and
            // every third index after it are the y values of xyz triples. For example, 4 layers
            // give y = 0.5 plus LIFT.
            stroke = stroke.clone();
            for (int i = 1; i < stroke.length; i += 3) {
                stroke[i] = old.getValue(PaintedAsphaltSlope.LAYERS) / 8.0f + RoadMarkingMesh.LIFT;
            }
        }
        Block block;
        if (autoStyle >= 0) {
            var supplier = (slope ? ModBlocks.CONNECTED_SLOPES : ModBlocks.CONNECTED_ROADS).get(type);
            if (supplier == null) return null;
            block = supplier.get();
        } else {
            // Pattern blocks are looked up by a name built from the road type, a slope or flat
            // infix and the pattern id. A missing entry makes the change fail.
            var supplier = ModBlocks.ROAD_BLOCKS.get(type.getRoadType() + (slope ? "_slope_pattern_" : "_pattern_") + pattern);
            if (supplier == null) return null;
            block = supplier.get();
        }

        PaintColor base = PaintColor.NONE;
        // The existing base colour is kept, so painting a marking does not erase a painted road
        // surface.
        boolean basePainted = old.hasProperty(RoadBlock.BASE_PAINTED) && old.getValue(RoadBlock.BASE_PAINTED);
        if (level.getBlockEntity(pos) instanceof ColoredBlockEntity colored) {
            base = colored.getColor();
            // An unpainted full pattern carries its colour as the marking; treat that as the base.
            if (!basePainted && BuiltInRegistries.BLOCK.getKey(old.getBlock()).getPath().endsWith("_pattern_0")) {
                base = colored.getMarkingColor() != PaintColor.NONE ? colored.getMarkingColor() : base;
                basePainted = base != PaintColor.NONE;
            }
        }
        PaintColor marking = paint;
        if (autoStyle < 0 && pattern == 0) {
            // Plain pattern: colour the road surface itself instead of a marking.
            base = paint;
            basePainted = true;
            marking = PaintColor.NONE;
        }
        BlockState state = block.defaultBlockState()
            .setValue(RoadBlock.FACING, orientation).setValue(RoadBlock.BASE_PAINTED, basePainted);
        if (autoStyle >= 0) {
            state = state.setValue(ConnectedRoadBlock.STYLE, ConnectedLineStyle.byIndex(autoStyle));
            // Slopes keep their default stroke property and are not reconnected.
            if (!slope) {
                // The STROKE property is true whenever the block carries vertices or an automatic
                // line position.
                state = ConnectedRoadBlock.reconnect(
                    state.setValue(ConnectedRoadBlock.STROKE, stroke != null || automaticPosition >= 0), level, pos
                );
            }
        }
        if (slope) {
            // Slopes keep their layer count and waterlogged state, so the surface height and water
            // are unchanged.
            state = state.setValue(PaintedAsphaltSlope.LAYERS, old.getValue(PaintedAsphaltSlope.LAYERS))
                .setValue(PaintedAsphaltSlope.WATERLOGGED, old.getValue(PaintedAsphaltSlope.WATERLOGGED));
        }
        // A null stroke is stored as an empty array so that same() can compare it with
        // Arrays.equals.
        return new Change(pos, state, base, marking, stroke == null ? new float[0] : stroke,
            dashGap(brush), automaticPosition);
    }

    private static boolean isSlope(BlockState state) {
        return state.getBlock() instanceof AsphaltSlope || state.getBlock() instanceof PaintedAsphaltSlope;
    }

    /**
     * Asks RoadPaintSurface for a height in this column. A candidate counts when it is within
     * build height, loaded and a road, and either is one of the route's endpoints or has no road
     * above it, so the top road of a stack is chosen. Null becomes a needs_road failure.
     */
    private static BlockPos surface(Level level, RoadPaintPlan.Cell cell, RoadPaintPlan.Cell first, RoadPaintPlan.Cell last) {
        Integer height = RoadPaintSurface.height(cell, first, last, candidate -> {
            BlockPos pos = new BlockPos(cell.x(), candidate, cell.z());
            if (candidate < level.getMinBuildHeight() || candidate >= level.getMaxBuildHeight()
                || !level.isLoaded(pos)) return false;
            if (!isRoad(level.getBlockState(pos))) return false;
            boolean endpoint = cell.x() == first.x() && cell.z() == first.z() && candidate == first.y()
                || cell.x() == last.x() && cell.z() == last.z() && candidate == last.y();
            return endpoint || !isRoad(level.getBlockState(pos.above()));
        });
        return height == null ? null : new BlockPos(cell.x(), height, cell.z());
    }

    // Returns 1 where an uncovered road of the same family and base colour lies near the selected height,
    // 0 where there is none, and -1 where the column is not loaded.
    private static RoadEdgeAlignment.Surface edgeSurface(Level level, BlockPos selected) {
        // The clicked road sets the reference: concrete or not, and its effective base colour.
        BlockState reference = level.getBlockState(selected);
        RoadType referenceType = edgeType(reference);
        boolean concrete = referenceType == RoadType.CONCRETE;
        PaintColor referenceBase = edgeBase(level, selected, reference);
        BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos();
        // Heights are tried in this order: the selected level, one above, then one below.
        int[] heights = {selected.getY(), selected.getY() + 1, selected.getY() - 1};
        // The returned lookup reuses the two mutable positions on every call.
        return (x, z) -> {
            for (int y : heights) {
                if (y < level.getMinBuildHeight() || y >= level.getMaxBuildHeight()) continue;
                cell.set(x, y, z);
                // An unloaded or out-of-bounds column reports -1 at once, even if a later height
                // could have matched.
                if (!level.isInWorldBounds(cell) || !level.isLoaded(cell)) return -1;
                BlockState state = level.getBlockState(cell);
                RoadType type = edgeType(state);
                // Concrete and non-concrete roads count as different families, and non-road blocks
                // are skipped.
                if (type == RoadType.NONE || (type == RoadType.CONCRETE) != concrete) continue;
                above.set(x, y + 1, z);
                BlockState cover = level.getBlockState(above);
                // The road must be open above (air or replaceable) and share the reference base
                // colour to count as 1.
                if ((cover.isAir() || cover.canBeReplaced()) && edgeBase(level, cell, state) == referenceBase) {
                    return 1;
                }
            }
            return 0;
        };
    }

    /**
     * Returns NONE for any block that is neither a road block nor asphalt.
     */
    private static RoadType edgeType(BlockState state) {
        return state.getBlock() instanceof RoadBlock road ? road.getDefaultRoadType()
            : state.getBlock() instanceof AsphaltBlock asphalt ? asphalt.getDefaultRoadType() : RoadType.NONE;
    }

    /**
     * Uses the same rule as prepare: a painted base gives the entity colour. An unpainted
     * _pattern_0 block gives its marking colour, or the entity colour if no marking is set.
     * Anything else gives NONE.
     */
    private static PaintColor edgeBase(Level level, BlockPos pos, BlockState state) {
        if (!(state.getBlock() instanceof RoadBlock)) return PaintColor.NONE;
        boolean painted = state.hasProperty(RoadBlock.BASE_PAINTED) && state.getValue(RoadBlock.BASE_PAINTED);
        boolean fullPattern = !painted && BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().endsWith("_pattern_0");
        if (!(painted || fullPattern) || !(level.getBlockEntity(pos) instanceof ColoredBlockEntity color)) {
            return PaintColor.NONE;
        }
        return fullPattern && color.getMarkingColor() != PaintColor.NONE ? color.getMarkingColor() : color.getColor();
    }

    /**
     * True only when the state and every block-entity value already match. A block without a
     * ColoredBlockEntity always counts as changed.
     */
    private static boolean same(Level level, Change change) {
        return level.getBlockState(change.pos).equals(change.state)
            && level.getBlockEntity(change.pos) instanceof ColoredBlockEntity colored
            && colored.getColor() == change.base && colored.getMarkingColor() == change.marking
            && Arrays.equals(colored.getStrokeVertices(), change.stroke)
            && colored.getRoadDashGap() == change.dashGap
            && colored.getAutomaticLinePosition() == change.automaticPosition;
    }

    /**
     * Shows the reason's translated message on the action bar and reports failure. Nothing in the
     * world has been changed at any call site.
     */
    private static InteractionResult fail(Player player, String reason) {
        player.displayClientMessage(
            Component.translatable("item.trafficengine.paint_brush." + reason), true
        );
        return InteractionResult.FAIL;
    }
}

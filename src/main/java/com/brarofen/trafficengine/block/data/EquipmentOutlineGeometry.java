/*
 * Builds flat float arrays of outline geometry for traffic lights, road information signs, chevron
 * panels, sloped railings and cones, and caches them per block state. edges first rewrites the
 * state so that properties the outline ignores take fixed values. It then looks up the cache and,
 * on a miss, dispatches by block type to a builder. Each builder appends one array per box from
 * TrafficSignOutlineGeometry, and edges concatenates them. Builder coordinates are pixels, which
 * box divides by 16 into block units. supports tells callers which blocks edges can draw.
 */
package com.brarofen.trafficengine.block.data;

import com.brarofen.trafficengine.block.ChevronPanelBlock;
import com.brarofen.trafficengine.block.DoubleTrafficLightBlock;
import com.brarofen.trafficengine.block.HorizontalTrafficLightBlock;
import com.brarofen.trafficengine.block.RoadInformationSignBlock;
import com.brarofen.trafficengine.block.SlopedPedestrianRailingBlock;
import com.brarofen.trafficengine.block.TrafficConeBlock;
import com.brarofen.trafficengine.block.TrafficLightBlock;
import com.brarofen.trafficengine.block.WarningLightBlock;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class EquipmentOutlineGeometry {
    /**
     * Keyed by the normalized state. Block states are shared instances per property combination,
     * so identity lookup matches equal states.
     */
    private static final Map<BlockState, float[]> CACHE = new IdentityHashMap<>();

    private EquipmentOutlineGeometry() {
    }

    /**
     * For a block this rejects, edges finds no builder and caches an empty array.
     */
    public static boolean supports(BlockState state) {
        return state.getBlock() instanceof TrafficLightBlock || state.getBlock() instanceof RoadInformationSignBlock
                || state.getBlock() instanceof ChevronPanelBlock
                || state.getBlock() instanceof SlopedPedestrianRailingBlock
                || state.getBlock() instanceof TrafficConeBlock;
    }

    public static float[] edges(BlockState state) {
        // Normalize state fields that do not change the outline so such states share one cache entry.
        if (state.hasProperty(TrafficLightBlock.WATERLOGGED))
            state = state.setValue(TrafficLightBlock.WATERLOGGED, false);
        // chevron reads only facing, DIAGONAL, SINGLE and UPPER_CONNECTION, so colour, arrow and
        // side flags are fixed to one value.
        if (state.getBlock() instanceof ChevronPanelBlock)
            state = state.setValue(ChevronPanelBlock.ARROW_RIGHT, false)
                    .setValue(ChevronPanelBlock.RED_WHITE, false)
                    .setValue(ChevronPanelBlock.LEFT, false)
                    .setValue(ChevronPanelBlock.RIGHT, false);
        if (state.getBlock() instanceof SlopedPedestrianRailingBlock) {
            state = state.setValue(SlopedPedestrianRailingBlock.GRAY, true);
            // When descending, the rise is capped at 8 - SINK. For example RISE 6 with SINK 4
            // becomes 4, so all larger rises share the capped entry. At rise 0 the direction has
            // no effect and is cleared.
            int rise = state.getValue(SlopedPedestrianRailingBlock.RISE);
            if (state.getValue(SlopedPedestrianRailingBlock.DESCENDING))
                rise = Math.min(rise, 8 - state.getValue(SlopedPedestrianRailingBlock.SINK));
            state = state.setValue(SlopedPedestrianRailingBlock.RISE, rise);
            if (rise == 0)
                state = state.setValue(SlopedPedestrianRailingBlock.DESCENDING, false);
        }
        if (state.getBlock() instanceof WarningLightBlock) {
            // The model is collapsed by lamp count: one lamp becomes ONE_LIGHT and more become
            // TWO_LIGHTS. HORIZONTAL is then cleared for one lamp, because light uses it only with
            // two lamps.
            state = state.setValue(TrafficLightBlock.MODEL, state.getValue(TrafficLightBlock.MODEL).getLightsCount() == 1
                    ? TrafficLightModel.ONE_LIGHT : TrafficLightModel.TWO_LIGHTS);
            if (state.getValue(TrafficLightBlock.MODEL) == TrafficLightModel.ONE_LIGHT)
                state = state.setValue(WarningLightBlock.HORIZONTAL, false);
        }

        float[] cached = CACHE.get(state);
        if (cached != null)
            return cached;

        List<float[]> parts = new ArrayList<>();
        if (state.getBlock() instanceof TrafficLightBlock)
            light(state, parts);
        else if (state.getBlock() instanceof RoadInformationSignBlock)
            road(state, parts);
        else if (state.getBlock() instanceof ChevronPanelBlock)
            chevron(state, parts);
        else if (state.getBlock() instanceof SlopedPedestrianRailingBlock)
            railing(state, parts);
        else if (state.getBlock() instanceof TrafficConeBlock) {
            // A cone is drawn as the single bounding box of its own shape, taken at the origin
            // with no neighbours.
            var bounds = state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).bounds();
            parts.add(TrafficSignOutlineGeometry.box(bounds, Direction.NORTH, false));
        }
        // Parts are concatenated in insertion order. For example, parts of 24 and 36 floats give a
        // 60-float array, with the second copied from index 24.
        int size = 0;
        for (float[] part : parts)
            size += part.length;
        cached = new float[size];
        int at = 0;
        for (float[] part : parts) {
            System.arraycopy(part, 0, cached, at, part.length);
            at += part.length;
        }
        // Clearing everything at 512 entries bounds memory. The entry added next is then the only
        // one until the cache refills.
        if (CACHE.size() >= 512)
            CACHE.clear();
        CACHE.put(state, cached);
        // Each hit returns this same array instance, so every caller shares it.
        return cached;
    }

    private static void box(List<float[]> out, Direction facing, boolean diagonal,
            double x0, double y0, double z0, double x1, double y1, double z1) {
        // Empty or inverted boxes are skipped. This lets callers pass extents that collapse, such
        // as the side arms of a wide horizontal light.
        if (x1 > x0 && y1 > y0 && z1 > z0)
            out.add(TrafficSignOutlineGeometry.box(new AABB(x0 / 16, y0 / 16, z0 / 16, x1 / 16, y1 / 16, z1 / 16),
                    facing, diagonal));
    }

    /**
     * Builds one sheared post plus an optional back panel. SINK lowers everything by 2 px per
     * step. RISE gives ±2 px per step, signed by DESCENDING, and both passes it to shearedBox as
     * the shear and pads the post vertically by |rise|/16 px. For example SINK 2 and RISE 3
     * ascending give drop 4, rise 6 and expand 0.375, so y runs from -4.375/16 to 12.375/16. The z
     * extents are already in blocks.
     */
    private static void railing(BlockState state, List<float[]> out) {
        Direction facing = state.getValue(SlopedPedestrianRailingBlock.FACING);
        double drop = state.getValue(SlopedPedestrianRailingBlock.SINK) * 2.0;
        double rise = state.getValue(SlopedPedestrianRailingBlock.RISE) * (state.getValue(SlopedPedestrianRailingBlock.DESCENDING) ? -2.0 : 2.0);
        double expand = Math.abs(rise) / 16;
        out.add(TrafficSignOutlineGeometry.shearedBox(
                new AABB(7 / 16.0, (-drop - expand) / 16, -0.55625, 9 / 16.0, (16 - drop + expand) / 16, 9 / 16.0),
                facing, rise / 16));
        if (state.getValue(SlopedPedestrianRailingBlock.BACK))
            box(out, facing, false, 7.35, 2 + .5 - drop, 9, 8.65,
                    16 - drop, 16);
    }

    /**
     * SINGLE gives a 12 px panel spanning x 2 to 14 and y 2 to 14; otherwise the panel is full
     * width with y 4 to 12. A 2 px post fills the gap below the panel, and with UPPER_CONNECTION a
     * post also runs above it.
     */
    private static void chevron(BlockState state, List<float[]> out) {
        Direction facing = state.getValue(ChevronPanelBlock.FACING);
        boolean diagonal = state.getValue(ChevronPanelBlock.DIAGONAL);
        boolean single = state.getValue(ChevronPanelBlock.SINGLE);
        double bottom = single ? 2 : 4;
        double top = 16 - bottom;
        box(out, facing, diagonal, single ? 2 : 0, bottom, 4.875, single ? 14 : 16, top, 6);
        box(out, facing, false, 7, 0, 7, 9, bottom, 9);
        if (state.getValue(ChevronPanelBlock.UPPER_CONNECTION))
            box(out, facing, false, 7, top, 7, 9, 16, 9);
    }

    /**
     * Warning lights and horizontal lights each have their own branch and return early. Every
     * other traffic light draws a vertical body on a post.
     */
    private static void light(BlockState state, List<float[]> out) {
        Direction facing = state.getValue(TrafficLightBlock.FACING);
        TrafficLightModel model = state.getValue(TrafficLightBlock.MODEL);
        if (state.getBlock() instanceof WarningLightBlock) {
            boolean horizontal = state.getValue(WarningLightBlock.HORIZONTAL);
            boolean diagonal = state.getValue(TrafficLightBlock.DIAGONAL);
            boolean twoLamps = model.getLightsCount() != 1;
            // Two lamps widen the housing along the chosen axis to an 11-px span with 2.5 margins.
            // Otherwise each side keeps 5.5 margins, giving 5 px.
            double margin = twoLamps && horizontal ? 5 / 2.0 : 5.5;
            // For two horizontal lamps this gives x 2.5 to 13.5 and y 5.5 to 10.5. Vertical lamps
            // swap those spans.
            double sideMargin = twoLamps && !horizontal ? 5 / 2.0 : 5.5;
            double startX = margin;
            double endX = 16 - margin;
            double startY = sideMargin;
            double endY = 16 - sideMargin;
            double offset = WarningLightBlock.housingOffset(state);
            boolean hanging = state.getValue(WarningLightBlock.HANGING);
            box(out, facing, diagonal, startX, startY + offset, 6.4, endX, endY + offset, 9.5);
            double mount = WarningLightBlock.mountingOffset(state);
            // The 2 px mount sits at the top of the block when hanging and at the bottom
            // otherwise. Both the housing and the mount are shifted by offsets the warning light
            // block supplies.
            box(out, facing, false, 7, (hanging ? 14 : 0) + mount, 7, 9, (hanging ? 16 : 2) + mount, 9);
            return;
        }
        if (state.getBlock() instanceof HorizontalTrafficLightBlock) {
            // Each lamp beyond the first widens both sides by 2.5 px. For example three lamps give
            // x -0.5 to 16.5, wider than the block.
            double extent = 2.5 * (model.getLightsCount() - 1);
            double x0 = 4.5 - extent, x1 = 11.5 + extent;
            box(out, facing, false, x0, 4.5, 0.5, x1, 11.5, 7);
            if (state.getValue(HorizontalTrafficLightBlock.VERTICAL_MOUNT)) {
                if (state.getValue(HorizontalTrafficLightBlock.BOTTOM_SUPPORT))
                    box(out, facing, false, 7, 0, 7, 9, 4.5, 9);
                else
                    box(out, facing, false, 7, 11.5, 7, 9, 16, 9);
            } else {
                // The side arms run from the block edges to the housing. With three lamps both
                // collapse and box skips them; with one lamp they span 0 to 4.5 and 11.5 to 16.
                box(out, facing, false, 0, 7, 7, Math.max(0, x0), 9, 9);
                box(out, facing, false, Math.min(16, x1), 7, 7, 16, 9, 9);
            }
            return;
        }
        boolean diagonal = state.getValue(TrafficLightBlock.DIAGONAL);
        // A double light adds a back body facing the other way. Its post reaches the lower of the
        // two bodies, clamped so it never starts below 0.
        double collisionBottom = model.getHitboxBottom();
        body(out, model, facing, diagonal);
        if (state.getBlock() instanceof DoubleTrafficLightBlock) {
            TrafficLightModel back = state.getValue(DoubleTrafficLightBlock.BACK_MODEL);
            body(out, back, facing.getOpposite(), diagonal);
            collisionBottom = Math.min(collisionBottom, back.getHitboxBottom());
        }
        box(out, facing, false, 7, 0, 7, 9, Math.max(0, collisionBottom), 9);
    }

    private static void body(List<float[]> out, TrafficLightModel model, Direction facing, boolean diagonal) {
        // FOUR_LIGHTS starts the body at z 0.5 instead of 1. Its height comes from the model's
        // hitbox bounds.
        box(out, facing, diagonal, 4, model.getHitboxBottom(), model == TrafficLightModel.FOUR_LIGHTS ? .5 : 1,
                12, model.getHitboxTop(), 6);
    }

    private static void road(BlockState state, List<float[]> out) {
        RoadInformationSignBlock.Kind kind = ((RoadInformationSignBlock) state.getBlock()).kind();
        Direction facing = state.getValue(RoadInformationSignBlock.FACING);
        boolean mounted = state.getValue(RoadInformationSignBlock.POST_MOUNTED);
        boolean attached = state.getValue(RoadInformationSignBlock.WALL_MOUNTED);
        // HANGING is ignored when post mounted. A hanging sign is shifted up by 16 - top so its
        // top meets the block's top.
        boolean hanging = state.getValue(RoadInformationSignBlock.HANGING) && !mounted;
        boolean diagonal = state.getValue(RoadInformationSignBlock.DIAGONAL);
        double top = RoadInformationSignBlock.topHeight(kind, mounted);
        double yOffset = hanging ? 16 - top : 0;
        double y0 = (kind == RoadInformationSignBlock.Kind.LARGE && mounted ? -16
                : kind == RoadInformationSignBlock.Kind.DIRECTION ? 2
                : kind == RoadInformationSignBlock.Kind.HIGHWAY && mounted ? -4 : 0) + yOffset;
        // LARGE spans x -24 to 40 (four blocks), VARIABLE_SPEED spans one block, and every other
        // kind spans -8 to 24.
        double x0 = kind == RoadInformationSignBlock.Kind.LARGE ? -24
                : kind == RoadInformationSignBlock.Kind.VARIABLE_SPEED ? 0 : -8;
        double x1 = kind == RoadInformationSignBlock.Kind.LARGE ? 40
                : kind == RoadInformationSignBlock.Kind.VARIABLE_SPEED ? 16 : 24;
        double z0 = RoadInformationSignBlock.frontDepth(kind, mounted, attached);
        double z1 = z0 + RoadInformationSignBlock.plateThickness(kind);
        box(out, facing, diagonal, x0, y0, z0, x1, top + yOffset, z1);
        // A freestanding sign gets a pole from yOffset up to the plate's bottom. When the plate
        // starts at or below yOffset the pole is empty and skipped. For example a non-hanging
        // DIRECTION sign gets a pole from 0 to 2.
        if (!mounted && !attached)
            box(out, facing, diagonal, 7, yOffset, 7, 9, Math.max(yOffset, y0), 9);
    }
}

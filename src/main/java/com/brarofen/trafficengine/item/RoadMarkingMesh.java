/*
 * Turns painted road markings into block-local vertex arrays: flat float lists holding four x,y,z
 * vertices per quad, in block units. topVertices resolves an automatic line position for a
 * connected road block. When one exists, it rebuilds the stroke with ports toward matching
 * neighbouring roads and lifts it onto the block surface. renderVertices passes that top to shell,
 * which adds vertical skirts down to lower neighbours. curveEnd reads marking spans on the edges
 * of cells beyond a curve endpoint to find an existing straight line the curve can join, caching
 * surfaces and spans per call.
 */
package com.brarofen.trafficengine.item;

import com.brarofen.trafficengine.block.AsphaltBlock;
import com.brarofen.trafficengine.block.AsphaltSlope;
import com.brarofen.trafficengine.block.ConnectedRoadBlock;
import com.brarofen.trafficengine.block.ConnectedRoadSlopeBlock;
import com.brarofen.trafficengine.block.data.ConnectedLineStyle;
import com.brarofen.trafficengine.block.data.RoadBlock;
import com.brarofen.trafficengine.block.entity.ColoredBlockEntity;
import com.brarofen.trafficengine.data.PixelPattern;
import com.brarofen.trafficengine.util.LoadedRoadData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public final class RoadMarkingMesh {
    /**
     * Vertical offset added above the road surface so the marking sits just over it; shell
     * subtracts it again to recover the surface height, and pad pushes boundary coordinates
     * outward by it.
     */
    public static final float LIFT = 0.003125F;

    private RoadMarkingMesh() {
    }

    /**
     * A road surface found by a lookup. In exposedRoad, height is the surface's own block-local
     * height; in neighbour, it is measured from the searching block's base. NaN marks that no
     * exposed road was found.
     */
    private record Surface(BlockPos pos, BlockState state, double height) {
    }

    public static boolean connectedRoad(BlockState state) {
        return state.getBlock() instanceof ConnectedRoadBlock || state.getBlock() instanceof ConnectedRoadSlopeBlock;
    }

    /**
     * Surface height in blocks: LAYERS eighths when the state has that property, otherwise a full
     * block, so LAYERS 4 gives 0.5.
     */
    public static double height(BlockState state) {
        return state.hasProperty(AsphaltSlope.LAYERS)
                ? state.getValue(AsphaltSlope.LAYERS) / 8.0d
                : 1.0d;
    }

    /**
     * Resolves the automatic line slot 0 to 2, or -1 when the stored stroke should be drawn as is.
     * A non-negative stored position wins, and a flat connected road without STROKE defaults to
     * slot 0. A stored -2 asks legacyPosition to infer the slot from the old stroke vertices; any
     * other negative value means no slot.
     */
    public static int automaticPosition(BlockState state, ColoredBlockEntity block) {
        int explicit = block.getAutomaticLinePosition();
        if (explicit >= 0) return explicit;
        if (state.getBlock() instanceof ConnectedRoadBlock
                && !state.getValue(ConnectedRoadBlock.STROKE)) return 0;
        return explicit == -2
                ? legacyPosition(state, block.getStrokeVertices())
                : -1;
    }

    /**
     * Infers a slot only when the vertices form a straight strip of the expected size. The
     * bounding box must run the full block along the facing axis, and the summed quad area must
     * match the style. The strip centre across that axis must also equal one of the three
     * RoadAutoGeometry offsets.
     */
    public static int legacyPosition(BlockState state, float[] vertices) {
        if (!connectedRoad(state) || vertices.length == 0) {
            return -1;
        }
        Direction facing = state.getValue(RoadBlock.FACING);
        double minX = 1.0d;
        double maxX = 0.0d;
        double minZ = 1.0d;
        double maxZ = 0.0d;
        double area = 0.0d;
        // Vertices come in quads of 12 floats; trailing floats short of a full quad are ignored.
        for (int quad = 0; quad + 11 < vertices.length; quad += 12) {
            for (int vertex = 0; vertex < 4; vertex++) {
                minX = Math.min(minX, vertices[quad + vertex * 3]);
                maxX = Math.max(maxX, vertices[quad + vertex * 3]);
                minZ = Math.min(minZ, vertices[quad + vertex * 3 + 2]);
                maxZ = Math.max(maxZ, vertices[quad + vertex * 3 + 2]);
            }
            // Quad area is summed as the fan triangles (0,1,2) and (0,2,3), each the absolute
            // cross product of its X/Z edges halved; a unit-long strip 0.125 wide sums to 0.125.
            for (int vertex = 1; vertex <= 2; vertex++) {
                area += Math.abs((vertices[quad + vertex * 3] - vertices[quad])
                        * (vertices[quad + (vertex + 1) * 3 + 2] - vertices[quad + 2])
                        - (vertices[quad + vertex * 3 + 2] - vertices[quad + 2])
                        * (vertices[quad + (vertex + 1) * 3] - vertices[quad])) / 2.0f;
            }
        }
        boolean alongX = facing.getAxis() == Direction.Axis.X;
        if (Math.abs(alongX ? minX : minZ) > 0.00001d
                || Math.abs((alongX ? maxX : maxZ) - 1.0d) > 0.00001d) {
            return -1;
        }
        int styleOrdinal = state.getValue(ConnectedRoadBlock.STYLE).ordinal();
        // Style ordinal 0 expects 0.125 of a block, ordinal 2 expects 0.5 and every other ordinal
        // 0.25, each within 0.00001.
        double expectedArea = styleOrdinal == 0
                ? 0.125d
                : styleOrdinal == 2 ? 0.5d : 0.25d;
        if (Math.abs(area - expectedArea) > 0.00001d) return -1;
        // Centre across the facing axis; facing along X with Z from 0.4375 to 0.5625 gives 0.5,
        // which matches whichever position has offset 0.
        double centre = alongX ? (minZ + maxZ) / 2.0d : (minX + maxX) / 2.0d;
        for (int position = 0; position <= 2; position++) {
            if (Math.abs(centre - 0.5d - RoadAutoGeometry.offset(facing, position)) < 0.00001d) {
                return position;
            }
        }
        return -1;
    }

    /**
     * Returns the top marking quads for a block. Without an automatic slot, the stored stroke
     * vertices are returned unchanged. Otherwise ports for the four horizontal sides are gathered,
     * indexed by 2D data value and NaN where there is no joint, and passed with facing, style and
     * slot to RoadAutoGeometry.connected.
     */
    public static float[] topVertices(BlockGetter context, BlockPos pos, BlockState state, ColoredBlockEntity block) {
        int position = automaticPosition(state, block);
        if (position < 0) {
            return block.getStrokeVertices();
        }
        Direction facing = state.getValue(RoadBlock.FACING);
        double[] ports = { Double.NaN, Double.NaN, Double.NaN, Double.NaN };
        // A null context reads no neighbours, so every port stays NaN.
        if (context != null) {
            for (Direction side : Direction.Plane.HORIZONTAL) {
                Surface match = neighbour(context, pos, side, height(state));
                // A neighbour joins only if it is a connected road of the same style, with a
                // ColoredBlockEntity, no custom pattern and the same marking colour. When one side
                // is a legacy -2 block and the other has no automatic slot, the legacy stroke must
                // touch the shared edge, checked by edgeCentre being finite.
                if (match == null || !connectedRoad(match.state)
                        || match.state.getValue(ConnectedRoadBlock.STYLE) != state.getValue(ConnectedRoadBlock.STYLE)
                        || !(LoadedRoadData.blockEntity(context, match.pos) instanceof ColoredBlockEntity other)
                        || !other.getCustomRoadPattern().isEmpty()
                        || block.getMarkingColor() != other.getMarkingColor()
                        || block.getAutomaticLinePosition() == -2
                        && other.getAutomaticLinePosition() < 0
                        && !Double.isFinite(edgeCentre(block.getStrokeVertices(), side))
                        || other.getAutomaticLinePosition() == -2
                        && block.getAutomaticLinePosition() < 0
                        && !Double.isFinite(edgeCentre(other.getStrokeVertices(),
                                side.getOpposite()))) {
                    continue;
                }
                // Two automatic blocks agree on the joint through sharedPort; a neighbour drawn
                // from its own stroke contributes the centre of where that stroke meets its
                // opposite edge.
                int otherPosition = automaticPosition(match.state, other);
                if (otherPosition >= 0) {
                    ports[side.get2DDataValue()] = RoadAutoGeometry.sharedPort(side, facing, position,
                            match.state.getValue(RoadBlock.FACING), otherPosition);
                } else {
                    ports[side.get2DDataValue()] = edgeCentre(other.getStrokeVertices(),
                            side.getOpposite());
                }
            }
        }
        float[] vertices = RoadAutoGeometry.connected(facing,
                state.getValue(ConnectedRoadBlock.STYLE).ordinal(), position, ports);
        // Every vertex Y, each third float from index 1, is flattened onto the surface height plus
        // LIFT.
        float top = (float) height(state) + LIFT;
        for (int i = 1; i < vertices.length; i += 3) {
            vertices[i] = top;
        }
        return vertices;
    }

    /**
     * Finds a straight marking to attach a curve end to. The direction from neighbour to endpoint
     * is compared with each horizontal side by dot product. A side counts only if its alignment
     * exceeds half the direction's length, and among sides with a nearby straight the most aligned
     * wins. A difference of (3,1) has length about 3.16, so only east (alignment 3, above 1.58) is
     * tried. Returns null when no side qualifies.
     */
    static RoadCurveGeometry.End curveEnd(BlockGetter context, RoadPaintPlan.Cell endpoint,
            RoadPaintPlan.Cell neighbour, int width, int spacing, int styleOrdinal) {
        double expectedX = (double) endpoint.x() - neighbour.x();
        double expectedZ = (double) endpoint.z() - neighbour.z();
        double expectedLength = Math.hypot(expectedX, expectedZ);
        double bestAlignment = expectedLength * 0.5d;
        RoadCurveGeometry.End best = null;
        BlockPos anchor = new BlockPos(endpoint.x(), endpoint.y(), endpoint.z());
        for (Direction side : Direction.Plane.HORIZONTAL) {
            double alignment = expectedX * side.getStepX() + expectedZ * side.getStepZ();
            // bestAlignment rises only after a candidate is found, so a better aligned side with
            // no straight does not shut out a less aligned one.
            if (alignment <= bestAlignment) continue;
            RoadCurveGeometry.End candidate = nearbyStraight(context, anchor, side, width, spacing,
                    styleOrdinal);
            if (candidate == null) continue;
            best = candidate;
            bestAlignment = alignment;
        }
        return best;
    }

    /**
     * Walks up to three cells from the anchor along side, checking each of width rows on each
     * cell's near edge for marking runs at the row's lateral slot. A row needs one run, or for
     * DOUBLE two non-overlapping runs 0.1875 either side. The first cell with a match ends that
     * row's search. Ports are laid out by row, two per row for DOUBLE; unmatched rows stay null,
     * and the result is null if no row matched.
     */
    private static RoadCurveGeometry.End nearbyStraight(BlockGetter context, BlockPos anchor, Direction side,
            int width, int spacing, int styleOrdinal) {
        // Lateral axis along which slots and rows are measured, the positive SOUTH or EAST
        // direction.
        Direction marking = perpendicular(side);
        int perLine = styleOrdinal == ConnectedLineStyle.DOUBLE.ordinal() ? 2 : 1;
        Map<BlockPos, Surface> surfaces = new HashMap<>();
        Map<BlockPos, List<RoadPatternEdges.Span>> edges = new HashMap<>();
        RoadCurveGeometry.Port[] ports = null;
        double nearest = Double.POSITIVE_INFINITY;
        for (int row = 0; row < width; row++) {
            double expectedSlot = 0.5d + RoadPaintPlan.rowOffset(row, width, spacing);
            for (int distance = 0; distance <= 2; distance++) {
                BlockPos cell = anchor.relative(side, distance);
                // Distance from the anchor's centre to this cell's near edge: -0.5, 0.5 and 1.5
                // for distances 0, 1 and 2; nearest keeps the smallest over matched rows.
                double marker = distance - 0.5d;
                double firstTarget = perLine == 1 ? expectedSlot : expectedSlot - 0.1875d;
                RoadCurveGeometry.Port first = closestPort(context, cell, side.getOpposite(),
                        marking, firstTarget, marker, surfaces, edges);
                if (first != null) {
                    if (perLine == 1) {
                        if (ports == null) ports = new RoadCurveGeometry.Port[width];
                        ports[row] = first;
                        nearest = Math.min(nearest, marker);
                        break;
                    }
                    RoadCurveGeometry.Port second = closestPort(context, cell, side.getOpposite(),
                            marking, expectedSlot + 0.1875d, marker, surfaces, edges);
                    // The two runs count as a double line only if the first ends at or before the
                    // second begins, within 0.00001.
                    if (second != null
                            && first.coordinate() + first.width() * 0.5d
                            <= second.coordinate() - second.width() * 0.5d + 0.00001d) {
                        if (ports == null) ports = new RoadCurveGeometry.Port[width * 2];
                        ports[row * 2] = first;
                        ports[row * 2 + 1] = second;
                        nearest = Math.min(nearest, marker);
                        break;
                    }
                }
                // If the second cell gives no match, the row goes on to the third cell only when
                // every cell under the line width there is an exposed AsphaltBlock surface.
                if (distance == 1 && !clearJoinGap(context, cell, marking, expectedSlot,
                        styleOrdinal, surfaces)) {
                    break;
                }
            }
        }
        return ports == null ? null : new RoadCurveGeometry.End(side.getStepX(), side.getStepZ(), nearest, ports);
    }

    /**
     * Finds the marking run on the entry edge whose centre lies closest to expectedSlot, measured
     * in blocks along marking from the cell. It scans the lateral cell holding the slot plus its
     * neighbour on the nearer side: slot 2.3 scans deltas 1 and 2, and slot 2.7 scans 2 and 3.
     * Spans are shifted by their delta and joined across cell boundaries when touching within
     * 0.00001. Each finished run is offered to nearerPort.
     */
    private static RoadCurveGeometry.Port closestPort(BlockGetter context, BlockPos cell, Direction entry,
            Direction marking, double expectedSlot, double marker, Map<BlockPos, Surface> surfaces,
            Map<BlockPos, List<RoadPatternEdges.Span>> edges) {
        int expectedCell = (int) Math.floor(expectedSlot);
        double cellFraction = expectedSlot - expectedCell;
        int firstCell = cellFraction <= 0.5d ? expectedCell - 1 : expectedCell + 1;
        int firstDelta = Math.min(expectedCell, firstCell);
        int lastDelta = Math.max(expectedCell, firstCell);
        double from = Double.NaN;
        double to = Double.NaN;
        RoadCurveGeometry.Port best = null;
        for (int delta = firstDelta; delta <= lastDelta; delta++) {
            BlockPos lateral = cell.relative(marking, delta);
            // Each lateral cell's spans are computed at most once per map, its surface resolved
            // through the shared surfaces map.
            List<RoadPatternEdges.Span> spans = edges.computeIfAbsent(lateral,
                    key -> markingSpans(context, surfaces.computeIfAbsent(key,
                            value -> exposedRoad(context, value)), entry));
            for (RoadPatternEdges.Span span : spans) {
                double spanFrom = delta + span.from();
                double spanTo = delta + span.to();
                // While to is NaN this test is false, so the first span always opens a new run.
                if (spanFrom <= to + 0.00001d) {
                    to = Math.max(to, spanTo);
                } else {
                    best = nearerPort(best, from, to, expectedSlot, marker);
                    from = spanFrom;
                    to = spanTo;
                }
            }
        }
        return nearerPort(best, from, to, expectedSlot, marker);
    }

    /**
     * Keeps current unless the run is wide enough and its centre is strictly nearer expectedSlot;
     * with no current port, the centre must lie within 0.5. A run from 1.4 to 1.6 for slot 1.5
     * becomes a port at 1.5 with width 0.2, placed at marker.
     */
    private static RoadCurveGeometry.Port nearerPort(RoadCurveGeometry.Port current, double from, double to,
            double expectedSlot, double marker) {
        double width = to - from;
        // Also rejects the empty (NaN) run before the first span.
        if (!(width >= 0.015615d)) return current;
        double coordinate = (from + to) * 0.5d;
        double bestDistance = current == null ? 0.5d : Math.abs(current.coordinate() - expectedSlot);
        return Math.abs(coordinate - expectedSlot) < bestDistance
                ? new RoadCurveGeometry.Port(coordinate, width, marker)
                : current;
    }

    /**
     * Finds the road surface for a column by checking the given cell, then one above, then one
     * below, and taking the first road block with no road directly above. Height is that block's
     * own surface height, not offset by the step. If none qualifies, a surface at pos with NaN
     * height is returned, so callers and the cache treat the cell as roadless.
     */
    private static Surface exposedRoad(BlockGetter context, BlockPos pos) {
        for (int drop = 0; drop < 3; drop++) {
            BlockPos candidate = drop == 0 ? pos : pos.offset(0, drop == 1 ? 1 : -1, 0);
            BlockState candidateState = LoadedRoadData.blockState(context, candidate);
            if (!RoadPainting.isRoad(candidateState)
                    || RoadPainting.isRoad(LoadedRoadData.blockState(context, candidate.above()))) continue;
            return new Surface(candidate, candidateState, height(candidateState));
        }
        return new Surface(pos, LoadedRoadData.blockState(context, pos), Double.NaN);
    }

    /**
     * Lists marking spans, in block-local 0 to 1 units, along the given edge of a surface. A
     * connected road reports its custom pattern's edges, or without one the edges of its current
     * top vertices, which may in turn read its neighbours. Other road blocks use the number after
     * the last "_pattern_" in their registry path, so a path ending "_pattern_12" looks up 12.
     * Missing surfaces, non-road blocks, absent block entities and unparsable numbers give an
     * empty list.
     */
    private static List<RoadPatternEdges.Span> markingSpans(BlockGetter context, Surface target, Direction side) {
        BlockState state = target.state();
        if (!Double.isFinite(target.height()) || !(state.getBlock() instanceof RoadBlock)) return List.of();
        Direction facing = state.getValue(RoadBlock.FACING);
        if (connectedRoad(state)) {
            if (!(LoadedRoadData.blockEntity(context, target.pos()) instanceof ColoredBlockEntity block)) return List.of();
            PixelPattern pattern = block.getCustomRoadPattern();
            if (!pattern.isEmpty()) return RoadPatternEdges.custom(pattern, facing, side);
            return strokeSpans(topVertices(context, target.pos(), state, block), side);
        }
        String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        int marker = id.lastIndexOf("_pattern_");
        if (marker < 0) return List.of();
        try {
            return RoadPatternEdges.catalog(Integer.parseInt(id, marker + "_pattern_".length(), id.length(), 10),
                    facing, side);
        } catch (NumberFormatException ignored) {
            return List.of();
        }
    }

    /**
     * For each quad, takes the extent along the edge of the vertices lying on it (x at 0 or 1 for
     * EAST/WEST, z for NORTH/SOUTH) and drops zero-length extents. It then sorts and merges spans
     * that overlap or touch, so 0.4 to 0.5 and 0.5 to 0.6 become 0.4 to 0.6.
     */
    private static List<RoadPatternEdges.Span> strokeSpans(float[] vertices, Direction side) {
        boolean acrossX = side.getAxis() == Direction.Axis.X;
        double edge = side == Direction.EAST || side == Direction.SOUTH ? 1.0d : 0.0d;
        List<RoadPatternEdges.Span> spans = new ArrayList<>();
        for (int quad = 0; quad + 11 < vertices.length; quad += 12) {
            double min = 1.0d;
            double max = 0.0d;
            for (int vertex = quad; vertex < quad + 12; vertex += 3) {
                if (Math.abs(vertices[vertex + (acrossX ? 0 : 2)] - edge) > 0.00001d) continue;
                double position = vertices[vertex + (acrossX ? 2 : 0)];
                min = Math.min(min, position);
                max = Math.max(max, position);
            }
            if (max - min > 0.00001d) spans.add(new RoadPatternEdges.Span(min, max));
        }
        if (spans.size() < 2) return spans;
        spans.sort(Comparator.comparingDouble(RoadPatternEdges.Span::from));
        List<RoadPatternEdges.Span> merged = new ArrayList<>(spans.size());
        RoadPatternEdges.Span active = spans.get(0);
        for (int i = 1; i < spans.size(); i++) {
            RoadPatternEdges.Span next = spans.get(i);
            if (next.from() <= active.to() + 0.00001d) {
                active = new RoadPatternEdges.Span(active.from(), Math.max(active.to(), next.to()));
            } else {
                merged.add(active);
                active = next;
            }
        }
        merged.add(active);
        return merged;
    }

    private static Direction perpendicular(Direction side) {
        return side.getAxis() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
    }

    /**
     * True only if every lateral cell covered by centre plus or minus half the line width, widened
     * by 0.1875 for DOUBLE, is an exposed AsphaltBlock surface. For example, centre 0.5 with a
     * half width under 0.5 covers only delta 0.
     */
    private static boolean clearJoinGap(BlockGetter context, BlockPos cell, Direction marking,
            double centre, int styleOrdinal, Map<BlockPos, Surface> surfaces) {
        double halfWidth = RoadStrokeGeometry.lineWidth(styleOrdinal) * 0.5d
                + (styleOrdinal == ConnectedLineStyle.DOUBLE.ordinal() ? 0.1875d : 0.0d);
        int first = (int) Math.floor(centre - halfWidth);
        int last = (int) Math.floor(centre + halfWidth);
        for (int delta = first; delta <= last; delta++) {
            Surface gap = surfaces.computeIfAbsent(cell.relative(marking, delta),
                    pos -> exposedRoad(context, pos));
            if (!Double.isFinite(gap.height()) || !(gap.state().getBlock() instanceof AsphaltBlock)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Midpoint, along the edge, of the vertices touching that edge; unlike strokeSpans it scans
     * every vertex regardless of quad. Returns NaN when none touch or they meet the edge at a
     * single point.
     */
    private static double edgeCentre(float[] vertices, Direction side) {
        double min = 1.0d;
        double max = 0.0d;
        boolean found = false;
        for (int i = 0; i + 2 < vertices.length; i += 3) {
            float edge = side.getAxis() == Direction.Axis.X ? vertices[i] : vertices[i + 2];
            if (Math.abs(edge - (side == Direction.EAST || side == Direction.SOUTH ? 1 : 0)) > 0.00001d) continue;
            float position = side.getAxis() == Direction.Axis.X ? vertices[i + 2] : vertices[i];
            min = Math.min(min, position);
            max = Math.max(max, position);
            found = true;
        }
        return found && max > min ? (min + max) / 2.0d : Double.NaN;
    }

    /**
     * Picks the road surface beside origin on side, checking one block down, level and up, each
     * needing no road directly above. Height is measured from origin's base, so a full block one
     * down gives 0.0 and a level half-height block gives 0.5. The candidate closest to ownHeight
     * wins, and on a tie the lower one stays. Returns null when none qualifies.
     */
    private static Surface neighbour(BlockGetter context, BlockPos origin, Direction side, double ownHeight) {
        Surface best = null;
        for (int drop = -1; drop <= 1; drop++) {
            BlockPos candidate = origin.relative(side).offset(0, drop, 0);
            BlockState state = LoadedRoadData.blockState(context, candidate);
            if (!RoadPainting.isRoad(state)
                    || RoadPainting.isRoad(LoadedRoadData.blockState(context, candidate.above()))) continue;
            double height = drop + height(state);
            if (best == null || Math.abs(height - ownHeight) < Math.abs(best.height - ownHeight)) {
                best = new Surface(candidate, state, height);
            }
        }
        return best;
    }

    /**
     * Full render geometry for a marked road block: the top quads plus skirts. Each side's bottom
     * is the neighbour's surface clamped at 0. With no neighbour, a slope block drops to 0 and any
     * other block keeps its own height, which yields no skirt on that side. Without a
     * ColoredBlockEntity the result is empty.
     */
    public static float[] renderVertices(BlockGetter context, BlockPos pos, BlockState state) {
        if (!(LoadedRoadData.blockEntity(context, pos) instanceof ColoredBlockEntity block)) return new float[0];
        float[] top = topVertices(context, pos, state, block);
        double height = height(state);
        float[] bottoms = new float[4];
        Arrays.fill(bottoms, (float) height);
        for (Direction side : Direction.Plane.HORIZONTAL) {
            Surface neighbour = neighbour(context, pos, side, height);
            bottoms[side.get2DDataValue()] = neighbour == null
                    ? state.getBlock() instanceof ConnectedRoadSlopeBlock ? 0.0f : (float) height
                    : (float) Math.max(0.0d, neighbour.height);
        }
        return shell(top, bottoms);
    }

    /**
     * Emits each top quad padded outward at block boundaries. For each quad edge lying wholly on a
     * boundary whose neighbour bottom is below the marking surface, it also adds a vertical quad
     * from the top down to that bottom. The surface is vertex Y minus LIFT, so a level neighbour
     * adds nothing.
     */
    public static float[] shell(float[] top, float[] bottoms) {
        List<Float> vertices = new ArrayList<>();
        for (int quad = 0; quad + 11 < top.length; quad += 12) {
            float[] expanded = Arrays.copyOfRange(top, quad, quad + 12);
            for (int vertex = 0; vertex < 4; vertex++) {
                expanded[vertex * 3] = pad(expanded[vertex * 3]);
                expanded[vertex * 3 + 2] = pad(expanded[vertex * 3 + 2]);
            }
            add(vertices, expanded);
            for (int vertex = 0; vertex < 4; vertex++) {
                int current = vertex * 3;
                int next = ((vertex + 1) % 4) * 3;
                float x0 = top[quad + current];
                float z0 = top[quad + current + 2];
                float x1 = top[quad + next];
                float z1 = top[quad + next + 2];
                // Edge tests use the unpadded coordinates so the exact 0 and 1 comparisons still
                // find boundaries; zero-length edges are skipped.
                if (Math.abs(x0 - x1) + Math.abs(z0 - z1) < 1.0e-6f) continue;
                Direction side = x0 == 0.0f && x1 == 0.0f ? Direction.WEST
                        : x0 == 1.0f && x1 == 1.0f ? Direction.EAST
                        : z0 == 0.0f && z1 == 0.0f ? Direction.NORTH
                        : z0 == 1.0f && z1 == 1.0f ? Direction.SOUTH : null;
                if (side == null || bottoms[side.get2DDataValue()]
                        >= top[quad + current + 1] - LIFT - 1.0e-6f) continue;
                float bottom = Math.max(0.0f, bottoms[side.get2DDataValue()]);
                add(vertices, new float[] {
                        expanded[current], expanded[current + 1], expanded[current + 2],
                        expanded[current], bottom, expanded[current + 2],
                        expanded[next], bottom, expanded[next + 2],
                        expanded[next], expanded[next + 1], expanded[next + 2]
                });
            }
        }
        float[] result = new float[vertices.size()];
        for (int i = 0; i < result.length; i++) result[i] = vertices.get(i);
        return result;
    }

    /**
     * Moves coordinates lying exactly on the 0 or 1 boundary LIFT outside the block; inner
     * coordinates are unchanged.
     */
    private static float pad(float position) {
        return position == 0.0f ? -LIFT : position == 1.0f ? 1.0f + LIFT : position;
    }

    private static void add(List<Float> output, float[] vertices) {
        for (float vertex : vertices) output.add(vertex);
    }
}

/*
 * Traces a targeting wireframe for supported ground blocks from the quads of their baked model.
 * render first normalizes the state so display-only variants share one entry. For curved pole
 * parts 1 and 2 it uses the part-0 model, shifted into place. It then reads each quad's vertex
 * positions, drops marking and tinted quads, and hands the faces to SelectionMeshEdges.build. The
 * result is cached per normalized state, up to 64 entries, least recently used first out. An entry
 * is rebuilt when the block model instance changes. It returns false when the state is unsupported
 * or yields no edges, so the caller can draw another outline.
 */
package com.brarofen.trafficengine.client;

import com.brarofen.trafficengine.block.AsphaltSpeedBumpBlock;
import com.brarofen.trafficengine.block.BikeLaneSeparatorBlock;
import com.brarofen.trafficengine.block.CurvedTrafficPoleBlock;
import com.brarofen.trafficengine.block.CustomSpeedBumpBlock;
import com.brarofen.trafficengine.block.DelineatorBlock;
import com.brarofen.trafficengine.block.HydraulicBollardBlock;
import com.brarofen.trafficengine.block.SpeedBumpBlock;
import com.brarofen.trafficengine.block.StreetLampBaseBlock;
import com.brarofen.trafficengine.block.TrafficConeBlock;
import com.brarofen.trafficengine.client.model.EmissiveQuad;
import com.brarofen.trafficengine.client.model.SelectionMeshEdges;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Targeting wireframe for low markers, poles and lamp bases, traced from the edges of the block
 * model's quads rather than from the block's shape.
 */
public final class GroundFeatureOutline {
    /**
     * The model is kept so that a new model instance for the same state is detected as stale.
     */
    private record Cached(BakedModel model, float[] edges) {}
    /**
     * Access order makes the iterator's first key the least recently used one, which the eviction
     * in render removes.
     */
    private static final Map<BlockState, Cached> CACHE = new LinkedHashMap<>(64, 0.75f, true);

    private GroundFeatureOutline() {}
    public static void invalidate() { CACHE.clear(); }

    public static boolean supports(BlockState s) {
        return s.getBlock() instanceof SpeedBumpBlock
                || s.getBlock() instanceof CustomSpeedBumpBlock
                || s.getBlock() instanceof AsphaltSpeedBumpBlock
                || s.getBlock() instanceof BikeLaneSeparatorBlock
                || s.getBlock() instanceof CurvedTrafficPoleBlock
                || s.getBlock() instanceof StreetLampBaseBlock
                || s.getBlock() instanceof TrafficConeBlock
                || s.getBlock() instanceof DelineatorBlock
                || s.getBlock() instanceof HydraulicBollardBlock;
    }

    // Quads that are markings on the body (emissive, tinted reflector or reflective tape) and stay out of the outline.
    private static boolean isMarkerDecal(BlockState s, BakedQuad q) {
        Block b = s.getBlock();
        // Bollards drop emissive quads, delineators drop tinted quads, and cones drop quads whose
        // sprite path ends in "_reflective_tape".
        if (b instanceof HydraulicBollardBlock) return q instanceof EmissiveQuad;
        if (b instanceof DelineatorBlock) return q.isTinted();
        return b instanceof TrafficConeBlock && q.getSprite().contents().name().getPath().endsWith("_reflective_tape");
    }

    // Normalizes display-only properties so equal shapes share one cached outline.
    private static BlockState markerModelState(BlockState s) {
        Block b = s.getBlock();
        if (b instanceof HydraulicBollardBlock) {
            // Power is cleared and RAISED is derived from EXTENSION being nonzero; EXTENSION
            // itself stays, so each extension value still has its own entry.
            return s.setValue(HydraulicBollardBlock.POWERED, false)
                    .setValue(HydraulicBollardBlock.RAISED, s.getValue(HydraulicBollardBlock.EXTENSION) != 0);
        }
        if (b instanceof TrafficConeBlock || b instanceof DelineatorBlock) s = s.setValue(TrafficConeBlock.WATERLOGGED, false);
        if (b instanceof DelineatorBlock && s.hasProperty(DelineatorBlock.REFLECTOR_COLOR))
            s = s.setValue(DelineatorBlock.REFLECTOR_COLOR, DyeColor.WHITE);
        return s;
    }

    public static boolean render(PoseStack pose, VertexConsumer lines, BlockState state, BlockPos pos,
                                 double cameraX, double cameraY, double cameraZ) {
        // Returning false here lets TrafficSignOutline go on to its other outline sources.
        if (!supports(state)) return false;
        state = markerModelState(state);
        // Lamp quads with tint index 1 are skipped below.
        boolean lamp = state.getBlock() instanceof StreetLampBaseBlock;
        if (lamp) state = state.setValue(StreetLampBaseBlock.LIT, false).setValue(StreetLampBaseBlock.WATERLOGGED, false);
        if (state.getBlock() instanceof CurvedTrafficPoleBlock) {
            state = state.setValue(CurvedTrafficPoleBlock.WATERLOGGED, false);
            // Parts other than 4 and 5 have their support flags cleared, so those flags do not
            // split their cache entries.
            if (state.getValue(CurvedTrafficPoleBlock.PART) != 4 && state.getValue(CurvedTrafficPoleBlock.PART) != 5)
                state = state.setValue(CurvedTrafficPoleBlock.LAMP_SUPPORT, false).setValue(CurvedTrafficPoleBlock.TOP_SUPPORT, false);
        }
        // Parts 1 and 2 reuse the part-0 model, shifted back so it lines up with this block's position.
        BlockState modelState = state;
        float shiftX = 0f, shiftY = 0f, shiftZ = 0f;
        if (state.getBlock() instanceof CurvedTrafficPoleBlock) {
            int part = state.getValue(CurvedTrafficPoleBlock.PART);
            if (part == 1 || part == 2) {
                modelState = state.setValue(CurvedTrafficPoleBlock.PART, 0);
                // Part 1 moves down one block; part 2 moves against its facing, e.g. facing east
                // (step x 1) gives shiftX -1.
                if (part == 1) shiftY = -1f;
                else {
                    Direction facing = state.getValue(CurvedTrafficPoleBlock.FACING);
                    shiftX = -facing.getStepX();
                    shiftZ = -facing.getStepZ();
                }
            }
        }
        BakedModel model = Minecraft.getInstance().getBlockRenderer().getBlockModel(modelState);
        // The key is the normalized state, not modelState, because parts 0, 1 and 2 share a model
        // but need differently shifted edges.
        Cached cached = CACHE.get(state);
        if (cached == null || cached.model() != model) {
            List<float[]> faces = new ArrayList<>();
            RandomSource random = RandomSource.create(0);
            // Side -1 asks for the quads with no cull face (null direction), then the six
            // directions follow.
            for (int side = -1; side < 6; side++) {
                // Reseeding before each side keeps any random model selection the same on every
                // build.
                random.setSeed(0);
                for (BakedQuad quad : model.getQuads(modelState, side < 0 ? null : Direction.from3DDataValue(side), random)) {
                    if ((state.getBlock() instanceof AsphaltSpeedBumpBlock && quad.isTinted())
                            || (lamp && quad.getTintIndex() == 1) || isMarkerDecal(state, quad)) continue;
                    int[] data = quad.getVertices();
                    // stride is the number of ints per vertex; the first three ints of each vertex
                    // hold its x, y, z as float bits.
                    int stride = data.length / 4;
                    float[] face = new float[12];
                    for (int v = 0; v < 4; v++) for (int c = 0; c < 3; c++)
                        face[v * 3 + c] = Float.intBitsToFloat(data[v * stride + c]);
                    for (int v = 0; v < 4; v++) {
                        face[v * 3] += shiftX; face[v * 3 + 1] += shiftY; face[v * 3 + 2] += shiftZ;
                    }
                    faces.add(face);
                }
            }
            cached = new Cached(model, SelectionMeshEdges.build(faces));
            // The least recently used entry is evicted before the insert, which keeps the cache at
            // 64 entries or fewer.
            if (CACHE.size() >= 64) CACHE.remove(CACHE.keySet().iterator().next());
            CACHE.put(state, cached);
        }

        float[] edges = cached.edges();
        if (edges.length == 0) return false;
        double ox = pos.getX() - cameraX, oy = pos.getY() - cameraY, oz = pos.getZ() - cameraZ;
        // Edges take 15 floats each: two endpoints, a normal at offsets 6 to 8, and further values
        // read by SelectionMeshEdges.visible.
        for (int i = 0; i < edges.length; i += 15) {
            // The negated offset is the camera position relative to the block, which is what the
            // visibility test receives.
            if (!SelectionMeshEdges.visible(edges, i, -ox, -oy, -oz)) continue;
            for (int e = 0; e < 2; e++) {
                int p = i + e * 3;
                // Each pair of vertices forms one line segment in translucent black, using the
                // edge's shared normal.
                lines.addVertex(pose.last().pose(), (float) (ox + edges[p]), (float) (oy + edges[p + 1]),
                                (float) (oz + edges[p + 2])).setColor(0, 0, 0, 0.4f)
                        .setNormal(pose.last(), edges[i + 6], edges[i + 7], edges[i + 8]);
            }
        }
        return true;
    }
}

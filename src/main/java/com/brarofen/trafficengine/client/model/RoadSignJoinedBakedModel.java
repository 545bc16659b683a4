/*
 * Wraps a road sign's baked model so that, when neighbouring signs join horizontally, plate and
 * rail faces are stretched to the shared edges, filler strips are added, and faces lying on a
 * joined edge are dropped. joined builds these lists per join state and side, lit layers sampled
 * surface light onto quads with tint index 110, and both caches are guarded by the lock on the
 * cache array. connectedVertices relies on joinVertices for the stretching and then cuts the
 * strips. Every other BakedModel call goes straight to the wrapped model.
 */
package com.brarofen.trafficengine.client.model;

import com.brarofen.trafficengine.block.RoadInformationSignBlock;
import com.brarofen.trafficengine.block.data.RoadSignLightPosition;
import com.brarofen.trafficengine.block.entity.RoadInformationSignBlockEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RoadSignJoinedBakedModel implements BakedModel{
    /**
     * Record equality covers only the model, the sign kind, the facing and the two mount flags, so
     * states that differ only in other properties share a key.
     */
    public record CacheKey(BakedModel model, RoadInformationSignBlock.Kind kind, Direction facing,
                           boolean mounted, boolean wall){}
    /**
     * Index 0 holds the unsided (null) quad list and each direction sits at its ordinal plus one,
     * matching the seven columns of both caches.
     */
    public static final Direction[] SIDES = {null, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH,
        Direction.WEST, Direction.EAST};
    protected final BakedModel original;
    /**
     * The light value that litCache was last built with, one per join state; it starts at -1 so
     * the first lit call records its value.
     */
    private final int[] cachedLight = {-1, -1, -1, -1};
    /**
     * Lit quad lists indexed by [join state][side index], valid only for cachedLight of the same
     * join state.
     */
    private final List<BakedQuad>[][] litCache = new List[4][7];
    /**
     * Quads are always fetched with this state rather than the state being rendered, so cached
     * lists are shared by every position using this instance.
     */
    private final BlockState prototype;
    private final List<BakedQuad>[][] cache = new List[4][7];

    protected RoadSignJoinedBakedModel(BakedModel original, BlockState state){
        this.original = original;
        prototype = state;
    }

    public static CacheKey key(BakedModel model, BlockState state){
        return new CacheKey(model, ((RoadInformationSignBlock) state.getBlock()).kind(),
            state.getValue(RoadInformationSignBlock.FACING),
            state.getValue(RoadInformationSignBlock.POST_MOUNTED),
            state.getValue(RoadInformationSignBlock.WALL_MOUNTED));
    }

    /**
     * Returns 0 (no joins) when the position holds no sign block entity.
     */
    public static int connections(BlockGetter level, BlockPos pos){
        return level.getBlockEntity(pos) instanceof RoadInformationSignBlockEntity sign ?
            sign.findHorizontalConnections(level) : 0;
    }

    // joins: bit 2 = neighbour on the left, bit 1 = neighbour on the right
    protected List<BakedQuad> joined(Direction side, int joins){
        var sideIndex = side == null ? 0 : side.ordinal() + 1;
        synchronized(cache){
            var cached = cache[joins & 3][sideIndex];
            if(cached != null)return cached;
            // A fixed seed keeps the cached list the same on every build.
            var source = original.getQuads(prototype, side, RandomSource.create(0));
            if(joins == 0){
                // With no joins, the wrapped model's list is cached as is.
                cached = source;
            }else{
                var result = new ArrayList<BakedQuad>(source.size());
                for(var quad : source){
                    // Each quad becomes no arrays (hidden), one, or up to three (itself plus
                    // filler strips).
                    for(var vertices : connectedVertices(quad.getVertices(), prototype, joins)){
                        // Arrays that were left unchanged reuse the original quad, and a
                        // PlacementShadeQuad stays that type through withVertices.
                        result.add(vertices == quad.getVertices() ?
                            quad : quad instanceof PlacementShadeQuad shaded ?
                            shaded.withVertices(vertices) : new BakedQuad(vertices, quad.getTintIndex(),
                            quad.getDirection(), quad.getSprite(), quad.isShade()));
                    }
                }
                // The list is made immutable because it is handed out from the cache to every
                // caller.
                cached = List.copyOf(result);
            }
            cache[joins & 3][sideIndex] = cached;
            return cached;
        }
    }

    public static int surfaceLight(BlockAndTintGetter level, BlockPos pos, BlockState state){
        var sample = RoadSignLightPosition.sample(pos, state);
        return LevelRenderer.getLightColor(level, sample);
    }

    // Quads with tint index 110 get the sampled surface light written into every vertex
    public static BakedQuad surfaceLit(BakedQuad quad, int light){
        if(quad.getTintIndex() != 110)return quad;
        var vertices = quad.getVertices().clone();
        var stride = vertices.length / 4;
        // Offset 6 of each vertex is the packed light slot in this layout; the clone leaves the
        // shared source quad untouched.
        for(var i = 0; i < 4; i++)vertices[i * stride + 6] = light;
        return new BakedQuad(vertices, quad.getTintIndex(), quad.getDirection(),
            quad.getSprite(), quad.isShade());
    }

    protected List<BakedQuad> lit(Direction side, int joins, int light){
        var joinState = joins & 3;
        var sideIndex = side == null ? 0 : side.ordinal() + 1;
        synchronized(cache){
            // A change of light clears every side of this join state only; the other join states
            // keep their entries.
            if(cachedLight[joinState] != light){
                Arrays.fill(litCache[joinState], null);
                cachedLight[joinState] = light;
            }
            var cached = litCache[joinState][sideIndex];
            if(cached != null)return cached;
            // joined takes the same lock again, which is allowed because Java monitors are
            // reentrant.
            var source = joined(side, joinState);
            var result = new ArrayList<BakedQuad>(source.size());
            for(var quad : source)result.add(surfaceLit(quad, light));
            cached = List.copyOf(result);
            litCache[joinState][sideIndex] = cached;
            return cached;
        }
    }

    /**
     * Returns an empty list when joinVertices hides the face, and a single array when nothing
     * needs cutting. Otherwise it returns the unmoved source plus one 3-unit strip for each joined
     * side.
     */
    public static List<int[]> connectedVertices(int[] source, BlockState state, int joins){
        var joined = joinVertices(source, state, joins);
        if(joined == null)return List.of();
        if(joined == source)return List.of(source);
        var facing = state.getValue(RoadInformationSignBlock.FACING);
        var kind = ((RoadInformationSignBlock) state.getBlock()).kind();
        // Canonical sign width in sixteenths: LARGE signs span -24 to 40 (64 units), the others -8
        // to 24.
        var left = kind == RoadInformationSignBlock.Kind.LARGE ? -24D : -8D;
        var right = kind == RoadInformationSignBlock.Kind.LARGE ? 40D : 24D;
        var stride = source.length / 4;
        var minX = Double.POSITIVE_INFINITY;
        var maxX = Double.NEGATIVE_INFINITY;
        for(var i = 0; i < 4; i++){
            var x = canonicalX(source, i * stride, facing);
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
        }
        // A strip is made only if that neighbour exists and the face's edge sits exactly 3 units
        // inside the sign edge, for example minX = -21 on a LARGE sign.
        var joinLeft = (joins & 2) != 0 && Math.abs(minX - left - 3D) < .0001D;
        var joinRight = (joins & 1) != 0 && Math.abs(maxX - right + 3D) < .0001D;
        // Faces narrower than 3 units cannot supply a strip's texture, so they keep only the
        // joined shape.
        if((!joinLeft && !joinRight) || maxX - minX < 3D)return List.of(joined);
        var pieces = new ArrayList<int[]>(3);
        pieces.add(source);
        for(var leftStrip : new boolean[]{true, false}){
            if(!(leftStrip ? joinLeft : joinRight))continue;
            var quad = source.clone();
            for(var vertex = 0; vertex < 4; vertex++){
                var base = vertex * stride;
                var x = canonicalX(source, base, facing);
                var outer = Math.abs(x - minX) < .0001D;
                // Vertices at minX count as outer. A left strip moves them to minX - 3 and the
                // rest to minX; a right strip moves them to maxX and the rest to maxX + 3, so each
                // strip spans the 3-unit gap.
                var target = leftStrip ? outer ? minX - 3D : minX : outer ? maxX : maxX + 3D;
                // cutX picks where the strip samples its texture: minX to minX + 3 for the left
                // strip and maxX - 3 to maxX for the right, repeating the face's outermost 3
                // units.
                var cutX = leftStrip ? outer ? minX : minX + 3D : outer ? maxX - 3D : maxX;
                var neighbor = -1;
                // Looks for the other end of the same horizontal edge: a vertex with a different
                // width position but the same height and the same along-width coordinate (z when
                // facing north or south, otherwise x).
                for(var other = 0; other < 4; other++){
                    if(Math.abs(canonicalX(source, other * stride, facing) - x) <= .0001D)continue;
                    if(Math.abs(Float.intBitsToFloat(source[other * stride + 1]) -
                        Float.intBitsToFloat(source[base + 1])) < 1e-5D &&
                        Math.abs(Float.intBitsToFloat(source[other * stride + (facing.getAxis()
                            == Direction.Axis.Z ? 2 : 0)]) -
                            Float.intBitsToFloat(source[base + (facing.getAxis() ==
                            Direction.Axis.Z ? 2 : 0)])) < 1e-5D){
                        neighbor = other * stride;
                        break;
                    }
                }
                // If a vertex has no such partner, as on a slanted or non-rectangular face, the
                // strips are dropped and only the joined shape is returned.
                if(neighbor < 0)return List.of(joined);
                var neighborX = canonicalX(source, neighbor, facing);
                // For example, x = -21, neighborX = -5 and cutX = -18 give t = 3/16.
                var t = (cutX - x) / (neighborX - x);
                for(var index = 4; index <= 5; index++){
                    var current = Float.intBitsToFloat(source[base + index]);
                    var neighborValue = Float.intBitsToFloat(source[neighbor + index]);
                    quad[base + index] = Float.floatToRawIntBits(
                        (float)(current + (neighborValue - current) * t));
                }
                var axis = facing.getAxis() == Direction.Axis.Z ? 0 : 2;
                // Undoes the canonical mirroring: facing SOUTH or WEST stores 16 minus the model
                // coordinate, so the inverse is also 16 minus it. The width lies along x for
                // Z-facing signs and along z otherwise.
                var coordinate = facing == Direction.SOUTH || facing == Direction.WEST ? 16D - target : target;
                quad[base + axis] = Float.floatToRawIntBits((float) (coordinate / 16D));
            }
            pieces.add(quad);
        }
        return pieces;
    }

    /**
     * Rotates a vertex's width position into the north-facing frame, in sixteenths, so the left
     * and right limits hold for every facing. For example, facing SOUTH, x = 0.25 gives 16 - 4 =
     * 12.
     */
    private static double canonicalX(int[] vertices, int offset, Direction facing){
        var x = Float.intBitsToFloat(vertices[offset]) * 16D;
        var z = Float.intBitsToFloat(vertices[offset + 2]) * 16D;
        return switch(facing){
            case EAST -> z;
            case SOUTH -> 16D - x;
            case WEST -> 16D - z;
            default -> x;
        };
    }

    public static int[] joinVertices(int[] source, BlockState state, int joins){
        // Diagonal signs and the VARIABLE_SPEED kind never change shape.
        if(joins == 0 || state.getValue(RoadInformationSignBlock.DIAGONAL))return source;
        var kind = ((RoadInformationSignBlock) state.getBlock()).kind();
        if(kind == RoadInformationSignBlock.Kind.VARIABLE_SPEED)return source;
        var facing = state.getValue(RoadInformationSignBlock.FACING);
        double left = kind == RoadInformationSignBlock.Kind.LARGE ? -24D : -8D;
        double right = kind == RoadInformationSignBlock.Kind.LARGE ? 40D : 24D;
        var front = RoadInformationSignBlock.frontDepth(kind,
            state.getValue(RoadInformationSignBlock.POST_MOUNTED),
            state.getValue(RoadInformationSignBlock.WALL_MOUNTED));
        // The plate is taken to occupy the half-unit of depth from front to back.
        var back = front + .5D;
        var stride = source.length / 4;
        var x = new double[4];
        var z = new double[4];
        var minZ = Double.POSITIVE_INFINITY;
        var maxZ = Double.NEGATIVE_INFINITY;
        var minY = Double.POSITIVE_INFINITY;
        var maxY = Double.NEGATIVE_INFINITY;
        for(var i = 0; i < 4; i++){
            var offset = i * stride;
            var px = Float.intBitsToFloat(source[offset]) * 16D;
            var pz = Float.intBitsToFloat(source[offset + 2]) * 16D;
            x[i] = switch(facing){
                case EAST -> pz;
                case SOUTH -> 16D - px;
                case WEST -> 16D - pz;
                default -> px;
            };
            // The depth of each vertex in the same north-facing frame.
            z[i] = switch(facing){
                case EAST -> 16D - px;
                case SOUTH -> 16D - pz;
                case WEST -> px;
                default -> pz;
            };
            var py = Float.intBitsToFloat(source[offset + 1]) * 16D;
            minY = Math.min(minY, py);
            maxY = Math.max(maxY, py);
            minZ = Math.min(minZ, z[i]);
            maxZ = Math.max(maxZ, z[i]);
        }
        // A plate face lies wholly inside the plate's depth slab. A rail face sits in the
        // half-unit behind it, is at most 1 unit tall, and exists only when the sign is not wall
        // mounted.
        var plate = minZ >= front - .0001D && maxZ <= back + .0001D;
        var rail = !state.getValue(RoadInformationSignBlock.WALL_MOUNTED) &&
            minZ >= back - .0001D && maxZ <= back + .5001D && maxY - minY <= 1.0001D;
        if(!plate && !rail)return source;
        int[] result = null;
        for(var i = 0; i < 4; i++){
            var target = x[i];
            // Plate vertices within 0.6671 of a joined edge snap onto it (on a LARGE sign, x <
            // -23.3329 moves to -24), while rail vertices snap only from exactly 3 units inside.
            if((joins & 2) != 0 && (plate && x[i] < left + .6671D ||
                rail && Math.abs(x[i] - (left + 3D)) < .0001D))target = left;
            if((joins & 1) != 0 && (plate && x[i] > right - .6671D ||
                rail && Math.abs(x[i] - (right - 3D)) < .0001D))target = right;
            if(Math.abs(target - x[i]) < 1e-5D)continue;
            // The array is cloned only on the first move, so an untouched face returns the very
            // same array, which callers test with ==.
            if(result == null)result = source.clone();
            x[i] = target;
            // Inverts the canonical rotation to get model-space x and z back.
            var px = switch(facing){
                case EAST -> 16D - z[i];
                case SOUTH -> 16D - target;
                case WEST -> z[i];
                default -> target;
            };
            var pz = switch(facing){
                case EAST -> target;
                case SOUTH -> 16D - z[i];
                case WEST -> 16D - target;
                default -> z[i];
            };
            result[i * stride] = Float.floatToRawIntBits((float)(px / 16D));
            result[i * stride + 2] = Float.floatToRawIntBits((float)(pz / 16D));
        }
        // A face lying entirely on a joined edge is hidden
        var onLeft = true;
        var onRight = true;
        // x now holds the snapped values, so a face that was just moved onto the edge counts as
        // well.
        for(var value : x){
            onLeft &= Math.abs(value - left) < .0001D;
            onRight &= Math.abs(value - right) < .0001D;
        }
        // null tells connectedVertices to drop the quad.
        if((onLeft && (joins & 2) != 0) || (onRight && (joins & 1) != 0))return null;
        return result == null ? source : result;
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random){
        // Returns the wrapped model's quads without any joining or surface light.
        return original.getQuads(state, side, random);
    }

    @Override
    public boolean useAmbientOcclusion(){
        return original.useAmbientOcclusion();
    }

    @Override
    public boolean isGui3d(){
        return original.isGui3d();
    }

    @Override
    public boolean usesBlockLight(){
        return original.usesBlockLight();
    }

    @Override
    public boolean isCustomRenderer(){
        return original.isCustomRenderer();
    }

    @Override
    public TextureAtlasSprite getParticleIcon(){
        return original.getParticleIcon();
    }

    @Override
    public ItemTransforms getTransforms(){
        return original.getTransforms();
    }

    @Override
    public ItemOverrides getOverrides(){
        return original.getOverrides();
    }
}

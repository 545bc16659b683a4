/*
 * Wraps another baked model and lays road-marking quads, baked from a flat float mesh, over its
 * quads. A subclass passes the original quads and a mesh to decorate, which drops the original's
 * tint-index-1 quads and, for the unculled list only, appends the mesh's quads from a cache. bake
 * reads the mesh as groups of four xyz corners, rotates each group to a fixed starting corner,
 * picks the face from its normal, and quad packs the vertex data with UVs on the white sprite.
 * Every other model property comes straight from the wrapped model.
 */
package com.brarofen.trafficengine.client.model;

import com.brarofen.trafficengine.item.RoadMarkingMesh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RoadStrokeBakedModel implements BakedModel {
    protected final BakedModel original;
    private final TextureAtlasSprite white;
    /**
     * Keys are compared by array identity, so a cached bake is reused only for the same array
     * instance, and an entry goes away once its array is no longer referenced elsewhere.
     */
    private final Map<float[], List<BakedQuad>> meshes = new WeakHashMap<>();

    protected RoadStrokeBakedModel(BakedModel original, TextureAtlasSprite white) {
        this.original = original;
        this.white = white;
    }

    protected List<BakedQuad> decorate(
            List<BakedQuad> originalQuads, BlockState state, Direction side, float[] mesh
    ) {
        if (mesh == null || mesh.length == 0) {
            return originalQuads;
        }
        // Room for every original quad plus one baked quad per 12 mesh floats.
        List<BakedQuad> modified = new ArrayList<>(originalQuads.size() + mesh.length / 12);
        for (BakedQuad quad : originalQuads) {
            // Baked marking quads carry tint index 1, so any such quads in the original are
            // removed before the new ones are added.
            if (quad.getTintIndex() != 1) {
                modified.add(quad);
            }
        }
        // Markings go only into the side-null list, which the renderer does not cull against
        // neighbouring blocks; the per-face lists keep just the filtered originals.
        if (side == null) {
            // WeakHashMap is not thread-safe, so lookups and inserts are serialized on the map
            // itself.
            synchronized (meshes) {
                modified.addAll(meshes.computeIfAbsent(mesh, this::bake));
            }
        }
        return modified;
    }

    /** When curve is set, the mesh is replaced by its shell before baking. */
    public List<BakedQuad> bake(float[] mesh, boolean curve) {
        return bake(curve ? RoadMarkingMesh.shell(mesh, new float[4]) : mesh);
    }

    public List<BakedQuad> bake(float[] mesh) {
        List<BakedQuad> quads = new ArrayList<>();
        // Horizontal bounds of the whole mesh decide one stroke axis shared by all its quads.
        float minX = Float.POSITIVE_INFINITY, maxX = Float.NEGATIVE_INFINITY;
        float minZ = Float.POSITIVE_INFINITY, maxZ = Float.NEGATIVE_INFINITY;
        for (int i = 0; i + 2 < mesh.length; i += 3) {
            minX = Math.min(minX, mesh[i]); maxX = Math.max(maxX, mesh[i]);
            minZ = Math.min(minZ, mesh[i + 2]); maxZ = Math.max(maxZ, mesh[i + 2]);
        }
        boolean alongX = maxX - minX > maxZ - minZ;
        // A mesh no wider than 0.625 on its narrow axis counts as a strip: for x 0..4 and z
        // 0.4..0.6 the width is 0.2, so curve is true and alongX is true.
        boolean curve = Math.min(maxX - minX, maxZ - minZ) <= 0.625f + 1e-4f;
        float[] ordered = new float[12];
        // Each pass takes four corners of three floats; a tail shorter than 12 floats is ignored.
        for (int start = 0; start + 11 < mesh.length; start += 12) {
            // A rectangle stored as two triangles is merged into a single quad.
            boolean legacyRibbon = start + 23 < mesh.length
                    && legacyRectangle(mesh, start);
            // In a two-triangle rectangle the fourth corner is the second triangle's third vertex,
            // 18 floats in; otherwise it is the group's last vertex.
            int last = start + (legacyRibbon ? 18 : 9);
            // The corner with the smallest x+z becomes the first vertex; rotating by best keeps
            // the winding, so best = 2 gives the order 2, 3, 0, 1.
            int best = 0;
            for (int i = 1; i < 4; i++) {
                int a = corner(start, last, i);
                int b = corner(start, last, best);
                if (mesh[a] + mesh[a + 2] < mesh[b] + mesh[b + 2]) best = i;
            }
            for (int i = 0; i < 4; i++) {
                System.arraycopy(mesh, corner(start, last, (best + i) & 3), ordered, i * 3, 3);
            }
            if (legacyRibbon) {
                // Together with the loop step this skips the 24 floats of both triangles.
                start += 12;
            }
            // Face normal from the sum of the cross products of the quad's two triangles.
            float uX = ordered[3] - ordered[0], uY = ordered[4] - ordered[1], uZ = ordered[5] - ordered[2];
            float vX = ordered[6] - ordered[0], vY = ordered[7] - ordered[1], vZ = ordered[8] - ordered[2];
            float cX = ordered[9] - ordered[0], cY = ordered[10] - ordered[1], cZ = ordered[11] - ordered[2];
            float normalX = uY * vZ - uZ * vY + vY * cZ - vZ * cY;
            float normalY = uZ * vX - uX * vZ + vZ * cX - vX * cZ;
            float normalZ = uX * vY - uY * vX + vX * cY - vY * cX;
            // Only strip meshes pass their shared axis; other quads choose their axis from their
            // own bounds.
            quads.add(quad(ordered, Direction.getNearest(normalX, normalY, normalZ),
                    curve ? alongX : null));
        }
        return List.copyOf(quads);
    }

    private static boolean same(float[] mesh, int a, int b) {
        return mesh[a] == mesh[b] && mesh[a + 1] == mesh[b + 1] && mesh[a + 2] == mesh[b + 2];
    }

    /**
     * Indexes 0 to 2 are the group's first three vertices; index 3 is the vertex at last.
     */
    private static int corner(int start, int last, int index) {
        return index == 3 ? last : start + index * 3;
    }

    private static boolean legacyRectangle(float[] mesh, int start) {
        // Each triangle is stored as four vertices with the last repeated, and the second triangle
        // starts with the first triangle's corners 0 and 2.
        if (!same(mesh, start + 6, start + 9) || !same(mesh, start + 18, start + 21)
                || !same(mesh, start, start + 12) || !same(mesh, start + 6, start + 15)) return false;
        // All four corners must share the first corner's y, and each pair of consecutive edges
        // must be nonzero in length and at right angles in x and z.
        for (int i = 0; i < 4; i++) {
            int a = corner(start, start + 18, i);
            int b = corner(start, start + 18, (i + 1) & 3);
            int c = corner(start, start + 18, (i + 2) & 3);
            if (mesh[a + 1] != mesh[start + 1]) return false;
            double u = mesh[b] - mesh[a], v = mesh[b + 2] - mesh[a + 2];
            double w = mesh[c] - mesh[b], x = mesh[c + 2] - mesh[b + 2];
            if (u * u + v * v < 1e-10 || Math.abs(u * w + v * x) > 1e-6) return false;
        }
        return true;
    }

    private BakedQuad quad(float[] mesh, Direction direction, Boolean stripAlongX) {
        // Eight ints per vertex: position, colour, u and v, a light slot left at zero, and a
        // packed normal.
        int[] data = new int[32];
        float minX = Float.POSITIVE_INFINITY, maxX = Float.NEGATIVE_INFINITY;
        float minZ = Float.POSITIVE_INFINITY, maxZ = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < 12; i += 3) {
            minX = Math.min(minX, mesh[i]); maxX = Math.max(maxX, mesh[i]);
            minZ = Math.min(minZ, mesh[i + 2]); maxZ = Math.max(maxZ, mesh[i + 2]);
        }
        // A given stroke axis takes precedence over the quad's own bounds.
        boolean alongX = stripAlongX != null ? stripAlongX : maxX - minX > maxZ - minZ;
        for (int v = 0; v < 4; v++) {
            int offset = v * 8;
            int source = v * 3;
            float x = mesh[source], y = mesh[source + 1], z = mesh[source + 2];
            data[offset] = Float.floatToRawIntBits(x);
            data[offset + 1] = Float.floatToRawIntBits(y);
            data[offset + 2] = Float.floatToRawIntBits(z);
            data[offset + 3] = 0xFFFFFFFF;
            float crossCoordinate = alongX ? z : x;
            float minCross = alongX ? minZ : minX;
            float spanCross = alongX ? maxZ - minZ : maxX - minX;
            // Centres the cross-axis coordinate on 0.5 and keeps it within 0.125 of it: a strip
            // from z 0.4 to 0.6 maps 0.4 to u 0.4, while a full-width quad is clamped to
            // 0.375..0.625.
            float u = 0.5f + crossCoordinate - (minCross + spanCross * 0.5f);
            u = Math.max(0.375f, Math.min(0.625f, u));
            // Upward faces run v along the stroke axis; any other face uses height.
            float positionInStroke = direction == Direction.UP ? (alongX ? x : z) : y;
            float inset = white.uvShrinkRatio();
            u = 0.5f + (Math.max(0f, Math.min(1f, u)) - 0.5f) * (1f - inset);
            // Shrinks toward the sprite centre by its shrink ratio: with a ratio of 0.01, a
            // position of 1 becomes 0.995.
            positionInStroke = 0.5f + (Math.max(0f, Math.min(1f, positionInStroke)) - 0.5f) * (1f - inset);
            data[offset + 4] = Float.floatToRawIntBits(white.getU(u));
            data[offset + 5] = Float.floatToRawIntBits(white.getV(positionInStroke));
            // Each axis step times 127 is stored as a signed byte, so -1 packs as 129.
            data[offset + 7] = ((direction.getStepX() * 127) & 255)
                    | (((direction.getStepY() * 127) & 255) << 8)
                    | (((direction.getStepZ() * 127) & 255) << 16);
        }
        // Tint index 1 is the one decorate filters on.
        return new BakedQuad(data, 1, direction, white, true);
    }

    /**
     * Returns the wrapped quads unchanged; adding markings is left to callers of decorate.
     */
    @Override public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
        return original.getQuads(state, side, random);
    }

    @Override public boolean useAmbientOcclusion() { return original.useAmbientOcclusion(); }
    @Override public boolean isGui3d() { return original.isGui3d(); }
    @Override public boolean usesBlockLight() { return original.usesBlockLight(); }
    @Override public boolean isCustomRenderer() { return false; }
    @Override public TextureAtlasSprite getParticleIcon() { return original.getParticleIcon(); }
    @Override public ItemTransforms getTransforms() { return original.getTransforms(); }
    @Override public ItemOverrides getOverrides() { return original.getOverrides(); }
}

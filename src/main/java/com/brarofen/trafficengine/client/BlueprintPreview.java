/*
 * Draws a client-side wireframe of the held blueprint tool's selection box or planned placement.
 * tick follows the tool stack in either hand and rebuilds the ghost list from its data when the
 * stack's identity changes. Every fourth tick it moves the anchor to the block being looked at and
 * rechecks which ghosts could be placed. ghosts and valid share indices, and render reads both to
 * draw each ghost's edge mesh offset from the anchor and coloured by validity. invalidate lets
 * block changes inside the preview's bounds force a recheck.
 */
package com.brarofen.trafficengine.client;

import com.brarofen.trafficengine.block.data.EquipmentOutlineGeometry;
import com.brarofen.trafficengine.blueprint.BlueprintPlan;
import com.brarofen.trafficengine.blueprint.BlueprintToolItem;
import com.brarofen.trafficengine.util.ItemData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlueprintPreview {
    /**
     * relative is the offset from the anchor; edges may be an array shared through MESHES, so it
     * is only read.
     */
    private record Ghost(BlockPos relative, float[] edges) {
    }

    /**
     * Edge meshes cached per block state; emptied by every rebuild and clear.
     */
    private static final Map<BlockState, float[]> MESHES = new HashMap<>();
    private static List<Ghost> ghosts = List.of();
    /**
     * valid[i] tells whether ghosts.get(i) could be placed at the current anchor.
     */
    private static boolean[] valid = new boolean[0];
    /**
     * Compared by reference to notice a different tool stack or a new client level.
     */
    private static Object identity, worldIdentity;
    private static BlockPos anchor;
    private static int ticks;
    private static boolean placing, dirty;
    /**
     * The min and max fields bound the ghost offsets and are set only when a placing preview is
     * built.
     */
    private static int placementMode, minX, minY, minZ, maxX, maxY, maxZ;
    /**
     * chunks holds packed keys for the chunks the ghosts cover at the current anchor;
     * chunkSignature hashes their loaded flags and is reset to Long.MIN_VALUE whenever the anchor
     * or the data changes.
     */
    private static long[] chunks = new long[0];
    private static long chunkSignature = Long.MIN_VALUE;

    private BlueprintPreview() {
    }

    public static void clear() {
        identity = null;
        worldIdentity = null;
        anchor = null;
        ghosts = List.of();
        valid = new boolean[0];
        chunks = new long[0];
        dirty = false;
        ticks = 0;
        MESHES.clear();
    }

    /**
     * Marks the preview dirty only while placing, and only for positions inside the
     * anchor-relative box of ghost offsets; the recheck itself waits for the next fourth tick.
     */
    public static void invalidate(BlockPos pos) {
        if (placing && anchor != null && pos.getX() >= anchor.getX() + minX && pos.getX() <= anchor.getX() + maxX && pos.getY() >= anchor.getY() + minY && pos.getY() <= anchor.getY() + maxY && pos.getZ() >= anchor.getZ() + minZ && pos.getZ() <= anchor.getZ() + maxZ)
            dirty = true;
    }

    public static void tick(Minecraft mc) {
        if (mc.level == null || mc.player == null) {
            if (worldIdentity != null) clear();
            return;
        }
        ItemStack stack = mc.player.getMainHandItem();
        if (!(stack.getItem() instanceof BlueprintToolItem)) stack = mc.player.getOffhandItem();
        if (!(stack.getItem() instanceof BlueprintToolItem)) {
            if (identity != null) clear();
            return;
        }
        Object next = ItemData.identity(stack);
        if (worldIdentity != mc.level) {
            clear();
            worldIdentity = mc.level;
        }
        // A new stack identity rebuilds from its data and restarts the tick count, so the next
        // pass comes four ticks later.
        if (next != identity) {
            identity = next;
            rebuild(BlueprintToolItem.data(stack));
            ticks = 0;
        }
        if (++ticks % 4 != 0) return;

        if (placing) {
            // Mode 2 anchors on the targeted block itself; other modes anchor on the neighbouring
            // block on the hit face. Looking at no block gives no anchor, so nothing is drawn.
            BlockPos nextAnchor = mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                    ? placementMode == 2 ? hit.getBlockPos() : hit.getBlockPos().relative(hit.getDirection()) : null;
            if (!Objects.equals(anchor, nextAnchor)) {
                anchor = nextAnchor;
                dirty = true;
                chunkSignature = Long.MIN_VALUE;
                if (anchor != null) {
                    // Pack each covered chunk's x and z into one long key.
                    LongOpenHashSet unique = new LongOpenHashSet();
                    for (Ghost g : ghosts) {
                        // The addition binds before >> 4, so these are the chunk coordinates of
                        // the ghost's world position. For x = -1 and z = 17 the chunks are -1 and
                        // 1; the key holds -1 in its high half and 1 in its low half, which the
                        // casts below read back.
                        long x = anchor.getX() + g.relative.getX() >> 4, z = anchor.getZ() + g.relative.getZ() >> 4;
                        unique.add(x << 32 | z & 0xffffffffL);
                    }
                    chunks = unique.toLongArray();
                }
            }
        }
        if (anchor == null) return;
        // ticks is a multiple of 4 here, so ticks % 20 == 0 rechecks the chunk signature every 20
        // ticks even when nothing marked the preview dirty.
        if (placing && (dirty || ticks % 20 == 0)) {
            // Recheck validity whenever the set of loaded chunks under the preview changes.
            long signature = 1;
            for (long chunk : chunks)
                signature = 31 * signature + (mc.level.getChunkSource().hasChunk((int) (chunk >> 32), (int) chunk) ? 1 : 0);
            if (signature != chunkSignature) {
                chunkSignature = signature;
                dirty = true;
            }
        }
        if (!dirty) return;
        dirty = false;
        // A selection box needs no validity pass; its single entry stays true.
        if (!placing) return;

        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        LongOpenHashSet occupied = new LongOpenHashSet(ghosts.size());
        for (int i = 0; i < ghosts.size(); i++) {
            Ghost ghost = ghosts.get(i);
            p.setWithOffset(anchor, ghost.relative);
            // A ghost is invalid when its block already appeared earlier in the list (occupied.add
            // returns false), its chunk is unloaded, it lies outside build height or the world
            // border, mode 0 finds a non-air block there, or it is farther than 128 blocks from
            // the player.
            valid[i] = occupied.add(p.asLong()) && mc.level.hasChunkAt(p) && mc.level.isInWorldBounds(p)
                    && mc.level.getWorldBorder().isWithinBounds(p)
                    && (placementMode != 0 || mc.level.getBlockState(p).isAir())
                    && mc.player.distanceToSqr(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5) <= 128 * 128;
        }
    }

    private static void rebuild(CompoundTag tag) {
        ghosts = List.of();
        valid = new boolean[0];
        anchor = null;
        MESHES.clear();
        placing = tag.getBoolean("Placing");
        placementMode = BlueprintToolItem.mode(tag);
        dirty = true;
        chunks = new long[0];
        chunkSignature = Long.MIN_VALUE;
        if (!placing) {
            if (!tag.contains("First")) return;
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null || !mc.level.dimension().location().toString().equals(tag.getString("SelectionDimension")))
                return;
            // Example: First (0,64,0) and Second (3,60,40) put the box's corner at (0,60,0) with a
            // size of 4 by 5 by 32, since each side is the span plus one, capped at 32.
            BlockPos first = BlockPos.of(tag.getLong("First")), second = tag.contains("Second") ? BlockPos.of(tag.getLong("Second")) : first;
            anchor = new BlockPos(Math.min(first.getX(), second.getX()), Math.min(first.getY(), second.getY()), Math.min(first.getZ(), second.getZ()));
            double x = Math.min(32, Math.abs(first.getX() - second.getX()) + 1), y = Math.min(32, Math.abs(first.getY() - second.getY()) + 1), z = Math.min(32, Math.abs(first.getZ() - second.getZ()) + 1);
            ghosts = List.of(new Ghost(BlockPos.ZERO, shapeEdges(Shapes.box(0, 0, 0, x, y, z))));
            valid = new boolean[]{true};
            return;
        }
        BlueprintPlan plan = BlueprintToolItem.selected(tag);
        if (plan == null) return;
        int copies = BlueprintToolItem.copies(tag);
        // More than 4096 ghost cells in total leaves the preview empty.
        if (copies * plan.cells().size() > 4096) return;
        // The low two bits select one of four quarter turns.
        List<BlueprintPlan.Cell> cells = plan.rotated(tag.getInt("Rotation") & 3);
        Direction direction = BlueprintToolItem.direction(tag.getInt("Direction"));
        // Copy n is shifted spacing × n blocks along direction, with the step taken from
        // repeatStep.
        int spacing = BlueprintPlan.repeatStep(cells, direction, BlueprintToolItem.spacing(tag));
        List<Ghost> out = new ArrayList<>(copies * cells.size());
        for (int copy = 0; copy < copies; copy++)
            for (BlueprintPlan.Cell cell : cells)
                out.add(new Ghost(cell.pos().relative(direction, spacing * copy), MESHES.computeIfAbsent(cell.state(), BlueprintPreview::mesh)));
        ghosts = List.copyOf(out);
        valid = new boolean[out.size()];
        // These bounds feed the box test in invalidate.
        minX = minY = minZ = Integer.MAX_VALUE;
        maxX = maxY = maxZ = Integer.MIN_VALUE;
        for (Ghost g : ghosts) {
            minX = Math.min(minX, g.relative.getX());
            minY = Math.min(minY, g.relative.getY());
            minZ = Math.min(minZ, g.relative.getZ());
            maxX = Math.max(maxX, g.relative.getX());
            maxY = Math.max(maxY, g.relative.getY());
            maxZ = Math.max(maxZ, g.relative.getZ());
        }
    }

    /**
     * States with their own equipment outline use it. Other states take their shape with no world
     * around them, and a shape lookup that throws is drawn as a full cube.
     */
    private static float[] mesh(BlockState state) {
        if (EquipmentOutlineGeometry.supports(state)) return EquipmentOutlineGeometry.edges(state);
        try {
            return shapeEdges(state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO));
        } catch (RuntimeException unsupported) {
            return shapeEdges(Shapes.block());
        }
    }

    /**
     * Gives public access to the same edge data, computed fresh and not cached in MESHES.
     */
    public static float[] geometry(BlockState state) {
        return mesh(state);
    }

    // Each edge is stored as 9 floats: start point, end point and unit direction.
    private static float[] shapeEdges(VoxelShape shape) {
        List<float[]> edges = new ArrayList<>();
        // Keeps at most the first 64 edges; zero-length edges are skipped because they have no
        // direction to normalise.
        shape.forAllEdges((x, y, z, x2, y2, z2) -> {
            if (edges.size() >= 64) return;
            double dx = x2 - x, dy = y2 - y, dz = z2 - z, length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (length == 0) return;
            edges.add(new float[]{(float) x, (float) y, (float) z, (float) x2, (float) y2, (float) z2, (float) (dx / length), (float) (dy / length), (float) (dz / length)});
        });
        float[] mesh = new float[edges.size() * 9];
        for (int i = 0; i < edges.size(); i++) System.arraycopy(edges.get(i), 0, mesh, i * 9, 9);
        return mesh;
    }

    public static void render(PoseStack pose, VertexConsumer lines, double cameraX, double cameraY, double cameraZ) {
        // Nothing is drawn while a screen is open, before an anchor exists, or when there are no
        // ghosts.
        if (anchor == null || ghosts.isEmpty() || Minecraft.getInstance().screen != null) return;
        PoseStack.Pose matrix = pose.last();
        // Subtracting the camera position from the anchor places the vertices relative to the
        // camera.
        double x = anchor.getX() - cameraX, y = anchor.getY() - cameraY, z = anchor.getZ() - cameraZ;
        for (int n = 0; n < ghosts.size(); n++) {
            Ghost ghost = ghosts.get(n);
            float[] edges = ghost.edges;
            boolean ok = valid[n];
            for (int i = 0; i < edges.length; i += 9) {
                // Each edge emits its two endpoints as a line pair, both using the edge's unit
                // direction as the normal. Valid ghosts get a bluish colour and invalid ones red,
                // both at 0.65 alpha.
                for (int endpoint = 0; endpoint < 2; endpoint++) {
                    int p = i + endpoint * 3;
                    lines.addVertex(matrix.pose(), (float) (x + ghost.relative.getX() + edges[p]), (float) (y + ghost.relative.getY() + edges[p + 1]), (float) (z + ghost.relative.getZ() + edges[p + 2]))
                            .setColor(ok ? 0.15f : 1f, ok ? 0.9f : 0.15f, ok ? 1f : 0.15f, 0.65f).setNormal(matrix, edges[i + 6], edges[i + 7], edges[i + 8]);
                }
            }
        }
    }

}

/*
 * Records paint-brush edits per player so that the most recent one can be reverted. begin
 * snapshots the selected cells and their horizontally adjacent connected road blocks before
 * painting. finish re-snapshots them, keeps only the positions that changed, tags the brush with
 * an id if paint was spent, and pushes an Operation onto that player's bounded history. undo takes
 * the newest operation, checks the dimension and every position before touching anything, restores
 * states, then block-entity data, then neighbour updates, and refunds the spent paint to the brush
 * with the matching id and colour.
 */
package com.brarofen.trafficengine.item;

import com.brarofen.trafficengine.block.ConnectedRoadBlock;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.util.ItemData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.resources.ResourceKey;

/**
 * Keeps the last few paint operations for each player.
 * Every operation stores server-side block and block-entity snapshots.
 */
public final class RoadPaintUndo {
    private static final String BRUSH_ID = "road_paint_brush_id";
    /**
     * Caps the affected positions, neighbours included; begin returns null when a selection plus
     * its road neighbours exceeds 5120 positions.
     */
    private static final int MAX_SNAPSHOTS = 5 * 1024;
    /**
     * Each player's history holds at most three operations; recording a fourth evicts the oldest.
     */
    private static final int MAX_OPERATIONS = 3;
    /**
     * Shared static history; the weak keys let a player's entry disappear once the player object
     * is no longer referenced elsewhere.
     */
    private static final Map<ServerPlayer, Deque<Operation>> HISTORY = new WeakHashMap<>();

    private RoadPaintUndo() {}

    /** Defensive copy; callers may freely reuse their mutable NBT object. */
    record Snapshot(BlockState state, CompoundTag data) {
        /**
         * Record equality compares both the state and the copied tag, which finish relies on to
         * drop positions that did not change.
         */
        Snapshot { data = data == null ? null : data.copy(); }
    }

    /**
     * One changed position, with the set of top-level data keys that differ between before and
     * after.
     */
    static final class Entry {
        final BlockPos pos;
        final Snapshot before;
        final Snapshot after;
        final boolean replacement;
        final Set<String> keys;

        Entry(final BlockPos pos, final Snapshot before, final Snapshot after) {
            this.pos = pos.immutable();
            this.before = before;
            this.after = after;
            // A replacement is when the state changed or either side has no block entity; undo
            // then restores the whole before data instead of individual keys.
            replacement = !before.state.equals(after.state) || before.data == null || after.data == null;
            final Set<String> changed = new LinkedHashSet<>();
            if (!replacement) {
                changed.addAll(before.data.getAllKeys());
                changed.addAll(after.data.getAllKeys());
                // Example: before {a:1,b:2} and after {a:1,b:3,c:4} give keys {b,c}, since a is
                // equal on both sides.
                changed.removeIf(key -> Objects.equals(before.data.get(key), after.data.get(key)));
            }
            keys = Set.copyOf(changed);
        }

        /** Only touches keys changed by this operation and keeps unrelated later state untouched. */
        CompoundTag restoredData(final Snapshot current) {
            // Falls back to the full before data if this entry was a replacement, the state has
            // changed since the paint, or the block entity is now gone.
            if (replacement || !after.state.equals(current.state) || current.data == null) {
                return before.data == null ? null : before.data.copy();
            }
            final CompoundTag data = current.data.copy();
            for (final String key : keys) {
                // Continuing the example, current {a:5,b:3,c:4,d:9} becomes {a:5,b:2,d:9}: b is
                // reset, c is removed, and later changes to a and d survive.
                if (before.data.contains(key)) data.put(key, before.data.get(key).copy());
                else data.remove(key);
            }
            return data;
        }
    }

    /**
     * brushId is null and paintSpent is 0 when the operation used no paint.
     */
    private record Operation(ResourceKey<Level> dimension, List<Entry> entries, UUID brushId,
                             PaintColor color, int paintSpent) {}

    /**
     * Returned by begin before painting and closed by finish afterwards; the before map fixes
     * which positions are compared.
     */
    public static final class Transaction {
        private final ServerLevel level;
        private final ServerPlayer player;
        private final ItemStack brush;
        private final Map<BlockPos, Snapshot> before;
        private final int paintBefore;
        private final PaintColor color;

        private Transaction(final ServerLevel level, final ServerPlayer player,
                            final ItemStack brush, final Map<BlockPos, Snapshot> before) {
            this.level = level;
            this.player = player;
            this.brush = brush;
            this.before = before;
            // Paint and colour are read now so that finish can compute the amount spent as a
            // difference.
            paintBefore = BrushItem.getPaint(brush);
            color = BrushItem.getColor(brush);
        }

        private void finish() {
            final List<Entry> entries = new ArrayList<>();
            before.forEach((pos, previous) -> {
                final Snapshot after = snapshot(level, pos);
                if (!previous.equals(after)) entries.add(new Entry(pos, previous, after));
            });
            // A paint action that changed nothing leaves the history untouched.
            if (entries.isEmpty()) return;

            // Example: 40 paint before and 25 after gives 15 spent; a gain clamps to 0.
            final int spent = Math.max(0, paintBefore - BrushItem.getPaint(brush));
            UUID brushId = null;
            if (spent > 0) {
                final CompoundTag tag = ItemData.getOrCreate(brush);
                // The id is assigned once and kept on the brush, so refund can find the same brush
                // in any inventory slot.
                if (!tag.hasUUID(BRUSH_ID)) tag.putUUID(BRUSH_ID, UUID.randomUUID());
                brushId = tag.getUUID(BRUSH_ID);
                ItemData.set(brush, tag);
            }
            remember(player, new Operation(level.dimension(), List.copyOf(entries), brushId, color, spent));
        }
    }

    private static void remember(final ServerPlayer player, final Operation operation) {
        // Creates the deque lazily on the first recorded operation.
        final Deque<Operation> operations = HISTORY.computeIfAbsent(player, ignored -> new ArrayDeque<>(MAX_OPERATIONS));
        if (operations.size() == MAX_OPERATIONS) operations.removeFirst();
        operations.addLast(operation);
    }

    private static void completeUndo(final ServerPlayer player, final Deque<Operation> operations) {
        operations.removeLast(); // undo is a LIFO stack
        // Drops the map entry when the history empties, so undo reports undo_empty through the
        // null lookup.
        if (operations.isEmpty()) HISTORY.remove(player);
    }

    /**
     * Returns null on the client side, for a non-server player, or for an empty or oversized
     * selection; finish ignores null.
     */
    public static Transaction begin(final Level level, final Player player, final ItemStack brush, final Collection<BlockPos> selected) {
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)
            || selected.isEmpty() || selected.size() > RoadPaintPlan.MAX_CELLS) return null;
        final Set<BlockPos> affected = new LinkedHashSet<>();
        for (final BlockPos pos : selected) {
            affected.add(pos.immutable());
            // Adjacent connected road blocks are snapshotted too, so any change painting makes to
            // them is also reverted; unloaded neighbours are skipped.
            for (final Direction side : Direction.Plane.HORIZONTAL) {
                final BlockPos neighbour = pos.relative(side);
                if (level.isLoaded(neighbour) && level.getBlockState(neighbour).getBlock() instanceof ConnectedRoadBlock)
                    affected.add(neighbour);
            }
        }
        // Guards against the neighbour expansion pushing the snapshot count past MAX_SNAPSHOTS.
        if (affected.size() > MAX_SNAPSHOTS) return null;
        final Map<BlockPos, Snapshot> before = new LinkedHashMap<>();
        for (final BlockPos pos : affected) before.put(pos, snapshot(serverLevel, pos));
        return new Transaction(serverLevel, serverPlayer, brush, before);
    }

    public static void finish(final Transaction transaction) { if (transaction != null) transaction.finish(); }

    private static Snapshot snapshot(final ServerLevel level, final BlockPos pos) {
        final BlockEntity entity = level.getBlockEntity(pos);
        // Block entities are saved without metadata; a position without one stores null data.
        return new Snapshot(level.getBlockState(pos), entity == null ? null : entity.saveWithoutMetadata(level.registryAccess()));
    }

    public static void undo(final ServerPlayer player, final ItemStack heldBrush) {
        final Deque<Operation> operations = HISTORY.get(player);
        final Operation operation = operations == null ? null : operations.peekLast();
        if (operation == null) { message(player, "undo_empty"); return; }
        final ServerLevel level = player.serverLevel();
        if (!level.dimension().equals(operation.dimension)) { message(player, "undo_dimension"); return; }

        final Map<BlockPos, CompoundTag> restored = new LinkedHashMap<>();
        // Every position is checked before anything is changed, so a failing check aborts the
        // whole undo and keeps the operation in history.
        for (final Entry entry : operation.entries) {
            if (!level.isLoaded(entry.pos) || !level.mayInteract(player, entry.pos)
                || !player.mayUseItemAt(entry.pos, Direction.UP, heldBrush)) {
                message(player, "undo_unavailable");
                return;
            }
            final Snapshot current = snapshot(level, entry.pos);
            restored.put(entry.pos, entry.restoredData(current));
        }

        for (final Entry entry : operation.entries) // no intermediate neighbour reactions
            level.setBlock(entry.pos, entry.before.state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        // The block entity is looked up after all states are set, so the data goes into whichever
        // entity now sits at the position.
        for (final Entry entry : operation.entries) {
            final CompoundTag data = restored.get(entry.pos);
            final BlockEntity entity = level.getBlockEntity(entry.pos);
            if (data != null && entity != null) {
                entity.loadWithComponents(data, level.registryAccess());
                entity.setChanged();
            }
            // Tells clients that the position went from the after state back to the before state.
            level.sendBlockUpdated(entry.pos, entry.after.state, entry.before.state, Block.UPDATE_ALL);
        }
        // Neighbours are notified only once every state and its data are back in place.
        for (final Entry entry : operation.entries)
            level.updateNeighborsAt(entry.pos, entry.before.state.getBlock());

        // The operation is removed only after a successful restore, then its paint is refunded.
        completeUndo(player, operations);
        refund(player, operation);
        // Clears the selection stored on the held brush.
        ItemData.edit(heldBrush, RoadPainting::clearSelection);
        player.getInventory().setChanged();
        level.playSound(null, player.blockPosition(), SoundEvents.SLIME_BLOCK_PLACE,
            SoundSource.PLAYERS, 0.6F, 1.5F);
        message(player, "undo_done");
    }

    private static void refund(final ServerPlayer player, final Operation operation) {
        // Nothing is refunded for operations that spent no paint.
        if (operation.brushId == null || operation.paintSpent == 0) return;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            final ItemStack brush = player.getInventory().getItem(slot);
            final CompoundTag tag = ItemData.get(brush);
            // Refunds only the first brush whose id and colour both match; a brush that has since
            // switched colour gets nothing.
            if (brush.getItem() instanceof BrushItem && tag != null && tag.hasUUID(BRUSH_ID)
                && tag.getUUID(BRUSH_ID).equals(operation.brushId)
                && BrushItem.getColor(brush) == operation.color) {
                // The refund is capped at MAX_PAINT, so any excess over the cap is lost.
                tag.putInt("paint", Math.min(BrushItem.MAX_PAINT,
                    BrushItem.getPaint(brush) + operation.paintSpent));
                ItemData.set(brush, tag);
                return;
            }
        }
    }

    private static void message(final ServerPlayer player, final String key) {
        // Keys are appended to the paint brush translation prefix and shown on the action bar.
        player.displayClientMessage(Component.translatable("item.trafficengine.paint_brush." + key), true);
    }
}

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

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;

/**
 * Keeps the last few paint operations for each player.
 * Every operation stores server-side block and block-entity snapshots.
 */
public final class RoadPaintUndo {
    /**
     * Tag key for the UUID that ties a refund to the brush that paid.
     */
    private static final String BRUSH_ID = "road_paint_brush_id";
    /**
     * begin refuses a selection whose positions plus road neighbours exceed this.
     */
    private static final int MAX_SNAPSHOTS = 5 * 1024;
    /**
     * Depth of each player's history; the oldest entry is dropped first.
     */
    private static final int MAX_OPERATIONS = 3;
    /**
     * Weak keys let a player object that is no longer referenced drop its history.
     */
    private static final Map<class_3222, Deque<Operation>> HISTORY = new WeakHashMap<>();

    private RoadPaintUndo() {}

    /** Defensive copy; callers may freely reuse their mutable NBT object. */
    record Snapshot(class_2680 state, class_2487 data) {
        Snapshot { data = data == null ? null : data.method_10553(); }
    }

    static final class Entry {
        final class_2338 pos;
        final Snapshot before;
        final Snapshot after;
        final boolean replacement;
        final Set<String> keys;

        Entry(final class_2338 pos, final Snapshot before, final Snapshot after) {
            this.pos = pos.method_10062();
            this.before = before;
            this.after = after;
            // A replacement restores the whole before data. Otherwise only keys that were added,
            // removed or changed are kept, e.g. before {a:1,b:2} and after {a:1,b:3,c:4} give
            // {b,c}.
            replacement = !before.state.equals(after.state) || before.data == null || after.data == null;
            final Set<String> changed = new LinkedHashSet<>();
            if (!replacement) {
                changed.addAll(before.data.method_10541());
                changed.addAll(after.data.method_10541());
                changed.removeIf(key -> Objects.equals(before.data.method_10580(key), after.data.method_10580(key)));
            }
            keys = Set.copyOf(changed);
        }

        /** Only touches keys changed by this operation and keeps unrelated later state untouched. */
        class_2487 restoredData(final Snapshot current) {
            // If the state has changed since, all saved data is restored. Otherwise, continuing
            // the example, current {a:5,b:3,c:4} becomes {a:5,b:2}.
            if (replacement || !after.state.equals(current.state) || current.data == null) {
                return before.data == null ? null : before.data.method_10553();
            }
            final class_2487 data = current.data.method_10553();
            for (final String key : keys) {
                if (before.data.method_10545(key)) data.method_10566(key, before.data.method_10580(key).method_10707());
                else data.method_10551(key);
            }
            return data;
        }
    }

    private record Operation(class_5321<class_1937> dimension, List<Entry> entries, java.util.UUID brushId,
                             PaintColor color, int paintSpent) {}

    /**
     * Captures before-snapshots and the brush's paint at begin; finish diffs them against the
     * world.
     */
    public static final class Transaction {
        private final class_3218 level;
        private final class_3222 player;
        private final class_1799 brush;
        private final Map<class_2338, Snapshot> before;
        private final int paintBefore;
        private final PaintColor color;

        private Transaction(final class_3218 level, final class_3222 player,
                            final class_1799 brush, final Map<class_2338, Snapshot> before) {
            this.level = level;
            this.player = player;
            this.brush = brush;
            this.before = before;
            paintBefore = BrushItem.getPaint(brush);
            color = BrushItem.getColor(brush);
        }

        private void finish() {
            final List<Entry> entries = new ArrayList<>();
            before.forEach((pos, previous) -> {
                final Snapshot after = snapshot(level, pos);
                if (!previous.equals(after)) entries.add(new Entry(pos, previous, after));
            });
            // A paint that changed nothing is not remembered, so it cannot push out an earlier
            // undo.
            if (entries.isEmpty()) return;

            // Clamped to 0 if the brush gained paint meanwhile. The brush gets a UUID only once
            // paint is spent, and it keeps the same id afterwards.
            final int spent = Math.max(0, paintBefore - BrushItem.getPaint(brush));
            java.util.UUID brushId = null;
            if (spent > 0) {
                final class_2487 tag = ItemData.getOrCreate(brush);
                if (!tag.method_25928(BRUSH_ID)) tag.method_25927(BRUSH_ID, UUID.randomUUID());
                brushId = tag.method_25926(BRUSH_ID);
                ItemData.set(brush, tag);
            }
            remember(player, new Operation(level.method_27983(), List.copyOf(entries), brushId, color, spent));
        }
    }

    private static void remember(final class_3222 player, final Operation operation) {
        final Deque<Operation> operations = HISTORY.computeIfAbsent(player, ignored -> new ArrayDeque<>(MAX_OPERATIONS));
        if (operations.size() == MAX_OPERATIONS) operations.removeFirst();
        operations.addLast(operation);
    }

    private static void completeUndo(final class_3222 player, final Deque<Operation> operations) {
        operations.removeLast(); // undo is a LIFO stack
        if (operations.isEmpty()) HISTORY.remove(player);
    }

    public static Transaction begin(final class_1937 level, final class_1657 player, final class_1799 brush, final Collection<class_2338> selected) {
        // Returns null off the server, for non-server players, or for empty or oversized
        // selections; finish(null) does nothing.
        if (!(level instanceof class_3218 serverLevel) || !(player instanceof class_3222 serverPlayer)
            || selected.isEmpty() || selected.size() > 1024) return null;
        final Set<class_2338> affected = new LinkedHashSet<>();
        for (final class_2338 pos : selected) {
            affected.add(pos.method_10062());
            // Adjacent ConnectedRoadBlock neighbours are snapshotted too, so their changes are
            // undone with the selection.
            for (final class_2350 side : class_2350.class_2353.field_11062) {
                final class_2338 neighbour = pos.method_10093(side);
                if (level.method_8477(neighbour) && level.method_8320(neighbour).method_26204() instanceof ConnectedRoadBlock)
                    affected.add(neighbour);
            }
        }
        if (affected.size() > MAX_SNAPSHOTS) return null;
        final Map<class_2338, Snapshot> before = new LinkedHashMap<>();
        for (final class_2338 pos : affected) before.put(pos, snapshot(serverLevel, pos));
        return new Transaction(serverLevel, serverPlayer, brush, before);
    }

    public static void finish(final Transaction transaction) { if (transaction != null) transaction.finish(); }

    private static Snapshot snapshot(final class_3218 level, final class_2338 pos) {
        final class_2586 entity = level.method_8321(pos);
        return new Snapshot(level.method_8320(pos), entity == null ? null : entity.method_38244(level.method_30349()));
    }

    public static void undo(final class_3222 player, final class_1799 heldBrush) {
        final Deque<Operation> operations = HISTORY.get(player);
        final Operation operation = operations == null ? null : operations.peekLast();
        if (operation == null) { message(player, "undo_empty"); return; }
        final class_3218 level = player.method_51469();
        if (!level.method_27983().equals(operation.dimension)) { message(player, "undo_dimension"); return; }

        // All checks and restored data are computed before any write, so a refusal leaves the
        // world and history intact.
        final Map<class_2338, class_2487> restored = new LinkedHashMap<>();
        for (final Entry entry : operation.entries) {
            if (!level.method_8477(entry.pos) || !level.method_8505(player, entry.pos)
                || !player.method_7343(entry.pos, class_2350.field_11036, heldBrush)) {
                message(player, "undo_unavailable");
                return;
            }
            final Snapshot current = snapshot(level, entry.pos);
            restored.put(entry.pos, entry.restoredData(current));
        }

        for (final Entry entry : operation.entries) // no intermediate neighbour reactions
            level.method_8652(entry.pos, entry.before.state, 18);
        // Data is applied only once every state is back, and only where a block entity exists.
        for (final Entry entry : operation.entries) {
            final class_2487 data = restored.get(entry.pos);
            final class_2586 entity = level.method_8321(entry.pos);
            if (data != null && entity != null) {
                entity.method_58690(data, level.method_30349());
                entity.method_5431();
            }
            level.method_8413(entry.pos, entry.after.state, entry.before.state, 3);
        }
        // Neighbours are notified only after every position holds its restored state.
        for (final Entry entry : operation.entries)
            level.method_8452(entry.pos, entry.before.state.method_26204());

        completeUndo(player, operations);
        refund(player, operation);
        ItemData.edit(heldBrush, RoadPainting::clearSelection);
        player.method_31548().method_5431();
        level.method_8396(null, player.method_24515(), class_3417.field_14788,
            class_3419.field_15248, 0.6F, 1.5F);
        message(player, "undo_done");
    }

    private static void refund(final class_3222 player, final Operation operation) {
        // Refunds only the first brush whose id and colour still match, capped at 128 paint. With
        // no match the undo still completes without a refund.
        if (operation.brushId == null || operation.paintSpent == 0) return;
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            final class_1799 brush = player.method_31548().method_5438(slot);
            final class_2487 tag = ItemData.get(brush);
            if (brush.method_7909() instanceof BrushItem && tag != null && tag.method_25928(BRUSH_ID)
                && tag.method_25926(BRUSH_ID).equals(operation.brushId)
                && BrushItem.getColor(brush) == operation.color) {
                tag.method_10569("paint", Math.min(128,
                    BrushItem.getPaint(brush) + operation.paintSpent));
                ItemData.set(brush, tag);
                return;
            }
        }
    }

    private static void message(final class_3222 player, final String key) {
        player.method_7353(class_2561.method_43471("item.trafficengine.paint_brush." + key), true);
    }
}

/*
 * Keeps one undo history per player for blueprint placements and undoes it one step at a time.
 * capture records each placed cell's state and block-entity data, the refund items and any
 * replaced cells, along with a byte estimate. remember files a list of such copies under the
 * player, evicting expired or oldest histories to stay under the player and byte caps. start
 * checks a history and moves it from HISTORY into the PENDING queue. Each tick call then undoes
 * one copy for the head entry and requeues it, and a blocked or failed step puts the copies not
 * yet undone back through remember.
 */
package com.brarofen.trafficengine.blueprint;

import com.brarofen.trafficengine.TrafficEngine;
import com.brarofen.trafficengine.util.ItemData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class BlueprintUndo {
    /**
     * Caps: 8 stored histories and 8 queued undos, 512 KiB per history (524288 bytes, room for
     * 8192 cells without block entities at 64 bytes each) and 2 MiB across all stored histories.
     */
    public static final int MAX_PLAYERS = 8, MAX_HISTORY_BYTES = 512 * 1024, MAX_CACHE_BYTES = 2 * 1024 * 1024;

    private BlueprintUndo() {
    }

    public record Cell(BlockPos pos, BlockState state, CompoundTag data) {
    }

    /**
     * One placement step: cells are the blocks as placed, refund the items handed back on undo,
     * bytes the size estimate, and before the non-air blocks that the placement replaced. The
     * compact constructor turns every list into an unmodifiable copy.
     */
    public record Copy(List<Cell> cells, List<ItemStack> refund, int bytes, List<Cell> before) {
        public Copy(List<Cell> cells, List<ItemStack> refund, int bytes) {
            this(cells, refund, bytes, List.of());
        }

        public Copy {
            cells = List.copyOf(cells);
            refund = List.copyOf(refund);
            before = List.copyOf(before);
        }
    }

    /**
     * expires is a System.nanoTime deadline; bytes is the sum of the copies' estimates and is the
     * amount cachedBytes tracks for this entry.
     */
    private record History(String dimension, List<Copy> copies, int bytes, long expires) {
    }

    /**
     * remaining counts the copies still to undo; the next one undone is copies[remaining - 1], so
     * copies come off last-first.
     */
    private record Pending(ServerPlayer player, ItemStack tool, History history, int remaining) {
    }

    private static final LinkedHashMap<UUID, History> HISTORY = new LinkedHashMap<>();
    private static final ArrayDeque<Pending> PENDING = new ArrayDeque<>();
    private static final long LIFETIME_NANOS = 10L * 60L * 1_000_000_000L;
    /**
     * Running byte total over HISTORY; forget, the expiry sweep in remember and clear are the
     * paths that remove entries, and each of them keeps this total in step.
     */
    private static int cachedBytes;

    public static void clear() {
        HISTORY.clear();
        PENDING.clear();
        cachedBytes = 0;
    }

    private static void forget(UUID id) {
        History old = HISTORY.remove(id);
        if (old != null) cachedBytes -= old.bytes;
    }

    public static void invalidate(UUID id) {
        forget(id);
    }

    /**
     * Linear scan of the queue, which start keeps to at most MAX_PLAYERS entries.
     */
    public static boolean busy(UUID id) {
        return PENDING.stream().anyMatch(p -> p.player.getUUID().equals(id));
    }

    /**
     * Returns the block entity's saved tag, or null when the position has no block entity;
     * unchanged compares against that same null.
     */
    public static CompoundTag snapshot(ServerLevel world, BlockPos pos) {
        var entity = world.getBlockEntity(pos);
        return entity == null ? null : entity.saveWithoutMetadata(world.registryAccess());
    }

    /**
     * Each position costs 64 bytes plus its tag size, and each refund stack costs the same plus
     * its item data. For example, 3 plain blocks and one stack without item data come to 4 × 64 =
     * 256 bytes. Null means the step is too large to keep; the check inside the block loop stops
     * an oversized selection before it reads every cell.
     */
    public static Copy capture(ServerLevel world, List<BlockPos> positions, List<ItemStack> refund) {
        List<Cell> cells = new ArrayList<>(positions.size());
        int bytes = 0;
        for (BlockPos pos : positions) {
            CompoundTag data = snapshot(world, pos);
            bytes += 64 + (data == null ? 0 : data.sizeInBytes());
            if (bytes > MAX_HISTORY_BYTES) return null;
            cells.add(new Cell(pos, world.getBlockState(pos), data));
        }
        for (ItemStack stack : refund) {
            CompoundTag data = ItemData.get(stack);
            bytes += 64 + (data == null ? 0 : data.sizeInBytes());
        }
        return bytes > MAX_HISTORY_BYTES ? null : new Copy(cells, refund, bytes);
    }

    /**
     * Air cells in before are dropped because nothing has to be put back there. Each kept cell
     * costs the same 64 bytes plus its tag, and the result is again null past the cap.
     */
    public static Copy capture(ServerLevel world, List<BlockPos> positions, List<ItemStack> refund,
            List<Cell> before) {
        Copy placed = capture(world, positions, refund);
        if (placed == null) return null;
        List<Cell> replaced = before.stream().filter(c -> !c.state().isAir()).toList();
        int bytes = placed.bytes();
        for (Cell c : replaced) bytes += 64 + (c.data() == null ? 0 : c.data().sizeInBytes());
        return bytes > MAX_HISTORY_BYTES ? null : new Copy(placed.cells(), refund, bytes, replaced);
    }

    /**
     * Every cell is cleared before any is set, so no old state lingers next to a freshly restored
     * one. The flags are the UPDATE_CLIENTS | UPDATE_KNOWN_SHAPE pair used in tick; they send
     * no neighbour updates.
     */
    public static void restore(ServerLevel world, List<Cell> cells) {
        for (Cell c : cells) {
            world.removeBlockEntity(c.pos());
            world.setBlock(c.pos(), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
        for (Cell c : cells) if (!c.state().isAir()) world.setBlock(c.pos(), c.state(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        // BlockState values are compared by reference. A mismatch means the world refused or
        // altered the state, and the exception reports it before any block-entity data is loaded.
        for (Cell c : cells) if (world.getBlockState(c.pos()) != c.state()) throw new IllegalStateException("Restore rejected");
        for (Cell c : cells) if (c.data() != null) {
            var entity = world.getBlockEntity(c.pos());
            if (entity == null) throw new IllegalStateException("Missing restored block entity");
            // A copy is loaded, so the tag held in the history stays untouched and can be restored
            // again.
            entity.loadWithComponents(c.data().copy(), world.registryAccess());
            entity.setChanged();
        }
    }

    /**
     * The player's old entry is dropped first, so an empty or oversized list leaves the player
     * with no history at all.
     */
    public static void remember(UUID player, String dimension, List<Copy> copies) {
        forget(player);
        int bytes = copies.stream().mapToInt(Copy::bytes).sum();
        if (copies.isEmpty() || bytes > MAX_HISTORY_BYTES) return;
        long now = System.nanoTime();
        // Expired histories are swept before any live one is evicted.
        var entries = HISTORY.entrySet().iterator();
        while (entries.hasNext()) {
            var e = entries.next();
            if (e.getValue().expires <= now) {
                cachedBytes -= e.getValue().bytes;
                entries.remove();
            }
        }
        // Evict the oldest histories until both the player and byte limits fit.
        while (HISTORY.size() >= MAX_PLAYERS || cachedBytes + bytes > MAX_CACHE_BYTES)
            forget(HISTORY.keySet().iterator().next());
        // The player's key was removed above, so put appends it at the end of the insertion order
        // and it becomes the newest entry.
        HISTORY.put(player, new History(dimension, List.copyOf(copies), bytes, now + LIFETIME_NANOS));
        cachedBytes += bytes;
    }

    /**
     * States are compared by identity and tags with equals, so two nulls (no block entity then and
     * now) count as a match.
     */
    public static boolean unchanged(Cell cell, BlockState state, CompoundTag data) {
        return cell.state == state && Objects.equals(cell.data, data);
    }

    /**
     * Fails the whole copy at the first cell that is outside the permitted reach of 128, no longer
     * matches its placed state and data, or, when hooks is true, is refused by the break event.
     */
    private static boolean valid(ServerPlayer player, ItemStack tool, Copy copy, boolean hooks) {
        ServerLevel world = (ServerLevel) player.level();
        for (Cell c : copy.cells) {
            if (!BlueprintPlacement.permitted(player, c.pos, tool, 128)
                    || !unchanged(c, world.getBlockState(c.pos), snapshot(world, c.pos))
                    || hooks && !BlueprintHooks.canRemove(player, c.pos, c.state)) return false;
        }
        return true;
    }

    /**
     * Checks run in this order: a live history, room in the queue with nothing already queued for
     * this player, the same dimension, then every copy still valid without hooks. Only after all
     * of them pass is the history taken out of HISTORY and queued, so it cannot be started twice.
     */
    public static void start(ServerPlayer player, ItemStack tool) {
        History history = HISTORY.get(player.getUUID());
        if (history == null || history.expires <= System.nanoTime()) {
            forget(player.getUUID());
            BlueprintToolItem.message(player, "nothing_to_undo");
            return;
        }
        if (PENDING.size() >= MAX_PLAYERS || busy(player.getUUID())) {
            BlueprintToolItem.message(player, "busy");
            return;
        }
        if (!history.dimension.equals(player.level().dimension().location().toString())) {
            BlueprintToolItem.message(player, "undo_blocked");
            return;
        }
        for (Copy copy : history.copies)
            if (!valid(player, tool, copy, false)) {
                BlueprintToolItem.message(player, "undo_blocked");
                return;
            }
        forget(player.getUUID());
        PENDING.add(new Pending(player, tool, history, history.copies.size()));
    }

    /**
     * Serves one queued player per call and returns false only when the queue was empty.
     */
    public static boolean tick() {
        Pending pending = PENDING.poll();
        if (pending == null) return false;
        ServerPlayer player = pending.player;
        History history = pending.history;
        Copy copy = history.copies.get(pending.remaining - 1);
        // Blocked when the player is gone or dead, is in another dimension, holds the exact tool
        // stack in neither hand, or a cell fails validation. The copies not yet undone, this one
        // included, go back into the history.
        if (player.isRemoved() || !player.isAlive()
                || !history.dimension.equals(player.level().dimension().location().toString())
                || player.getMainHandItem() != pending.tool && player.getOffhandItem() != pending.tool
                || !valid(player, pending.tool, copy, true) || !valid(player, pending.tool, copy, false)) {
            remember(player.getUUID(), history.dimension, history.copies.subList(0, pending.remaining));
            BlueprintToolItem.message(player, "undo_blocked");
            return true;
        }

        ServerLevel world = (ServerLevel) player.level();
        boolean removed = false;
        BlueprintPlacement.beginWriting();
        try {
            // Cells are cleared in reverse of their capture order. Air cells had nothing placed,
            // so they are skipped, and a refused setBlock aborts the step.
            for (int i = copy.cells.size() - 1; i >= 0; i--) {
                Cell c = copy.cells.get(i);
                if (!c.state.isAir()) {
                    world.removeBlockEntity(c.pos);
                    if (!world.setBlock(c.pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE))
                        throw new IllegalStateException("Removal rejected");
                }
            }
            // The replaced blocks come back only after every placed block is gone.
            restore(world, copy.before);
            removed = true;
        } catch (RuntimeException failure) {
            // Put the placed blocks back so a failed undo leaves the world as it was.
            restore(world, copy.cells);
            TrafficEngine.LOGGER.warn("Blueprint undo aborted: {}", failure.getClass().getSimpleName());
        } finally {
            // endWriting still runs if the recovery restore throws; that exception then propagates
            // out of tick.
            BlueprintPlacement.endWriting();
        }
        if (!removed) {
            remember(player.getUUID(), history.dimension, history.copies.subList(0, pending.remaining));
            BlueprintToolItem.message(player, "undo_blocked");
            return true;
        }
        // Removal and restore used flags that send no neighbour updates, so shape and neighbour
        // updates go out here, once the whole step has succeeded.
        for (Cell c : copy.cells) {
            world.getBlockState(c.pos).updateNeighbourShapes(world, c.pos, Block.UPDATE_CLIENTS);
            world.updateNeighborsAt(c.pos, c.state.getBlock());
        }
        // Each refund is copied so the stored stack is left intact; whatever the inventory cannot
        // take is dropped at the player.
        for (ItemStack original : copy.refund) {
            ItemStack refund = original.copy();
            if (!player.getInventory().add(refund)) player.drop(refund, false);
        }
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
        // Requeuing at the tail lets queued players take turns, one copy per tick call. The last
        // copy sends the finished message instead.
        if (pending.remaining > 1) PENDING.add(new Pending(player, pending.tool, history, pending.remaining - 1));
        else BlueprintToolItem.message(player, "undone");
        return true;
    }
}

/*
 * Captures a selected box of blocks into a plan stored on the tool item, and later places that
 * plan into the world as one or more evenly spaced copies. capture reads both selection corners
 * from the tool data, checks every block, and saves each non-air state with its block-entity data
 * as an offset from the box minimum. start re-checks the plan, dry-runs every copy for overlaps
 * and materials, and queues a Job. The server tick handler then advances one queued job by one
 * copy per tick. Each Job writes blocks while the WRITING flag is set, rolls back on failure,
 * charges items, and gathers undo data that finish passes to BlueprintUndo.
 */
package com.brarofen.trafficengine.blueprint;

import com.brarofen.trafficengine.TrafficEngine;
import com.brarofen.trafficengine.block.CurvedTrafficPoleBlock;
import com.brarofen.trafficengine.block.LedDeviceBlock;
import com.brarofen.trafficengine.block.LedDevicePartBlock;
import com.brarofen.trafficengine.util.ItemData;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class BlueprintPlacement {

    /**
     * Queue shared by every player. start allows at most 8 entries and one per player. A job that
     * still has copies is re-added at the tail, so queued jobs take turns one copy at a time.
     */
    private static final ArrayDeque<Job> JOBS = new ArrayDeque<>();
    /**
     * Per-thread flag that is true while blocks are being written, either by Job.tick or between
     * beginWriting and endWriting. It starts as false.
     */
    private static final ThreadLocal<Boolean> WRITING = ThreadLocal.withInitial(() -> false);

    private BlueprintPlacement() {
    }

    /**
     * Other threads never see this thread's flag, so the result describes only the calling thread.
     */
    public static boolean writing() {
        return WRITING.get();
    }

    static void beginWriting() {
        WRITING.set(true);
    }

    /**
     * remove() is used instead of set(false), so the next get falls back to the initial value of
     * false.
     */
    static void endWriting() {
        WRITING.remove();
    }

    /**
     * Every call registers another pair of handlers, so calling it twice would advance jobs twice
     * per tick.
     */
    public static void init() {
        // Undo work takes priority; otherwise one queued job advances by one copy per tick.
        TickEvent.SERVER_POST.register(server -> {
            if (BlueprintUndo.tick()) {
                return;
            }
            Job job = JOBS.poll();
            if (job == null) {
                return;
            }
            // true means copies remain. Otherwise finish hands any collected undo data to
            // BlueprintUndo.
            if (job.tick()) {
                JOBS.add(job);
            } else {
                job.finish();
            }
        });
        // Pending jobs are dropped without finish, so copies they already placed get no undo
        // entry.
        LifecycleEvent.SERVER_STOPPED.register(server -> {
            JOBS.clear();
            BlueprintUndo.clear();
        });
    }

    /**
     * The selection must hold both corners and belong to the player's current dimension. Example:
     * corners (2,5,9) and (0,7,9) give min (0,5,9) and size (3,3,1).
     */
    public static void capture(ServerPlayer player, ItemStack tool) {
        CompoundTag tag = BlueprintToolItem.data(tool);
        if (!player.mayBuild() || !tag.contains("First") || !tag.contains("Second")
                || !tag.getString("SelectionDimension").equals(player.level().dimension().location().toString())) {
            BlueprintToolItem.message(player, "select_first");
            return;
        }
        BlockPos a = BlockPos.of(tag.getLong("First"));
        BlockPos b = BlockPos.of(tag.getLong("Second"));
        BlockPos min = new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
        BlockPos size = new BlockPos(
                Math.abs(a.getX() - b.getX()) + 1,
                Math.abs(a.getY() - b.getY()) + 1,
                Math.abs(a.getZ() - b.getZ()) + 1);
        if (!BlueprintPlan.validSize(size)) {
            BlueprintToolItem.message(player, "too_large");
            return;
        }
        List<BlueprintPlan.Cell> cells = new ArrayList<>();
        // The range runs from min to min+size-1 inclusive, which is exactly the box. Every
        // position, air included, must pass permitted at reach 128, so one refused position aborts
        // the whole capture.
        for (BlockPos p : BlockPos.betweenClosed(min, min.offset(size).offset(-1, -1, -1))) {
            if (!permitted(player, p, tool, 128)) {
                BlueprintToolItem.message(player, "blocked");
                return;
            }
            BlockState state = player.level().getBlockState(p);
            if (state.isAir()) {
                continue;
            }
            BlockEntity entity = player.level().getBlockEntity(p);
            // Refused states are unbreakable blocks (negative destroy speed), states that need a
            // block entity but have none, entities whose data allowedData rejects, and blocks that
            // have a cost but no material item.
            if (state.getDestroySpeed(player.level(), p) < 0.0F
                    || state.hasBlockEntity() && entity == null
                    || entity != null && !BlueprintPlan.allowedData(entity)
                    || BlueprintPlan.cost(state) > 0 && BlueprintPlan.material(state) == Items.AIR) {
                BlueprintToolItem.message(player, "unsupported");
                return;
            }
            // Clearing these flags stores the block dry and unpowered, whatever its state was in
            // the world.
            if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
                state = state.setValue(BlockStateProperties.WATERLOGGED, false);
            }
            if (state.hasProperty(BlockStateProperties.POWERED)) {
                state = state.setValue(BlockStateProperties.POWERED, false);
            }
            CompoundTag data = entity == null ? null : entity.saveWithoutMetadata(player.registryAccess());
            if (data != null) {
                // Position and type are restored from the placement target, not from the saved data.
                data.remove("x");
                data.remove("y");
                data.remove("z");
                data.remove("id");
            }
            // Offsets from min put the box corner at (0,0,0).
            cells.add(new BlueprintPlan.Cell(p.subtract(min), state, data));
            // The count is checked after each add, so the scan stops as soon as it passes
            // MAX_BLOCKS.
            if (cells.size() > BlueprintPlan.MAX_BLOCKS) {
                BlueprintToolItem.message(player, "too_large");
                return;
            }
        }
        if (cells.isEmpty()) {
            BlueprintToolItem.message(player, "empty");
            return;
        }
        // This refuses a box that cuts through a door, bed, pole or LED device.
        if (!complete(cells)) {
            BlueprintToolItem.message(player, "incomplete");
            return;
        }
        BlueprintPlan plan = new BlueprintPlan("Blueprint", size, min, player.level().dimension().location().toString(), cells);
        // The plan is stored under "Plan" plus the current slot number. Revision is bumped and
        // Placing is set before the byte-size check on the whole tag. ItemData.set only runs once
        // that check passes.
        tag.put("Plan" + BlueprintToolItem.slot(tag), plan.save());
        tag.putInt("Revision", tag.getInt("Revision") + 1);
        tag.putBoolean("Placing", true);
        if (tag.sizeInBytes() > BlueprintPlan.MAX_BYTES) {
            BlueprintToolItem.message(player, "too_large");
            return;
        }
        ItemData.set(tool, tag);
        BlueprintToolItem.message(player, "ready", cells.size());
    }

    /**
     * Returns true only when every multi-block structure in the list is whole. An empty list is
     * true. Every state is first indexed by position so partners can be looked up.
     */
    public static boolean complete(List<BlueprintPlan.Cell> cells) {
        Map<BlockPos, BlockState> states = new HashMap<>();
        for (BlueprintPlan.Cell c : cells) {
            states.put(c.pos(), c.state());
        }
        for (BlueprintPlan.Cell c : cells) {
            BlockState s = c.state();
            BlockPos p = c.pos();
            if (s.getBlock() instanceof CurvedTrafficPoleBlock) {
                // From the master origin, every part index from 0 to partCount-1 must hold the
                // same block with that PART value and the same FACING.
                BlockPos origin = CurvedTrafficPoleBlock.masterPos(p, s);
                for (int i = 0; i < CurvedTrafficPoleBlock.partCount(); i++) {
                    BlockState other = states.get(CurvedTrafficPoleBlock.partPos(origin, s.getValue(CurvedTrafficPoleBlock.FACING), i));
                    if (other == null || !other.is(s.getBlock()) || other.getValue(CurvedTrafficPoleBlock.PART) != i
                            || other.getValue(CurvedTrafficPoleBlock.FACING) != s.getValue(CurvedTrafficPoleBlock.FACING)) {
                        return false;
                    }
                }
            }
            // Positions that are missing default to air, which fails the LedDevicePartBlock test.
            if (s.getBlock() instanceof LedDeviceBlock led) {
                for (BlockPos part : led.blueprintParts(p, s)) {
                    if (!(states.getOrDefault(part, Blocks.AIR.defaultBlockState()).getBlock() instanceof LedDevicePartBlock)) {
                        return false;
                    }
                }
            }
            // This is the reverse check: the part's master must be present and must list this
            // exact position among its parts.
            if (s.getBlock() instanceof LedDevicePartBlock) {
                BlockPos root = LedDevicePartBlock.masterPos(p, s);
                BlockState master = states.get(root);
                if (master == null || !(master.getBlock() instanceof LedDeviceBlock led) || !led.blueprintParts(root, master).contains(p)) {
                    return false;
                }
            }
            // A lower half looks one block up and an upper half one block down. The partner must
            // be the same block with the other half.
            if (s.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
                boolean upper = s.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER;
                BlockState other = states.get(upper ? p.below() : p.above());
                if (other == null || !other.is(s.getBlock())
                        || other.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == s.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
                    return false;
                }
            }
            // Example: a HEAD facing north looks one block south for its FOOT, and a FOOT facing
            // north looks one block north for its HEAD.
            if (s.hasProperty(BlockStateProperties.BED_PART)) {
                Direction direction = s.getValue(BlockStateProperties.HORIZONTAL_FACING);
                boolean head = s.getValue(BlockStateProperties.BED_PART) == BedPart.HEAD;
                BlockState other = states.get(p.relative(head ? direction.getOpposite() : direction));
                if (other == null || !other.is(s.getBlock())
                        || other.getValue(BlockStateProperties.BED_PART) == s.getValue(BlockStateProperties.BED_PART)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Every condition must hold. Distance is measured from the player to the block centre and
     * compared as squares. Example: reach 10 allows a squared distance of up to 100.
     */
    public static boolean permitted(ServerPlayer player, BlockPos pos, ItemStack tool, int reach) {
        Level world = player.level();
        return player.mayBuild() && !player.isSpectator() && world.isLoaded(pos) && world.isInWorldBounds(pos)
                && world.getWorldBorder().isWithinBounds(pos)
                && player.distanceToSqr(pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5) <= (double) reach * reach
                && world.mayInteract(player, pos)
                && player.mayUseItemAt(pos, Direction.UP, tool);
    }

    public static void start(ServerPlayer player, ItemStack tool, BlockPos anchor) {
        // While the tool is cooling down, the call returns silently with no message.
        if (player.getCooldowns().isOnCooldown(tool.getItem())) {
            return;
        }
        // The player already having a job is tested by reference, so each player can have only one
        // queued job.
        if (JOBS.size() >= 8 || BlueprintUndo.busy(player.getUUID())
                || JOBS.stream().anyMatch(j -> j.player == player)) {
            BlueprintToolItem.message(player, "busy");
            return;
        }
        CompoundTag tag = BlueprintToolItem.data(tool);
        BlueprintPlan plan = BlueprintToolItem.selected(tag);
        int copies = BlueprintToolItem.copies(tag);
        // Example: 500 cells times 4 copies gives 2000, which is compared with MAX_TOTAL. A
        // missing or incomplete plan gives the same "too_large" message.
        if (plan == null || plan.cells().size() * copies > BlueprintPlan.MAX_TOTAL || !complete(plan.cells())) {
            BlueprintToolItem.message(player, "too_large");
            return;
        }
        // The anchor must lie within 10 blocks, which is much tighter than the 128 used for each
        // cell.
        if (!permitted(player, anchor, tool, 10)) {
            BlueprintToolItem.message(player, "blocked");
            return;
        }
        // Masking keeps the rotation between 0 and 3 quarter turns. Example: 5 & 3 = 1.
        Job job = new Job(player, tool, plan, anchor, tag.getInt("Rotation") & 3, copies,
                BlueprintToolItem.spacing(tag), BlueprintToolItem.direction(tag.getInt("Direction")),
                BlueprintToolItem.mode(tag));
        // Dry run over every copy: copies must not overlap and the full material bill must be affordable.
        Set<BlockPos> seen = new HashSet<>();
        Map<Item, Integer> bill = new LinkedHashMap<>();
        for (int copy = 0; copy < copies; copy++) {
            // With hooks set to false, BlueprintHooks.canRemove and the plantRemovals owner filter
            // are both skipped, since plantRemovals is only being filled during this loop.
            List<Work> work = job.prepare(copy, false);
            if (work == null) {
                BlueprintToolItem.message(player, "blocked");
                return;
            }
            BlockPos copyAnchor = job.anchor(copy);
            for (BlueprintPlan.Cell cell : job.cells) {
                // seen gathers the cell positions of every copy, including cells that will be
                // skipped, so copies whose footprints overlap are refused.
                if (!seen.add(cell.pos().offset(copyAnchor))) {
                    BlueprintToolItem.message(player, "blocked");
                    return;
                }
            }
            // Air entries are clearing work, such as double-plant halves outside the footprint.
            // Each target may be claimed by only one copy, and plantRemovals records that copy for
            // the live pass.
            for (Work entry : work) {
                if (!entry.cell.state().isAir()) {
                    continue;
                }
                BlockPos pos = entry.before.pos();
                if (!seen.add(pos)) {
                    BlueprintToolItem.message(player, "blocked");
                    return;
                }
                job.plantRemovals.put(pos, copy);
            }
            // Only cells that will actually be written are billed. The bills of all copies are
            // merged into one total, in first-seen order.
            BlueprintPlan.materials(work.stream().map(Work::cell).toList(), 1).forEach((item, count) -> bill.merge(item, count, Integer::sum));
        }
        // This checks the whole multi-copy bill up front. tick checks each copy's share again
        // before it places that copy.
        if (!player.isCreative() && !enough(player, bill)) {
            BlueprintToolItem.message(player, "materials_missing");
            return;
        }
        JOBS.add(job);
        player.getCooldowns().addCooldown(tool.getItem(), 20);
        BlueprintToolItem.message(player, "started", copies);
    }

    /**
     * Every queued job of this player is removed through the iterator and finished, so copies it
     * already placed are remembered before BlueprintUndo.start runs.
     */
    public static void undo(ServerPlayer player, ItemStack tool) {
        Iterator<Job> jobs = JOBS.iterator();
        while (jobs.hasNext()) {
            Job job = jobs.next();
            if (job.player == player) {
                jobs.remove();
                job.finish();
            }
        }
        BlueprintUndo.start(player, tool);
    }

    /**
     * Counts are summed across all main-inventory stacks of each item. Example: a bill of 70 stone
     * with stacks of 64 and 10 gives 74, which is enough.
     */
    private static boolean enough(ServerPlayer player, Map<Item, Integer> bill) {
        for (Map.Entry<Item, Integer> entry : bill.entrySet()) {
            int count = 0;
            for (ItemStack s : player.getInventory().items) {
                if (s.is(entry.getKey()) && s.getCount() > 0) {
                    count += s.getCount();
                }
            }
            if (count < entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stacks are split in inventory order, and the split-off stacks are returned as the refund for
     * undo. Example: taking 70 from stacks of 64 and 10 splits off 64 and then 6, leaving 4
     * behind.
     */
    private static List<ItemStack> consume(ServerPlayer player, Map<Item, Integer> bill) {
        List<ItemStack> consumed = new ArrayList<>();
        for (Map.Entry<Item, Integer> entry : bill.entrySet()) {
            int remaining = entry.getValue();
            for (ItemStack s : player.getInventory().items) {
                if (s.is(entry.getKey())) {
                    int used = Math.min(remaining, s.getCount());
                    if (used > 0) {
                        consumed.add(s.split(used));
                    }
                    remaining -= used;
                    if (remaining == 0) {
                        break;
                    }
                }
            }
        }
        // Without these calls the client would keep showing the old stack counts.
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
        return consumed;
    }

    /**
     * Mode 1 skips any target that is not air. In every mode an identical state is skipped unless
     * it has a block entity, in which case it is kept so its data is reloaded.
     */
    public static boolean skipped(int mode, BlockState existing, BlockState desired) {
        return mode == 1 && !existing.isAir() || existing == desired && !existing.hasBlockEntity();
    }

    /**
     * Only plain double plants qualify: the right block type with a half property, no block entity
     * and no fluid.
     */
    private static boolean dryDoublePlant(BlockState state) {
        return state.getBlock() instanceof DoublePlantBlock
                && state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && !state.hasBlockEntity()
                && state.getFluidState().isEmpty();
    }

    /**
     * Finds the other halves of replaced double plants that lie outside the footprint,
     * or returns null if any such half cannot be removed along with it.
     */
    static List<BlueprintPlan.Cell> plantCompanions(List<BlueprintPlan.Cell> replaced, Set<BlockPos> footprint, Function<BlockPos, BlockState> permittedState) {
        // An immutable empty list is returned when nothing needs removing, so callers can tell
        // "none needed" from the null failure.
        List<BlueprintPlan.Cell> companions = List.of();
        for (BlueprintPlan.Cell cell : replaced) {
            BlockState state = cell.state();
            if (!dryDoublePlant(state)) {
                continue;
            }
            DoubleBlockHalf half = state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF);
            // A lower half's partner is above it and an upper half's partner is below it. Partners
            // inside the footprint are already covered by plan cells.
            BlockPos pos = half == DoubleBlockHalf.LOWER ? cell.pos().above() : cell.pos().below();
            if (footprint.contains(pos)) {
                continue;
            }
            BlockState other = permittedState.apply(pos);
            // A null from permittedState means the position may not be touched, which fails the
            // whole lookup.
            if (other == null || !other.is(state.getBlock()) || !dryDoublePlant(other)
                    || other.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == half) {
                return null;
            }
            if (companions.isEmpty()) {
                companions = new ArrayList<>();
            }
            companions.add(new BlueprintPlan.Cell(pos, other, null));
        }
        return companions;
    }

    /**
     * Progress of one placement run. index is the next copy to place. undoCopies grows by one
     * entry per copy that writes blocks, and undoable stays false once history runs over budget.
     */
    private static final class Job {

        final ServerPlayer player;
        final ServerLevel world;
        final ItemStack tool;
        final BlueprintPlan plan;
        final BlockPos origin;
        final int turns;
        final int copies;
        final int spacing;
        final int mode;
        final Direction direction;
        final List<BlueprintUndo.Copy> undoCopies = new ArrayList<>();
        boolean undoable = true;
        int undoBytes;
        final List<BlueprintPlan.Cell> cells;
        final Map<BlockPos, BlockPos> destinations;
        int index;

        /**
         * Maps the absolute position of each clearing target to the copy index that owns it. It is
         * filled by the dry run in start.
         */
        final Map<BlockPos, Integer> plantRemovals = new HashMap<>();
        private Set<BlockPos> footprint;

        Job(ServerPlayer player, ItemStack tool, BlueprintPlan plan, BlockPos anchor, int turns, int copies,
                int spacing, Direction direction, int mode) {
            this.player = player;
            this.world = (ServerLevel) player.level();
            this.tool = tool;
            this.plan = plan;
            this.origin = anchor;
            this.turns = turns;
            this.copies = copies;
            this.direction = direction;
            this.mode = mode;
            // The layout applies the quarter turns. repeatStep then replaces the requested spacing
            // with a step worked out from the rotated cells and the direction.
            BlueprintPlan.Layout layout = plan.layout(turns);
            this.cells = layout.cells();
            this.spacing = BlueprintPlan.repeatStep(cells, direction, spacing);
            this.destinations = layout.destinations();
        }

        /**
         * Nothing is remembered if no copy wrote anything or the history ever ran over budget.
         */
        void finish() {
            if (!undoCopies.isEmpty() && undoable) {
                BlueprintUndo.remember(player.getUUID(), world.dimension().location().toString(), undoCopies);
            }
        }

        /**
         * Example: origin (0,64,0), direction east and spacing 5 give (10,64,0) for copy 2.
         */
        BlockPos anchor(int copy) {
            return origin.relative(direction, spacing * copy);
        }

        /**
         * Built once, on first use. It holds rotated relative offsets, not world positions, to
         * match the positions plantCompanions receives.
         */
        private Set<BlockPos> footprint() {
            if (footprint == null) {
                footprint = new HashSet<>();
                for (BlueprintPlan.Cell cell : cells) {
                    footprint.add(cell.pos());
                }
            }
            return footprint;
        }

        /**
         * Returns the writes for one copy, or null if any cell is refused. History cost is counted
         * as 64 bytes per written cell plus its snapshot size, and must stay within
         * MAX_HISTORY_BYTES.
         */
        List<Work> prepare(int copy, boolean hooks) {
            BlockPos anchor = anchor(copy);
            List<Work> work = new ArrayList<>();
            List<BlueprintPlan.Cell> previous = new ArrayList<>();
            List<BlueprintPlan.Cell> selected = new ArrayList<>();
            int bytes = 0;
            for (BlueprintPlan.Cell c : cells) {
                BlockPos p = c.pos().offset(anchor);
                if (!permitted(player, p, tool, 128)) {
                    return null;
                }
                BlockState old = world.getBlockState(p);
                // Mode 0 needs empty targets. One occupied cell refuses the whole copy, not just
                // that cell.
                if (mode == 0 && !old.isAir()) {
                    return null;
                }
                if (skipped(mode, old, c.state())) {
                    continue;
                }
                BlockEntity entity = world.getBlockEntity(p);
                if (!old.isAir() && (old.getDestroySpeed(world, p) < 0.0F
                        || entity != null && !BlueprintPlan.allowedData(entity)
                        || old.hasBlockEntity() && entity == null)) {
                    return null;
                }
                if (!world.isUnobstructed(c.state(), p, CollisionContext.empty())
                        || hooks && !old.isAir() && !BlueprintHooks.canRemove(player, p, old)) {
                    return null;
                }
                CompoundTag data = BlueprintUndo.snapshot(world, p);
                bytes += 64 + (data == null ? 0 : data.sizeInBytes());
                if (bytes > BlueprintUndo.MAX_HISTORY_BYTES) {
                    return null;
                }
                work.add(new Work(c, new BlueprintUndo.Cell(p, old, data)));
                selected.add(c);
                if (!old.isAir()) {
                    previous.add(new BlueprintPlan.Cell(c.pos(), old, data));
                }
            }
            // Skipping part of a structure while writing the rest would leave it broken, so the
            // cells being written must be complete by themselves.
            if (!complete(selected)) {
                return null;
            }
            // previous holds the non-air blocks about to be replaced. If they form whole
            // structures, nothing is left half-removed.
            if (complete(previous)) {
                return work;
            }
            // Only mode 2 may repair a broken replacement by also removing double-plant halves
            // outside the footprint.
            if (mode != 2) {
                return null;
            }
            List<BlueprintPlan.Cell> companions = plantCompanions(previous, footprint(), relative -> {
                BlockPos target = anchor.offset(relative);
                // In the live pass, only the copy that plantRemovals names as owner may clear a
                // target. The dry run accepts any copy.
                if (hooks && plantRemovals.getOrDefault(target, -1) != copy
                        || !permitted(player, target, tool, 128)) {
                    return null;
                }
                return world.getBlockState(target);
            });
            // An empty result means the broken structure is not a double plant, so the copy is
            // refused. Each companion adds 64 bytes to the budget.
            if (companions == null || companions.isEmpty()
                    || bytes + companions.size() * 64 > BlueprintUndo.MAX_HISTORY_BYTES) {
                return null;
            }
            previous.addAll(companions);
            if (!complete(previous)) {
                return null;
            }
            for (BlueprintPlan.Cell companion : companions) {
                BlockPos pos = anchor.offset(companion.pos());
                BlockState old = companion.state();
                if (old.getDestroySpeed(world, pos) < 0.0F
                        || world.getBlockEntity(pos) != null
                        || hooks && !BlueprintHooks.canRemove(player, pos, old)) {
                    return null;
                }
                // A companion becomes an air write whose before snapshot has no data.
                BlueprintPlan.Cell clear = new BlueprintPlan.Cell(companion.pos(), Blocks.AIR.defaultBlockState(), null);
                work.add(new Work(clear, new BlueprintUndo.Cell(pos, old, null)));
            }
            return work;
        }

        /**
         * Places one copy. Returns true while copies remain, and false when the job is finished or
         * stopped.
         */
        boolean tick() {
            // The job stops if the player is gone, dead, in another level, replaced by a new
            // entity on reconnect, or no longer holds this exact stack in either hand.
            if (player.isRemoved() || !player.isAlive() || player.level() != world
                    || world.getServer().getPlayerList().getPlayer(player.getUUID()) != player
                    || player.getMainHandItem() != tool && player.getOffhandItem() != tool) {
                BlueprintToolItem.message(player, "stopped", index);
                return false;
            }
            // The copy is prepared again, this time with hooks, because the world may have changed
            // since start.
            List<Work> work = prepare(index, true);
            if (work == null) {
                BlueprintToolItem.message(player, "stopped", index);
                return false;
            }
            BlockPos anchor = anchor(index);
            Map<Item, Integer> bill = BlueprintPlan.materials(work.stream().map(Work::cell).toList(), 1);
            if (!player.isCreative() && !enough(player, bill)) {
                BlueprintToolItem.message(player, "materials_missing");
                return false;
            }
            List<BlueprintUndo.Cell> before = work.stream().map(Work::before).toList();
            List<BlockPos> written = new ArrayList<>(work.size());
            boolean success = false;
            WRITING.set(true);
            try {
                try {
                    for (Work w : work) {
                        BlueprintPlan.Cell c = w.cell();
                        BlockPos p = w.before().pos();
                        // Each target must still match the snapshot taken by prepare. Any change
                        // aborts the copy and rolls it back.
                        if (!BlueprintUndo.unchanged(w.before(), world.getBlockState(p), BlueprintUndo.snapshot(world, p))) {
                            throw new IllegalStateException("Target changed");
                        }
                        // The position is recorded before the write, so a write that throws
                        // partway through is still rolled back.
                        written.add(p);
                        if (world.getBlockState(p) != c.state()) {
                            // Air is written with client-update and known-shape flags only.
                            // Neighbour updates for all writes run later, after the copy succeeds.
                            boolean changed = c.state().isAir()
                                    ? world.setBlock(p, c.state(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE)
                                    : BlueprintHooks.place(player, p, c.state());
                            if (!changed) {
                                throw new IllegalStateException("Placement rejected");
                            }
                        }
                    }
                    // Block-entity data is loaded in a second pass, once every block of the copy
                    // exists, and is remapped for this anchor, rotation and dimension.
                    for (Work w : work) {
                        BlueprintPlan.Cell c = w.cell();
                        if (c.data() != null) {
                            BlockEntity entity = world.getBlockEntity(w.before().pos());
                            if (entity == null) {
                                throw new IllegalStateException("Missing block entity");
                            }
                            entity.loadWithComponents(BlueprintPlan.remap(c.data(), plan, destinations, anchor, turns,
                                    world.dimension().location().toString()), world.registryAccess());
                            entity.setChanged();
                        }
                    }
                    // Placement can have side effects, so the inventory is checked again. A
                    // shortfall here rolls the copy back.
                    if (!player.isCreative() && !enough(player, bill)) {
                        throw new IllegalStateException("Inventory changed during placement");
                    }
                    success = true;
                } catch (RuntimeException failure) {
                    // Roll back only the positions that were already written.
                    TrafficEngine.LOGGER.warn("Blueprint placement aborted: {}", failure.getClass().getSimpleName());
                    Set<BlockPos> touched = new HashSet<>(written);
                    // Only positions in written are restored, from the snapshots taken before the
                    // writes.
                    BlueprintUndo.restore(world, before.stream().filter(cell -> touched.contains(cell.pos())).toList());
                }
            } finally {
                // The flag is cleared even when restore throws.
                WRITING.remove();
            }
            if (!success) {
                BlueprintToolItem.message(player, "stopped", index);
                return false;
            }
            // The consumed stacks become the refund stored with the undo data.
            List<ItemStack> refund = player.isCreative() || bill.isEmpty() ? List.of() : consume(player, bill);
            if (!written.isEmpty()) {
                if (undoCopies.isEmpty()) {
                    // The first copy that writes anything drops the player's earlier undo history.
                    BlueprintUndo.invalidate(player.getUUID());
                }
                // Shape updates, neighbour notices and client syncs run for each entry only after
                // the whole copy has been written.
                for (Work w : work) {
                    BlockPos p = w.before().pos();
                    world.getBlockState(p).updateNeighbourShapes(world, p, Block.UPDATE_CLIENTS);
                    world.updateNeighborsAt(p, world.getBlockState(p).getBlock());
                    world.sendBlockUpdated(p, w.before().state(), world.getBlockState(p), Block.UPDATE_ALL);
                }
                if (undoable) {
                    BlueprintUndo.Copy undo = BlueprintUndo.capture(world, written, refund, before);
                    // A failed capture or an overrun of the byte budget turns off undo for the
                    // rest of the job and drops what was gathered so far.
                    if (undo == null || undoBytes + undo.bytes() > BlueprintUndo.MAX_HISTORY_BYTES) {
                        undoable = false;
                        undoCopies.clear();
                    } else {
                        undoCopies.add(undo);
                        undoBytes += undo.bytes();
                    }
                }
            }
            // Copies that wrote nothing still count. Example: with 3 copies, index reaches 3 after
            // the third tick and the job ends.
            index++;
            if (index == copies) {
                BlueprintToolItem.message(player, "finished", copies);
                return false;
            }
            return true;
        }
    }

    /**
     * Pairs the desired cell, given as a relative offset, with the snapshot of the target's world
     * position, old state and data.
     */
    private record Work(BlueprintPlan.Cell cell, BlueprintUndo.Cell before) {
    }
}

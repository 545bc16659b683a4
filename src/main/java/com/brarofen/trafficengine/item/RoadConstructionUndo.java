/*
 * Keeps, for each player, the last road-building operation so it can be undone later. A build
 * calls start, then capture for each block it is about to replace, then record with the result,
 * and then finish, which stores the changes in HISTORY. While a build runs, the owner's UUID sits
 * in ACTIVE, and undo refuses with "busy". Undo first checks every change and the material
 * balance, then writes the old states back and rolls back on a failed write. Only after all writes
 * succeed does it charge or refund items and update neighbours. Both static collections are shared
 * server-wide and are emptied when the server stops.
 */
package com.brarofen.trafficengine.item;

import com.brarofen.trafficengine.block.BoomBarrierPartBlock;
import com.brarofen.trafficengine.block.CurvedTrafficPoleBlock;
import com.brarofen.trafficengine.block.LedDevicePartBlock;
import com.brarofen.trafficengine.block.data.RoadBlock;
import com.brarofen.trafficengine.blueprint.BlueprintPlan;
import com.brarofen.trafficengine.blueprint.BlueprintUndo;

import dev.architectury.event.events.common.LifecycleEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class RoadConstructionUndo {
    /**
     * Cap on stored operations. When a new owner would exceed it, finish evicts the entry that was
     * stored longest ago.
     */
    private static final int MAX_PLAYERS = 16;
    /**
     * Per-build budget for block-entity snapshots. It is counted with CompoundTag.sizeInBytes and
     * checked in capture.
     */
    private static final int MAX_DATA_BYTES = 128 * 1024;
    /**
     * These flags send the change to clients, skip neighbour shape updates during the write and
     * suppress drops. Neighbour updates are done once, after all writes, by updateNeighbors.
     */
    private static final int WRITE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_SUPPRESS_DROPS;

    /**
     * Insertion-ordered, so the first key is the oldest stored operation.
     */
    private static final Map<UUID, Operation> HISTORY = new LinkedHashMap<>();
    private static final Set<UUID> ACTIVE = new HashSet<>();

    private RoadConstructionUndo() {
    }

    public static boolean isBuilding(ServerPlayer player) {
        return ACTIVE.contains(player.getUUID());
    }

    /**
     * Every start needs a matching finish. Otherwise the player stays "busy" until the server
     * stops.
     */
    public static Build start(ServerPlayer player) {
        UUID owner = player.getUUID();
        ACTIVE.add(owner);
        return new Build(owner, player.level().dimension());
    }

    /**
     * Undo runs in phases: validate all changes, check the inventory, write all blocks, and only
     * then move items. A refusal before the write phase leaves the world and the history
     * untouched.
     */
    public static void undo(ServerPlayer player, ItemStack tool) {
        if (!player.isAlive() || player.isSpectator()) {
            return;
        }
        UUID owner = player.getUUID();
        if (isBuilding(player)) {
            message(player, "busy");
            return;
        }
        Operation operation = HISTORY.get(owner);
        if (operation == null) {
            message(player, "empty");
            return;
        }
        ServerLevel level = player.serverLevel();
        if (!level.dimension().equals(operation.dimension)) {
            message(player, "dimension");
            return;
        }
        if (operation.blocked) {
            message(player, "blocked");
            return;
        }

        Map<Item, Integer> materialDelta = new LinkedHashMap<>();
        for (Change change : operation.changes) {
            // BlockState instances are shared per state, so the != test requires the exact placed
            // state still to be there. Any later edit makes the whole operation unavailable.
            if (!level.isLoaded(change.pos) || !level.mayInteract(player, change.pos)
                    || !player.mayUseItemAt(change.pos, Direction.UP, tool)
                    || level.getBlockState(change.pos) != change.after) {
                message(player, "unavailable");
                return;
            }
            // Changes with spent of zero add nothing to the material balance.
            if (change.spent > 0 && !accountMaterials(change, materialDelta)) {
                message(player, "blocked");
                return;
            }
        }

        var inventory = player.getInventory();
        for (Map.Entry<Item, Integer> entry : materialDelta.entrySet()) {
            if (entry.getValue() > 0) {
                // Only stacks without extra components count toward the requirement.
                int needed = entry.getValue() - countMaterial(inventory, new ItemStack(entry.getKey()));
                if (needed > 0) {
                    message(player, "materials", needed, entry.getKey().getDescription());
                    return;
                }
            }
        }

        // Counts the successful writes, so rollback and updateNeighbors touch exactly the
        // positions already changed.
        int restored = 0;
        for (Change change : operation.changes) {
            if (!level.setBlock(change.pos, change.before, WRITE_FLAGS)) {
                rollback(level, operation.changes, restored);
                message(player, "unavailable");
                return;
            }
            restored++;
            // restored was already incremented, so a missing entity here also reverts this
            // position.
            if (change.data != null) {
                var entity = level.getBlockEntity(change.pos);
                if (entity == null) {
                    rollback(level, operation.changes, restored);
                    message(player, "unavailable");
                    return;
                }
                // A copy is loaded, so the recorded tag is never handed to the entity itself.
                entity.loadWithComponents(change.data.copy(), level.registryAccess());
                entity.setChanged();
                // Resends the block so clients receive the loaded entity data.
                level.sendBlockUpdated(change.pos, change.after, change.before, Block.UPDATE_CLIENTS);
            }
        }
        // History is dropped only after every write has succeeded, so a rolled-back undo can be
        // tried again.
        HISTORY.remove(owner);
        for (var entry : materialDelta.entrySet()) {
            int amount = entry.getValue();
            ItemStack material = new ItemStack(entry.getKey());
            if (amount > 0) {
                consumeMaterial(inventory, material, amount);
            }
            // Refunds are given in stacks no larger than the item allows; for example, -150 of a
            // 64-stack item gives 64, 64, then 22. Anything that doesn't fit in the inventory is
            // dropped at the player.
            while (amount < 0) {
                int stackSize = Math.min(-amount, material.getMaxStackSize());
                ItemStack refund = new ItemStack(entry.getKey(), stackSize);
                inventory.add(refund);
                if (!refund.isEmpty()) {
                    player.drop(refund, false);
                }
                amount += stackSize;
            }
        }
        if (!materialDelta.isEmpty()) {
            inventory.setChanged();
            player.containerMenu.broadcastChanges();
        }
        updateNeighbors(level, operation.changes, restored);
        message(player, "success", restored);
    }

    /**
     * Builds the item balance: positive means the player pays to get the old block back, negative
     * is a refund. Returns false when the old block has no obtainable item.
     */
    private static boolean accountMaterials(Change change, Map<Item, Integer> delta) {
        BlockState state = change.before;
        // Air and liquids that were replaced cost nothing to restore.
        if (!state.isAir() && !(state.getBlock() instanceof LiquidBlock)) {
            Item item = BlueprintPlan.material(state);
            // Grass-like soils, stone and deepslate are charged as the item they drop when broken,
            // not as the item BlueprintPlan gives.
            if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT_PATH)
                    || state.is(Blocks.FARMLAND) || state.is(Blocks.PODZOL) || state.is(Blocks.MYCELIUM)) {
                item = Items.DIRT;
            } else if (state.is(Blocks.STONE)) {
                item = Items.COBBLESTONE;
            } else if (state.is(Blocks.DEEPSLATE)) {
                item = Items.COBBLED_DEEPSLATE;
            }
            if (item == Items.AIR) {
                return false;
            }
            // Amounts for the same item add up, so a refund and a charge of one item cancel each
            // other out.
            delta.merge(item, BlueprintPlan.cost(state), Integer::sum);
        }
        // The material spent on the placed block is refunded.
        delta.merge(change.placedMaterial, -change.spent, Integer::sum);
        return true;
    }

    private static int countMaterial(Inventory inventory, ItemStack material) {
        int count = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (ItemStack.isSameItemSameComponents(stack, material)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Relies on undo having checked the count beforehand, so the loop takes the full amount.
     */
    private static void consumeMaterial(Inventory inventory, ItemStack material, int amount) {
        for (int i = 0; i < inventory.getContainerSize() && amount > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (ItemStack.isSameItemSameComponents(stack, material)) {
                int consumed = Math.min(amount, stack.getCount());
                stack.shrink(consumed);
                amount -= consumed;
            }
        }
    }

    /**
     * Reverts in reverse order to the placed states, then refreshes neighbours for the same range.
     */
    private static void rollback(ServerLevel level, List<Change> changes, int restored) {
        for (int i = restored - 1; i >= 0; i--) {
            Change change = changes.get(i);
            level.setBlock(change.pos, change.after, WRITE_FLAGS);
        }
        updateNeighbors(level, changes, restored);
    }

    /**
     * Runs the neighbour updates that WRITE_FLAGS held back, using whatever state is now at each
     * position.
     */
    private static void updateNeighbors(ServerLevel level, List<Change> changes, int restored) {
        for (int i = 0; i < restored; i++) {
            Change change = changes.get(i);
            BlockState state = level.getBlockState(change.pos);
            state.updateNeighbourShapes(level, change.pos, Block.UPDATE_CLIENTS | Block.UPDATE_SUPPRESS_DROPS);
            level.updateNeighborsAt(change.pos, state.getBlock());
        }
    }

    /**
     * Shown above the hotbar as a translated message with the given arguments.
     */
    private static void message(ServerPlayer player, String key, Object... args) {
        player.displayClientMessage(Component.translatable(
                "gui.trafficengine.road_builder.undo." + key, args), true);
    }

    /**
     * before and data are what undo writes back; after must still be present. placedMaterial and
     * spent are what the build consumed, refunded on undo.
     */
    public record Change(BlockPos pos, BlockState before, CompoundTag data,
                         BlockState after, Item placedMaterial, int spent) {
    }

    /**
     * blocked marks an operation with an empty change list because a capture failed, so undo
     * reports "blocked" rather than "empty".
     */
    private record Operation(ResourceKey<Level> dimension, List<Change> changes, boolean blocked) {
    }

    public static final class Build {
        private final UUID owner;
        private final ResourceKey<Level> dimension;
        private final List<Change> changes = new ArrayList<>();
        /**
         * Running total of snapshot sizes, checked against MAX_DATA_BYTES.
         */
        private int dataBytes;
        private boolean blocked;
        private boolean changed;

        private Build(UUID owner, ResourceKey<Level> dimension) {
            this.owner = owner;
            this.dimension = dimension;
        }

        // Returns null when the block cannot be restored by undo.
        public Change capture(ServerLevel level, BlockPos pos, BlockState before,
                              BlockState after, Item placedMaterial, int spent) {
            // Once a build is blocked, later captures are useless because record has already
            // cleared the list.
            if (blocked) {
                return null;
            }
            Block block = before.getBlock();
            // Two-part blocks and this mod's multi-part blocks can't be restored from one
            // position.
            if (before.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                    || before.hasProperty(BlockStateProperties.BED_PART)
                    || block instanceof CurvedTrafficPoleBlock
                    || block instanceof LedDevicePartBlock || block instanceof BoomBarrierPartBlock) {
                return null;
            }
            CompoundTag data = null;
            // Block entities are only restored for RoadBlock, through a snapshot.
            if (before.hasBlockEntity()) {
                if (!(block instanceof RoadBlock)) {
                    return null;
                }
                data = BlueprintUndo.snapshot(level, pos);
                // Subtracting instead of adding avoids overflow; with 131000 bytes already used, a
                // 100-byte snapshot exceeds the remaining 72 and is refused.
                if (data == null || data.sizeInBytes() > MAX_DATA_BYTES - dataBytes) {
                    return null;
                }
            }
            // Copies the position so a mutable BlockPos reused by the caller can't change it
            // later.
            return new Change(pos.immutable(), before, data, after, placedMaterial, spent);
        }

        public void record(Change change) {
            changed = true;
            // A single unrestorable block makes the whole build unundoable, so partial changes are
            // discarded.
            if (change == null) {
                blocked = true;
                changes.clear();
                return;
            }
            changes.add(change);
            if (change.data != null) {
                dataBytes += change.data.sizeInBytes();
            }
        }

        public void finish() {
            ACTIVE.remove(owner);
            // A build that recorded nothing keeps the player's previous operation available.
            if (!changed) {
                return;
            }
            // Removing first makes put move this owner to the newest position, and prevents an
            // evictions when the owner replaces their own entry.
            HISTORY.remove(owner);
            if (HISTORY.size() >= MAX_PLAYERS) {
                HISTORY.remove(HISTORY.keySet().iterator().next());
            }
            HISTORY.put(owner, new Operation(dimension,
                    blocked ? List.of() : changes, blocked));
        }
    }

    static {
        // Clears both collections so no entries carry over into a later server run in the same
        // process.
        LifecycleEvent.SERVER_STOPPED.register(server -> {
            HISTORY.clear();
            ACTIVE.clear();
        });
    }
}

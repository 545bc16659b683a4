/*
 * Gives a traffic light block a second, rear-facing signal, held as an inner block entity at the
 * same position. The owner passes its level, removal and save/load calls on to the rear, and
 * tickBoth ticks the front and then the rear. The rear derives its block state from the owner's
 * state and sends its change notifications back to the owner, so its data is saved and synced
 * through the owner.
 */
package com.brarofen.trafficengine.block.entity;

import com.brarofen.trafficengine.block.DoubleTrafficLightBlock;
import com.brarofen.trafficengine.block.TrafficLightBlock;
import com.brarofen.trafficengine.block.data.TrafficLightModel;
import com.brarofen.trafficengine.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class DoubleTrafficLightBlockEntity extends TrafficLightBlockEntity {
    private final RearSignal rear;

    public DoubleTrafficLightBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.TRAFFIC_LIGHT_BLOCK_ENTITY.get(), pos, state);
    }

    protected DoubleTrafficLightBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        rear = new RearSignal(pos, state, this);
    }

    /**
     * Index 1 selects the rear signal, matching RearSignal.getSignalFace. Any other index gives
     * the front.
     */
    public TrafficLightBlockEntity face(int index) {
        return index == 1 ? rear : this;
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        rear.setLevel(level);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        rear.setRemoved();
    }

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        rear.clearRemoved();
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The rear's data lives in a nested BackSignal compound, which saveAdditional below
        // writes.
        rear.loadAdditional(tag.getCompound("BackSignal"), registries);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("BackSignal", rear.saveWithoutMetadata(registries));
    }

    public static void tickBoth(
        Level level,
        BlockPos pos,
        BlockState state,
        TrafficLightBlockEntity entity
    ) {
        TrafficLightBlockEntity.tick(level, pos, state, entity);
        if (entity instanceof DoubleTrafficLightBlockEntity light) {
            // The rear ticks with its derived state rather than the owner's, so it sees the back
            // model and the reversed facing.
            TrafficLightBlockEntity.tick(level, pos, light.rear.getBlockState(), light.rear);
        }
    }

    private static final class RearSignal extends TrafficLightBlockEntity {
        private final DoubleTrafficLightBlockEntity owner;
        /**
         * These hold the owner state last seen and the rear state derived from it. BlockState
         * values are shared instances, so an identity check is enough to detect a change.
         */
        private BlockState lastOwner;
        private BlockState lastState;

        RearSignal(BlockPos pos, BlockState state, DoubleTrafficLightBlockEntity owner) {
            super(owner.getType(), pos, state);
            this.owner = owner;
        }

        @Override
        public int getSignalFace() {
            return 1;
        }

        @Override
        public BlockState getBlockState() {
            // owner is still null while the superclass constructor runs, so during that time the
            // plain stored state is used.
            if (owner == null) {
                return super.getBlockState();
            }
            BlockState current = owner.getBlockState();
            if (current != lastOwner) {
                lastOwner = current;
                // The rear shows BACK_MODEL in place of MODEL and faces the opposite way, so an
                // owner facing NORTH gives a rear facing SOUTH.
                lastState = current
                    .setValue(TrafficLightBlock.MODEL, current.getValue(DoubleTrafficLightBlock.BACK_MODEL))
                    .setValue(TrafficLightBlock.FACING, current.getValue(TrafficLightBlock.FACING).getOpposite());
            }
            return lastState;
        }

        @Override
        public void notifyUpdate() {
            // Updates and dirty marks go to the owner, whose save also writes the rear's data.
            if (owner != null) {
                owner.notifyUpdate();
            }
        }

        @Override
        public void setChanged() {
            if (owner != null) {
                owner.setChanged();
            }
        }
    }
}

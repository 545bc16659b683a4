/*
 * Holds an optional link from a request button to a signal location, saves it in NBT, and forwards
 * presses to whatever signal block entity sits at that link. It works with either a traffic light
 * or a controller. Each tick it clears the block's ACTIVATED flag once the linked signal no longer
 * reports a running request. The first tick after the entity gets a level also re-checks the
 * block's support state and, if the button is still powered, schedules a block tick. The link is
 * only resolved when it is in the same dimension and its position is loaded.
 */
package com.brarofen.trafficengine.block.entity;

import com.brarofen.trafficengine.block.TrafficLightRequestButtonBlock;
import com.brarofen.trafficengine.data.WorldLocation;
import com.brarofen.trafficengine.registry.ModBlockEntities;
import com.brarofen.trafficengine.util.SignalFaces;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class TrafficLightRequestButtonBlockEntity extends SyncedBlockEntity {
    private static final String NBT_LINKED_TO = "linkedTo";

    private WorldLocation linkLocation;
    /**
     * This is reset to true in setLevel, so the support and powered check runs once after every
     * time the entity is given a level, not just once per object.
     */
    private boolean checkSupportOnFirstTick = true;

    @Override
    public void setLevel(Level world) {
        super.setLevel(world);
        checkSupportOnFirstTick = true;
    }

    protected TrafficLightRequestButtonBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public TrafficLightRequestButtonBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TRAFFIC_LIGHT_REQUEST_BUTTON_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public void loadAdditional(CompoundTag compound, HolderLookup.Provider provider) {
        super.loadAdditional(compound, provider);
        // A missing key sets the link to null instead of keeping an older value, which matches
        // saveAdditional leaving the key out for an unlinked button.
        linkLocation = compound.contains(NBT_LINKED_TO) ? WorldLocation.loadFromNbt(compound.getCompound(NBT_LINKED_TO)) : null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        if (linkLocation != null)
            tag.put(NBT_LINKED_TO, linkLocation.toNbt());
        super.saveAdditional(tag, provider);
    }

    private void tick(Level level, BlockPos pos, BlockState state) {
        if (checkSupportOnFirstTick) {
            checkSupportOnFirstTick = false;

            BlockState supported = TrafficLightRequestButtonBlock.supportedState(state, level, pos);
            // This is a reference comparison, so the block is rewritten only when supportedState
            // returns a different state object. The local state is then replaced so the powered
            // check below reads the updated state.
            if (supported != state) {
                level.setBlockAndUpdate(pos, supported);
                state = supported;
            }

            // A button that is still powered gets a fresh block tick PRESS_DURATION ticks later.
            if (state.getValue(TrafficLightRequestButtonBlock.POWERED))
                level.scheduleTick(pos, state.getBlock(), TrafficLightRequestButtonBlock.PRESS_DURATION);
        }

        // isRequestRunning is also false when the link is unset, in another dimension or unloaded,
        // so in those cases a lit button is switched off on the next tick.
        if (state.getValue(TrafficLightRequestButtonBlock.ACTIVATED) && !isRequestRunning())
            level.setBlockAndUpdate(pos, state.setValue(TrafficLightRequestButtonBlock.ACTIVATED, false));
    }

    /**
     * Static ticker entry point that delegates to the instance tick.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, TrafficLightRequestButtonBlockEntity blockEntity) {
        blockEntity.tick(level, pos, state);
    }

    public void linkTo(WorldLocation loc) {
        linkLocation = loc;
        // Block state is only changed on the server. Relinking, or clearing with null, always
        // drops ACTIVATED so the button does not stay lit for the previous link, while
        // notifyUpdate runs on either side.
        if (level != null && !level.isClientSide) {
            BlockState state = getBlockState();
            if (state.getValue(TrafficLightRequestButtonBlock.ACTIVATED))
                level.setBlockAndUpdate(worldPosition, state.setValue(TrafficLightRequestButtonBlock.ACTIVATED, false));
        }
        notifyUpdate();
    }

    public void clearLink() {
        linkTo(null);
    }

    public WorldLocation getLinkLocation() {
        return linkLocation;
    }

    private BlockEntity linkedSignal() {
        // Any failed check yields null, and both isRequestRunning and activate then return false
        // because instanceof never matches null.
        return level != null && linkLocation != null
                && level.dimension().location().equals(linkLocation.dimension)
                && level.isLoaded(linkLocation.getLocationBlockPos())
                ? SignalFaces.get(level, linkLocation) : null;
    }

    private boolean isRequestRunning() {
        BlockEntity signal = linkedSignal();
        if (signal instanceof TrafficLightBlockEntity light)
            return light.isRequestRunning();
        return signal instanceof TrafficLightControllerBlockEntity controller && controller.isRequestRunning();
    }

    /**
     * Requests a schedule on the linked signal.
     */
    public boolean activate() {
        // The result is false when no signal resolves or the block entity is neither a light nor a
        // controller. Otherwise it is whatever that signal's requestSchedule returns.
        BlockEntity signal = linkedSignal();
        if (signal instanceof TrafficLightBlockEntity light)
            return light.requestSchedule();
        return signal instanceof TrafficLightControllerBlockEntity controller && controller.requestSchedule();
    }
}

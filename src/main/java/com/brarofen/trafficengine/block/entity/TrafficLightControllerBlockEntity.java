/*
 * Keeps a list of signal-face locations and forwards requests to the ones it can reach. linked()
 * filters the stored locations down to loaded faces in the controller's own dimension. Both
 * isRequestRunning and requestSchedule rebuild that filtered list on every call. The list is
 * refilled from the Lights tag on load and written back in the same order on save.
 */
package com.brarofen.trafficengine.block.entity;

import com.brarofen.trafficengine.data.WorldLocation;
import com.brarofen.trafficengine.registry.ModBlockEntities;
import com.brarofen.trafficengine.util.SignalFaces;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Runs a request on every signal face linked to it in this dimension, so a group of lights
 * changes together.
 */
public class TrafficLightControllerBlockEntity extends SyncedBlockEntity {
    /**
     * Locations may point to other dimensions or unloaded positions; they stay in the list and are
     * only skipped when linked() resolves them.
     */
    private final List<WorldLocation> lights = new ArrayList<>();

    public TrafficLightControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TRAFFIC_LIGHT_CONTROLLER_BLOCK_ENTITY.get(), pos, state);
    }

    /** The linked faces that exist here and are loaded. */
    private List<TrafficLightBlockEntity> linked() {
        List<TrafficLightBlockEntity> found = new ArrayList<>();
        if (level == null) return found;
        for (WorldLocation location : lights) {
            // The dimension and loaded checks come before SignalFaces.get, so with && a face is
            // looked up only at a loaded position of this level.
            if (level.dimension().location().equals(location.dimension) && level.isLoaded(location.getLocationBlockPos())
                    && SignalFaces.get(level, location) instanceof TrafficLightBlockEntity light) found.add(light);
        }
        return found;
    }

    public boolean isRequestRunning() {
        return linked().stream().anyMatch(TrafficLightBlockEntity::isRequestRunning);
    }

    /** True when at least one linked face took the request. */
    public boolean requestSchedule() {
        boolean accepted = false;
        // Uses |= rather than || so every linked face gets the request even after one has
        // accepted; with no linked faces the result is false.
        for (TrafficLightBlockEntity light : linked()) accepted |= light.requestSchedule();
        return accepted;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clearing first keeps a repeated load from appending to locations already read.
        lights.clear();
        ListTag list = tag.getList("Lights", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) lights.add(WorldLocation.loadFromNbt(list.getCompound(i)));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (WorldLocation location : lights) list.add(location.toNbt());
        tag.put("Lights", list);
    }
}

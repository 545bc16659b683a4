package com.brarofen.trafficengine.block.entity;

import com.brarofen.trafficengine.block.StreetLampBaseBlock;
import com.brarofen.trafficengine.block.data.IColorBlockEntity;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The colour of a street lamp and its on/off schedule. The times are day times (0 to 23999);
 * equal times mean the lamp has no schedule and is switched by hand.
 */
public class StreetLampBlockEntity extends SyncedBlockEntity implements IColorBlockEntity {
    private PaintColor color = PaintColor.NONE;
    private int onTime;
    private int offTime;

    public StreetLampBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STREET_LAMP_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public PaintColor getColor() {
        return color;
    }

    @Override
    public void setColor(PaintColor color) {
        this.color = color;
        notifyUpdate();
    }

    public int getOnTime() {
        return onTime;
    }

    public int getOffTime() {
        return offTime;
    }

    /** Switches LIT by the schedule. A schedule may run over midnight (on time after off time). */
    public void tick(Level level, BlockPos pos, BlockState state) {
        if (onTime == offTime) return;
        long time = level.getDayTime() % 24000;
        boolean lit = onTime < offTime ? time >= onTime && time < offTime : time >= onTime || time < offTime;
        if (state.getValue(StreetLampBaseBlock.LIT) != lit) {
            level.setBlockAndUpdate(pos, state.setValue(StreetLampBaseBlock.LIT, lit));
        }
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        color = PaintColor.getByIndex(tag.contains("color") ? tag.getInt("color") : -1);
        onTime = tag.getInt("on_time");
        offTime = tag.getInt("off_time");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        tag.putInt("color", color.getIndex());
        tag.putInt("on_time", onTime);
        tag.putInt("off_time", offTime);
    }
}

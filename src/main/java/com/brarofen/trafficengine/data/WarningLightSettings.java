/*
 * Warning light colours, flash timing and a redstone flag, with read and write using the same NBT
 * keys.
 */
package com.brarofen.trafficengine.data;

import net.minecraft.nbt.CompoundTag;

public record WarningLightSettings(int primary, int secondary, FlashSequence sequence, boolean redstone) {
    public static final FlashSequence DEFAULT_SEQUENCE = new FlashSequence("10", 40);

    public WarningLightSettings {
        // The alpha byte is forced to opaque, so 0x00FF0000 is stored as 0xFFFF0000.
        primary |= 0xFF000000;
        secondary |= 0xFF000000;
        if (sequence == null) sequence = DEFAULT_SEQUENCE;
    }

    public static WarningLightSettings read(CompoundTag tag) {
        return new WarningLightSettings(
                tag.contains("warning_primary") ? tag.getInt("warning_primary") : 0xFFFFAA00,
                tag.contains("warning_secondary") ? tag.getInt("warning_secondary") : 0xFFFFAA00,
                tag.contains("flash_steps")
                        ? new FlashSequence(tag.getString("flash_steps"), tag.getInt("flash_interval"))
                        : DEFAULT_SEQUENCE,
                tag.getBoolean("warning_redstone")
        );
    }

    public void write(CompoundTag tag) {
        tag.putInt("warning_primary", primary);
        tag.putInt("warning_secondary", secondary);
        tag.putString("flash_steps", sequence.steps());
        tag.putInt("flash_interval", sequence.stepTicks());
        tag.putBoolean("warning_redstone", redstone);
    }
}

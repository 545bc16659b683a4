/*
 * Immutable per-slot icon and pixel overrides for SLOTS slots. A null icon means the slot
 * inherits, so icon and mask return the caller's fallback. with returns a modified copy, and write
 * and read store only the overriding slots in an NBT list.
 */
package com.brarofen.trafficengine.data;

import com.brarofen.trafficengine.block.data.TrafficLightIcon;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class SignalSymbols {
    public static final int SLOTS = 4;
    /**
     * Every slot starts out inheriting, and each mask starts as EMPTY.
     */
    public static final SignalSymbols DEFAULT = new SignalSymbols(
            new TrafficLightIcon[SLOTS],
            new PixelPattern[]{PixelPattern.EMPTY, PixelPattern.EMPTY, PixelPattern.EMPTY, PixelPattern.EMPTY}
    );

    private final TrafficLightIcon[] icons;
    private final PixelPattern[] masks;

    private SignalSymbols(TrafficLightIcon[] icons, PixelPattern[] masks) {
        this.icons = icons;
        this.masks = masks;
    }

    public boolean inherits(int slot) {
        // Out-of-range slots count as inheriting, so icon and mask return the fallback instead of
        // indexing out of bounds.
        return slot < 0 || slot >= SLOTS || icons[slot] == null;
    }

    public TrafficLightIcon icon(int slot, TrafficLightIcon inherited) {
        return inherits(slot) ? inherited : icons[slot];
    }

    public PixelPattern mask(int slot, PixelPattern inherited) {
        return inherits(slot) ? inherited : masks[slot];
    }

    public SignalSymbols with(int slot, TrafficLightIcon icon, PixelPattern pattern) {
        // Copy-on-write: the arrays are cloned, so existing instances never change; an invalid
        // slot returns this.
        if (slot < 0 || slot >= SLOTS) return this;
        TrafficLightIcon[] nextIcons = icons.clone();
        PixelPattern[] nextMasks = masks.clone();
        nextIcons[slot] = icon;
        // Clearing the icon also clears the mask, and a null pattern becomes EMPTY, so masks never
        // holds null.
        nextMasks[slot] = icon == null ? PixelPattern.EMPTY : pattern == null ? PixelPattern.EMPTY : pattern;
        return new SignalSymbols(nextIcons, nextMasks);
    }

    public void write(CompoundTag tag) {
        ListTag list = new ListTag();
        for (int slot = 0; slot < SLOTS; slot++) {
            if (inherits(slot)) continue;
            CompoundTag entry = new CompoundTag();
            entry.putByte("slot", (byte) slot);
            entry.putByte("icon", icons[slot].getIndex());
            // The pixels key is left out for empty masks; reading then gives PixelPattern.of an
            // absent array, which yields EMPTY.
            if (!masks[slot].isEmpty()) entry.putLongArray("pixels", masks[slot].bits());
            list.add(entry);
        }
        tag.put("SignalSymbols", list);
    }

    public static SignalSymbols read(CompoundTag tag) {
        SignalSymbols symbols = DEFAULT;
        ListTag list = tag.getList("SignalSymbols", Tag.TAG_COMPOUND);
        // Reads at most SLOTS entries and skips out-of-range slots; if a slot appears twice, the
        // later entry wins.
        for (int index = 0; index < Math.min(SLOTS, list.size()); index++) {
            CompoundTag entry = list.getCompound(index);
            int slot = entry.getByte("slot");
            if (slot < 0 || slot >= SLOTS) continue;
            symbols = symbols.with(
                    slot,
                    TrafficLightIcon.getIconByIndex(entry.getByte("icon")),
                    PixelPattern.of(entry.getLongArray("pixels"))
            );
        }
        return symbols;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof SignalSymbols other
                && Arrays.equals(icons, other.icons)
                && Arrays.equals(masks, other.masks);
    }

    @Override
    public int hashCode() {
        // Consistent with equals because PixelPattern hashes and compares by its bits.
        return 31 * Arrays.hashCode(icons) + Arrays.hashCode(masks);
    }
}

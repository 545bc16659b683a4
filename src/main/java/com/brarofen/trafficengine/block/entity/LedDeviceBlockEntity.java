/*
 * Holds an LED device's lit flag, message, single colour, an on/off mask and a colour for each of
 * 64 pixels, and exposes them through getters. The same fixed keys are used to write these values
 * into the block's NBT tag and to read them back.
 */
package com.brarofen.trafficengine.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** What an LED device shows: a text message in one colour, or an 8×8 pixel matrix. */
public class LedDeviceBlockEntity extends SyncedBlockEntity {
    private boolean lit;
    private String message = "";
    private int ledColor;
    /**
     * Each of the 64 bits maps one pixel, so bit i set turns pixel i on, and the same i indexes
     * pixelColors.
     */
    private long pixels;
    private final int[] pixelColors = new int[64];

    public LedDeviceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean isLit() {
        return lit;
    }

    public String getMessage() {
        return message;
    }

    /** RGB. */
    public int getLedColor() {
        return ledColor;
    }

    /** Bit i set means pixel i is on. */
    public long getPixels() {
        return pixels;
    }

    /** RGB of pixel i. */
    public int getPixelColor(int i) {
        // An i outside 0 to 63 throws ArrayIndexOutOfBoundsException, so callers must stay within
        // the 64 pixels.
        return pixelColors[i];
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        lit = tag.getBoolean("lit");
        message = tag.getString("message");
        ledColor = tag.getInt("led_color");
        pixels = tag.getLong("pixels");
        int[] colors = tag.getIntArray("pixel_colors");
        // Copies at most 64 entries into the fixed array. A shorter stored array leaves the
        // remaining pixels with the colours they already had, and entries past 64 are ignored.
        System.arraycopy(colors, 0, pixelColors, 0, Math.min(colors.length, 64));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        tag.putBoolean("lit", lit);
        tag.putString("message", message);
        tag.putInt("led_color", ledColor);
        tag.putLong("pixels", pixels);
        tag.putIntArray("pixel_colors", pixelColors);
    }
}

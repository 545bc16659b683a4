// Stand-in for the host (Minecraft 1.21.1): an NBT double.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    private final double data;
    private DoubleTag(double data) { this.data = data; }
    /**
     * Always builds a new tag; Minecraft's DoubleTag.valueOf reuses one shared tag for zero.
     */
    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }
    @Override public int sizeInBytes() { return 16; }
    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(data); }
    /**
     * These casts truncate toward zero, so -1.5 gives -1; Minecraft floors here, giving -2.
     */
    @Override public long getAsLong() { return (long) data; }
    @Override public int getAsInt() { return (int) data; }
    @Override public byte getAsByte() { return (byte) data; }
    @Override public double getAsDouble() { return data; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "d"; }
}

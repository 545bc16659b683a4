// Stand-in for the host (Minecraft 1.21.1): an NBT long.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag extends NumericTag {
    private final long data;
    private LongTag(long data) { this.data = data; }
    /**
     * Always builds a new tag; Minecraft's LongTag.valueOf hands back cached instances for small
     * values.
     */
    public static LongTag valueOf(long data) { return new LongTag(data); }
    @Override public int sizeInBytes() { return 16; }
    @Override public byte getId() { return TAG_LONG; }
    @Override public void write(DataOutput out) throws IOException { out.writeLong(data); }
    @Override public long getAsLong() { return (long) data; }
    @Override public int getAsInt() { return (int) data; }
    @Override public byte getAsByte() { return (byte) data; }
    @Override public double getAsDouble() { return data; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "L"; }
}

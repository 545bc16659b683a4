// Stand-in for the host (Minecraft 1.21.1): an NBT int.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntTag extends NumericTag {
    private final int data;
    private IntTag(int data) { this.data = data; }
    /**
     * Always builds a new tag; Minecraft's IntTag.valueOf hands back cached instances for small
     * values.
     */
    public static IntTag valueOf(int data) { return new IntTag(data); }
    @Override public int sizeInBytes() { return 12; }
    @Override public byte getId() { return TAG_INT; }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(data); }
    @Override public long getAsLong() { return (long) data; }
    @Override public int getAsInt() { return (int) data; }
    @Override public byte getAsByte() { return (byte) data; }
    @Override public double getAsDouble() { return data; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + ""; }
}

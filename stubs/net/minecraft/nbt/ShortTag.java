// Stand-in for the host (Minecraft 1.21.1): an NBT short.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ShortTag extends NumericTag {
    private final short data;
    private ShortTag(short data) { this.data = data; }
    /**
     * Always builds a new tag; Minecraft's ShortTag.valueOf hands back cached instances for small
     * values.
     */
    public static ShortTag valueOf(short data) { return new ShortTag(data); }
    @Override public int sizeInBytes() { return 10; }
    @Override public byte getId() { return TAG_SHORT; }
    @Override public void write(DataOutput out) throws IOException { out.writeShort(data); }
    @Override public long getAsLong() { return (long) data; }
    @Override public int getAsInt() { return (int) data; }
    @Override public byte getAsByte() { return (byte) data; }
    @Override public double getAsDouble() { return data; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "s"; }
}

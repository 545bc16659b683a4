// Stand-in for the host (Minecraft 1.21.1): an NBT number readable as any primitive.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract long getAsLong();
    public abstract int getAsInt();
    public abstract byte getAsByte();
    public abstract double getAsDouble();
    public abstract Number getAsNumber();
    @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((NumericTag) o).getAsNumber().equals(getAsNumber()); }
    @Override public int hashCode() { return getAsNumber().hashCode(); }
    @Override public Tag copy() { return this; }
}

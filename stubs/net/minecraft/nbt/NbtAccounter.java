// Stand-in for the host (Minecraft 1.21.1): the NBT read budget (this host does not limit it).
package net.minecraft.nbt;

public class NbtAccounter {
    public NbtAccounter(long quota, int maxDepth) { }

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(Long.MAX_VALUE, 512); }
}

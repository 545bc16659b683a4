// Stand-in for the host (Minecraft 1.21.1): the NBT read budget (this host does not limit it).
package net.minecraft.nbt;

public class NbtAccounter {
    private final long quota;

    public NbtAccounter(long quota, int maxDepth) { this.quota = quota; }

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(Long.MAX_VALUE, 512); }
}

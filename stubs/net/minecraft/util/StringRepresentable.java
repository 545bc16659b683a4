// Stand-in for the host (Minecraft 1.21.1): a value with a serialized (lower-case) name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}

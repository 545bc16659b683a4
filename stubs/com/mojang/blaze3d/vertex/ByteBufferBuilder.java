// Stand-in for the host (Minecraft 1.21.1): the byte store behind a buffer; vertices are kept in BufferBuilder.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder {
    public ByteBufferBuilder(int capacity) {}
}

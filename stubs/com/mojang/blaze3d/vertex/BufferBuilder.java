// Stand-in for the host (Minecraft 1.21.1): keeps every vertex written to it so a test can read them back.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    public static final class Vertex {
        public float x, y, z, u, v, normalX, normalY, normalZ;
        public int color = -1, overlay, light;
    }

    private final List<Vertex> vertices = new ArrayList<>();
    private final VertexFormat.Mode mode;

    /**
     * The byte buffer and format are ignored, so every attribute set is kept; the game writes only
     * its format's elements.
     */
    public BufferBuilder(ByteBufferBuilder buffer, VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
    }

    public List<Vertex> vertices() { return vertices; }

    private Vertex current() {
        if (vertices.isEmpty()) throw new IllegalStateException("Not building!");
        return vertices.get(vertices.size() - 1);
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        // Unlike the game, there is no check that the previous vertex set every element of the
        // format.
        Vertex vertex = new Vertex();
        vertex.x = x;
        vertex.y = y;
        vertex.z = z;
        vertices.add(vertex);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        current().color = (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        current().u = u;
        current().v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        current().overlay = u & 0xFFFF | (v & 0xFFFF) << 16;
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        current().light = u & 0xFFFF | (v & 0xFFFF) << 16;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        Vertex vertex = current();
        vertex.normalX = x;
        vertex.normalY = y;
        vertex.normalZ = z;
        return this;
    }

    public MeshData buildOrThrow() {
        if (vertices.isEmpty()) throw new IllegalStateException("BufferBuilder was empty");
        return new MeshData(List.copyOf(vertices), mode);
    }
}

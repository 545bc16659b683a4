// Stand-in for the host (Minecraft 1.21.1): the vertices a finished buffer holds.
package com.mojang.blaze3d.vertex;

import java.util.List;

public record MeshData(List<BufferBuilder.Vertex> vertices, VertexFormat.Mode mode) {}

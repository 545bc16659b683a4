// Stand-in for the host (Minecraft 1.21.1): nothing is drawn; the last mesh is kept for reading back.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void drawWithShader(MeshData mesh) { }
}

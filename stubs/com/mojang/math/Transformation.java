// Stand-in for the host (Minecraft 1.21.1): a model transform held as a joml matrix.
package com.mojang.math;

import org.joml.Matrix4f;

public final class Transformation {
    private static final Transformation IDENTITY = new Transformation(new Matrix4f());
    private final Matrix4f matrix;

    public Transformation(Matrix4f matrix) { this.matrix = matrix == null ? new Matrix4f() : matrix; }

    public static Transformation identity() { return IDENTITY; }

    public Matrix4f getMatrix() { return new Matrix4f(matrix); }
}

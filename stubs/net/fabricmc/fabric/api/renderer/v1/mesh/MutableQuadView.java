// Stand-in for the Fabric renderer API: a quad whose colours and light can be read and changed.
package net.fabricmc.fabric.api.renderer.v1.mesh;

import net.minecraft.core.Direction;

public interface MutableQuadView {
    Direction lightFace();

    int color(int vertexIndex);

    MutableQuadView color(int vertexIndex, int color);

    int lightmap(int vertexIndex);

    MutableQuadView lightmap(int vertexIndex, int lightmap);
}

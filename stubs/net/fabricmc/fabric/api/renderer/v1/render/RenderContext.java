// Stand-in for the Fabric renderer API: the context a model emits into.
package net.fabricmc.fabric.api.renderer.v1.render;

import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;

public interface RenderContext {
    QuadEmitter getEmitter();
}

// Stand-in for the Fabric renderer API: where the active renderer is found (none here).
package net.fabricmc.fabric.api.renderer.v1;

public interface RendererAccess {
    RendererAccess INSTANCE = () -> null;

    Renderer getRenderer();
}

// Stand-in for the Fabric renderer API: a quad material.
package net.fabricmc.fabric.api.renderer.v1.material;

public interface RenderMaterial {}

// Stand-in for the Fabric renderer API: builds a material from its options.
package net.fabricmc.fabric.api.renderer.v1.material;

import net.fabricmc.fabric.api.util.TriState;

public interface MaterialFinder {
    MaterialFinder ambientOcclusion(TriState mode);

    RenderMaterial find();
}

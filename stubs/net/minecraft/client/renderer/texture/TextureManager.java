// Stand-in for the host (Minecraft 1.21.1): registered textures by location; registering loads one, releasing closes it.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Unlike Minecraft, failed loads throw instead of using the missing texture, and unknown paths
 * give null instead of loading.
 */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final ResourceManager resourceManager;

    public TextureManager(ResourceManager resourceManager) { this.resourceManager = resourceManager; }

    public void register(ResourceLocation path, AbstractTexture texture) {
        try {
            texture.load(resourceManager);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to load texture " + path, e);
        }
        AbstractTexture old = byPath.put(path, texture);
        if (old != null && old != texture) old.close();
    }

    public AbstractTexture getTexture(ResourceLocation path) { return byPath.get(path); }

    public void release(ResourceLocation path) {
        AbstractTexture texture = byPath.remove(path);
        if (texture != null) texture.close();
    }
}

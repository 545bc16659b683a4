// Stand-in for the host (Minecraft 1.21.1): an atlas laying each named 16x16 sprite in its own cell, on first request.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * An unknown name gets a new 16x16 cell here, unlike Minecraft, which returns the missing sprite.
 */
public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private static final int SIZE = 1024;
    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) { this.location = location; }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return sprites.computeIfAbsent(name, key -> {
            int cell = sprites.size();
            return new TextureAtlasSprite(location, new SpriteContents(key, 16, 16), SIZE, SIZE,
                    cell % (SIZE / 16) * 16, cell / (SIZE / 16) * 16) {};
        });
    }

    @Override
    public void load(ResourceManager resourceManager) {}
}

// Stand-in for the host (Minecraft 1.21.1): a named piece of render state whose set-up and clean-up run on demand.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/**
 * Named render-state pieces running given set-up and clean-up callbacks; the constants and texture
 * shards here do nothing, whereas Minecraft's set GL state such as blending or the bound texture.
 */
public abstract class RenderStateShard {
    protected static final RenderStateShard RENDERTYPE_TEXT_SHADER = plain("rendertype_text");
    protected static final RenderStateShard NO_TRANSPARENCY = plain("no_transparency");
    protected static final RenderStateShard TRANSLUCENT_TRANSPARENCY = plain("translucent_transparency");
    protected static final RenderStateShard LIGHTMAP = plain("lightmap");
    protected static final RenderStateShard CULL = plain("cull");
    protected static final RenderStateShard LEQUAL_DEPTH_TEST = plain("depth_test");
    protected static final RenderStateShard COLOR_DEPTH_WRITE = plain("write_mask_state");
    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    private static RenderStateShard plain(String name) { return new RenderStateShard(name, () -> {}, () -> {}) {}; }

    public void setupRenderState() { setupState.run(); }

    public void clearRenderState() { clearState.run(); }

    @Override
    public String toString() { return name; }

    protected static class TextureStateShard extends RenderStateShard {
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) { super(texture.toString(), () -> {}, () -> {}); }
    }

    protected static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name, Runnable setupState, Runnable clearState) { super(name, setupState, clearState); }
    }
}

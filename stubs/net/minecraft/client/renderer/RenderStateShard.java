// Stand-in for the host (Minecraft 1.21.1): a named piece of render state whose set-up and clean-up run on demand.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected static final ShaderStateShard RENDERTYPE_TEXT_SHADER = new ShaderStateShard("rendertype_text");
    protected static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency");
    protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency");
    protected static final LightmapStateShard LIGHTMAP = new LightmapStateShard("lightmap");
    protected static final CullStateShard CULL = new CullStateShard("cull");
    protected static final DepthTestStateShard LEQUAL_DEPTH_TEST = new DepthTestStateShard("<=");
    protected static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard("write_mask_state");
    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() { setupState.run(); }

    public void clearRenderState() { clearState.run(); }

    @Override
    public String toString() { return name; }

    private static class Plain extends RenderStateShard {
        Plain(String name) { super(name, () -> {}, () -> {}); }
    }

    protected static class ShaderStateShard extends Plain {
        ShaderStateShard(String name) { super(name); }
    }

    protected static class TransparencyStateShard extends Plain {
        TransparencyStateShard(String name) { super(name); }
    }

    protected static class LightmapStateShard extends Plain {
        LightmapStateShard(String name) { super(name); }
    }

    protected static class CullStateShard extends Plain {
        CullStateShard(String name) { super(name); }
    }

    protected static class DepthTestStateShard extends Plain {
        DepthTestStateShard(String name) { super(name); }
    }

    protected static class WriteMaskStateShard extends Plain {
        WriteMaskStateShard(String name) { super(name); }
    }

    protected static class EmptyTextureStateShard extends Plain {
        EmptyTextureStateShard(String name) { super(name); }
    }

    protected static class TextureStateShard extends EmptyTextureStateShard {
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) { super(texture.toString()); }
    }

    protected static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name, Runnable setupState, Runnable clearState) { super(name, setupState, clearState); }
    }
}

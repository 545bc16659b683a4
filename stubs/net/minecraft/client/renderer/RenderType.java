// Stand-in for the host (Minecraft 1.21.1): render types as named keys with their vertex layout; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/**
 * Render types as named keys with vertex format, mode and buffer size; the composite state is
 * dropped, so set-up and clean-up do nothing, unlike Minecraft, where a composite type runs each
 * of its shards.
 */
public abstract class RenderType extends RenderStateShard {
    private static final RenderType CUTOUT = create("cutout", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, 786432, true, false, CompositeState.builder().createCompositeState(true));
    private static final RenderType GUI = create("gui", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 786432, false, false, CompositeState.builder().createCompositeState(false));
    private static final RenderType LINES = create("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES, 1536, false, false, CompositeState.builder().createCompositeState(false));
    private static final Map<String, RenderType> BY_TEXTURE = new HashMap<>();
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
    }

    public static RenderType cutout() { return CUTOUT; }

    public static RenderType gui() { return GUI; }

    public static RenderType lines() { return LINES; }

    public static RenderType text(ResourceLocation texture) { return textured("text", DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP, texture); }

    public static RenderType entityCutout(ResourceLocation texture) { return textured("entity_cutout", DefaultVertexFormat.NEW_ENTITY, texture); }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return textured("entity_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY, texture); }

    private static RenderType textured(String name, VertexFormat format, ResourceLocation texture) {
        return BY_TEXTURE.computeIfAbsent(name + "[" + texture + "]", key -> create(key, format, VertexFormat.Mode.QUADS, 256, false, true, CompositeState.builder().createCompositeState(false)));
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {}) {};
    }

    public VertexFormat format() { return format; }

    public VertexFormat.Mode mode() { return mode; }

    public int bufferSize() { return bufferSize; }

    public boolean affectsCrumbling() { return affectsCrumbling; }

    public static final class CompositeState {
        public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }

        public static class CompositeStateBuilder {
            /**
             * Each setter ignores its shard and returns the builder, unlike Minecraft, which keeps
             * it for the composite state.
             */
            public CompositeStateBuilder setShaderState(RenderStateShard state) { return this; }

            public CompositeStateBuilder setTextureState(RenderStateShard state) { return this; }

            public CompositeStateBuilder setTransparencyState(RenderStateShard state) { return this; }

            public CompositeStateBuilder setLightmapState(RenderStateShard state) { return this; }

            public CompositeStateBuilder setCullState(RenderStateShard state) { return this; }

            public CompositeStateBuilder setDepthTestState(RenderStateShard state) { return this; }

            public CompositeStateBuilder setWriteMaskState(RenderStateShard state) { return this; }

            public CompositeStateBuilder setLayeringState(RenderStateShard state) { return this; }

            public CompositeState createCompositeState(boolean outline) { return new CompositeState(); }
        }
    }
}

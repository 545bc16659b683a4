/*
 * Defines the render types for road sign quads: three polygon-offset depth bands over a plain
 * white texture, three matching bands over the generated surface atlas, and a lettering variant
 * derived from any layer. Callers pick a band from a depth value through atDepth, which registers
 * the atlas texture first when the filtered set is asked for. lettering wraps a chosen layer and
 * caches one wrapper per layer instance.
 */
package com.brarofen.trafficengine.client.ber;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

final class RoadSignRenderTypes extends RenderType {
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath("trafficengine", "textures/block/road_sign_white.png");
    /**
     * A more negative offset pulls coplanar fragments toward the viewer, so LED at -10 draws over
     * foreground at -7, which draws over background at -4.
     */
    private static final RenderType BACKGROUND = layer("road_sign_background", -4f), FOREGROUND = layer("road_sign_foreground", -7f), LED = layer("road_sign_led", -10f);
    // Same three depth bands as above, but sampling the generated surface texture
    // with blur and mipmaps and translucent blending.
    private static final RenderType SURFACE_BACKGROUND = layer("road_sign_surface_background", -4f, true);
    private static final RenderType SURFACE_FOREGROUND = layer("road_sign_surface_foreground", -7f, true);
    private static final RenderType SURFACE_LED = layer("road_sign_surface_detail", -10f, true);

    private RoadSignRenderTypes() { super("road_sign", DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP, VertexFormat.Mode.QUADS, 256, false, true, () -> {}, () -> {}); }
    /** Picks a layer by depth: background below 0.2, foreground below 0.3, LED otherwise. */
    static RenderType atDepth(float depth) { return depth < .2f ? BACKGROUND : depth < .3f ? FOREGROUND : LED; }
    static RenderType atDepth(float depth, boolean filtered) {
        if (!filtered) return atDepth(depth);
        // Registering here makes the texture behind the SURFACE_ types exist before one of them is
        // drawn.
        RoadSignSurfaceTexture.ensureRegistered();
        return depth < .2f ? SURFACE_BACKGROUND : depth < .3f ? SURFACE_FOREGROUND : SURFACE_LED;
    }

    /** Lettering variant of a layer: drawn with a stronger polygon offset and without depth writes. */
    private static final Map<RenderType, RenderType> LETTERING = new IdentityHashMap<>();
    /**
     * Keyed by identity, so each distinct layer object gets one lettering type, built on first
     * request.
     */
    static RenderType lettering(RenderType original) { return LETTERING.computeIfAbsent(original, LetteringLayer::new); }
    private static final class LetteringLayer extends RenderType {
        LetteringLayer(RenderType original) {
            super("road_sign_lettering", original.format(), original.mode(), original.bufferSize(), original.affectsCrumbling(), true, () -> {
                // The original state is applied first so that its band offset is then replaced by
                // -14, stronger than any band. Depth writes are turned off so lettering does not
                // write depth over the layer beneath.
                original.setupRenderState(); RenderSystem.depthMask(false); RenderSystem.polygonOffset(0, -14); RenderSystem.enablePolygonOffset();
            }, () -> { original.clearRenderState(); RenderSystem.depthMask(true); RenderSystem.polygonOffset(0, 0); RenderSystem.disablePolygonOffset(); });
        }
    }
    private static RenderType layer(String name, float units) { return layer(name, units, false); }
    private static RenderType layer(String name, float units, boolean filtered) {
        RenderStateShard.LayeringStateShard bias = new RenderStateShard.LayeringStateShard(name, () -> { RenderSystem.polygonOffset(0, units); RenderSystem.enablePolygonOffset(); }, () -> { RenderSystem.polygonOffset(0, 0); RenderSystem.disablePolygonOffset(); });
        // Both sets share the text shader, back-face culling, less-or-equal depth testing and
        // colour plus depth writes; only the texture and the transparency follow the filtered
        // flag.
        return create(name, DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP, VertexFormat.Mode.QUADS, 256, false, false, CompositeState.builder().setShaderState(RENDERTYPE_TEXT_SHADER).setTextureState(new RenderStateShard.TextureStateShard(filtered ? RoadSignSurfaceTexture.LOCATION : WHITE, filtered, filtered)).setTransparencyState(filtered ? TRANSLUCENT_TRANSPARENCY : NO_TRANSPARENCY).setLightmapState(LIGHTMAP).setCullState(CULL).setDepthTestState(LEQUAL_DEPTH_TEST).setWriteMaskState(COLOR_DEPTH_WRITE).setLayeringState(bias).createCompositeState(false));
    }
}

/*
 * Draws traffic-light lenses as flat quads in the current pose, plus GUI swatches for warning
 * lights. renderSlot picks a stencil for a lit slot: the slot's drawn mask if it has one,
 * otherwise the pattern for the slot's icon. That pattern is built once per icon by loadStencil
 * from two textures and kept in STENCILS until clearStencilCache empties it. All quads go through
 * quad and vertex onto one cutout texture, sampled at a single UV point, so the vertex colour
 * alone sets each quad's look.
 */
package com.brarofen.trafficengine.client;

import com.brarofen.trafficengine.TrafficEngine;
import com.brarofen.trafficengine.block.HorizontalTrafficLightBlock;
import com.brarofen.trafficengine.block.TrafficLightBlock;
import com.brarofen.trafficengine.block.WarningLightBlock;
import com.brarofen.trafficengine.block.data.TrafficLightColor;
import com.brarofen.trafficengine.block.data.TrafficLightIcon;
import com.brarofen.trafficengine.block.entity.TrafficLightBlockEntity;
import com.brarofen.trafficengine.client.ber.RenderContext;
import com.brarofen.trafficengine.client.model.TrafficLensGeometry;
import com.brarofen.trafficengine.data.PixelPattern;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.Block;

/**
 * Draws signal lenses. A lens fills the slot box x 0..4, y -4..0 of the current origin with its
 * front at z 1; a lit lens with an icon shows the icon's stencil (or the slot's own drawn symbol)
 * in its colour on a dark lens. The stencils come from the icon textures: the cells where textures/block/traffic_light/ICON_green.png
 * differs from off.png.
 */
public final class TrafficLightTextureManager {
    /**
     * Every quad samples this texture only at UV (0.5, 0.5), so the lens colour comes entirely
     * from the vertex colour.
     */
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath(TrafficEngine.MOD_ID,
            "textures/block/road_sign_white.png");
    /**
     * Colour of dark lenses: unlit slots, the background behind a stencil, and the domed lens
     * sides.
     */
    private static final int UNLIT = 0xFF202326;
    /** Lit lamp colours by TrafficLightColor ordinal (RED, YELLOW, GREEN). */
    private static final int[] LIT = {0xFFFF2A1A, 0xFFFFB000, 0xFF20F060};
    /**
     * Holds one pattern per icon, including the empty pattern cached after a failed load, so a
     * missing texture is not retried until the cache is cleared.
     */
    private static final Map<TrafficLightIcon, PixelPattern> STENCILS = new EnumMap<>(TrafficLightIcon.class);

    private TrafficLightTextureManager() {}

    /**
     * After this, the next stencil lookup for each icon reads its textures again.
     */
    public static void clearStencilCache() { STENCILS.clear(); }

    /** Full traffic-light faces have domed lenses with a rim; horizontal and warning lights have flat ones. */
    public static boolean usesRoundLenses(Block block) {
        return block instanceof TrafficLightBlock && !(block instanceof HorizontalTrafficLightBlock)
                && !(block instanceof WarningLightBlock);
    }

    public static void renderSlot(RenderContext<TrafficLightBlockEntity> ctx, TrafficLightBlockEntity be, int slot,
                                  TrafficLightIcon icon, TrafficLightColor color, int packedLight) {
        PoseStack.Pose pose = ctx.poseStack().last();
        VertexConsumer vc = ctx.multiBufferSource().getBuffer(RenderType.entityCutoutNoCull(WHITE));
        boolean lit = color != TrafficLightColor.NONE;
        // LIT is indexed only when the colour is not NONE, so NONE's ordinal never reaches the
        // array.
        int argb = lit ? LIT[color.ordinal()] : UNLIT;
        // A slot's own symbol (icon and drawn mask) wins over the face's icon.
        PixelPattern custom = be.getSignalSymbols().mask(slot, PixelPattern.EMPTY);
        // An unlit slot never shows a stencil. A lit slot with an empty drawn mask falls back to
        // the icon pattern, looked up per slot with the face icon passed in.
        PixelPattern stencil = !lit ? PixelPattern.EMPTY
                : custom.isEmpty() ? stencil(be.getSignalSymbols().icon(slot, icon)) : custom;
        if (stencil.isEmpty()) {
            // With no stencil the whole lens glows when lit; an unlit lens takes the world light.
            quad(vc, pose, 0, -4, 4, 0, 1f, argb, lit ? LightTexture.FULL_BRIGHT : packedLight);
        } else {
            // A stencilled lens is a dark lens under world light, with only the symbol cells drawn
            // full bright on top.
            quad(vc, pose, 0, -4, 4, 0, 1f, UNLIT, packedLight);
            for (PixelPattern.Rect rect : stencil.rectangles()) {
                // Cells are a quarter unit, and row 0 sits at the slot's top (y -4). For example,
                // a rect at cell (8, 4) of size 2 by 3 covers x 2..2.5 and y -3..-2.25.
                float x = rect.x() / 4f, y = rect.y() / 4f - 4f;
                // The symbol cells sit at z 1.01, just in front of the lens face at z 1, so they
                // do not fight with it for depth.
                quad(vc, pose, x, y, x + rect.width() / 4f, y + rect.height() / 4f, 1.01f, argb, LightTexture.FULL_BRIGHT);
            }
        }
        if (usesRoundLenses(be.getBlockState().getBlock())) {
            for (float[] side : TrafficLensGeometry.SIDES) {
                // Each side array holds four vertices of three floats each, read in steps of 3 up
                // to 12.
                for (int i = 0; i < 12; i += 3) vertex(vc, pose, side[i], side[i + 1], side[i + 2], UNLIT, packedLight);
            }
        }
    }

    public static void renderWarningLens(RenderContext<TrafficLightBlockEntity> ctx, int rgb) {
        quad(ctx.multiBufferSource().getBuffer(RenderType.entityCutoutNoCull(WHITE)), ctx.poseStack().last(),
                0, -4, 4, 0, 1f, 0xFF000000 | rgb, LightTexture.FULL_BRIGHT);
    }

    public static void renderWarningPreview(GuiGraphics graphics, int x, int y, int size, boolean lit, int argb) {
        graphics.fill(x, y, x + size, y + size, lit ? 0xFF000000 | argb : UNLIT);
    }

    private static PixelPattern stencil(TrafficLightIcon icon) {
        if (icon == TrafficLightIcon.NONE) return PixelPattern.EMPTY;
        return STENCILS.computeIfAbsent(icon, TrafficLightTextureManager::loadStencil);
    }

    /** A missing or unreadable texture gives an empty stencil: the whole lens lights. */
    private static PixelPattern loadStencil(TrafficLightIcon icon) {
        ResourceManager resources = Minecraft.getInstance().getResourceManager();
        try (InputStream offInput = resources.getResourceOrThrow(texture("off")).open();
             NativeImage off = NativeImage.read(offInput);
             InputStream input = resources.getResourceOrThrow(texture(icon.getName() + "_green")).open();
             NativeImage image = NativeImage.read(input)) {
            // Four longs give 256 bits, one per cell, indexed row by row with 16 cells per row.
            long[] bits = new long[4];
            for (int y = 0; y < PixelPattern.SIZE; y++) {
                for (int x = 0; x < PixelPattern.SIZE; x++) {
                    // Both images are sampled at one pixel per cell and scaled to their own size;
                    // a 32-pixel-wide texture reads pixel 10 for cell 5.
                    int pixel = image.getPixelRGBA(x * image.getWidth() / 16, y * image.getHeight() / 16);
                    int lens = off.getPixelRGBA(x * off.getWidth() / 16, y * off.getHeight() / 16);
                    // A cell is set where the icon pixel has non-zero alpha and its RGB differs
                    // from the off texture. For example, cell (5, 9) has index 149 and lands in
                    // bits[2] at bit 21, because & binds after +.
                    if (pixel >>> 24 != 0 && (pixel & 0xFFFFFF) != (lens & 0xFFFFFF)) bits[(y * 16 + x) >>> 6] |= 1L << (y * 16 + x & 63);
                }
            }
            return PixelPattern.of(bits);
        } catch (IOException e) {
            return PixelPattern.EMPTY;
        }
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath(TrafficEngine.MOD_ID, "textures/block/traffic_light/" + name + ".png");
    }

    /**
     * Corners go (x0,y1), (x1,y1), (x1,y0), (x0,y0). The render type does not cull, so the quad
     * shows from both sides whatever this order.
     */
    private static void quad(VertexConsumer vc, PoseStack.Pose pose, float x0, float y0, float x1, float y1, float z,
                             int argb, int light) {
        vertex(vc, pose, x0, y1, z, argb, light);
        vertex(vc, pose, x1, y1, z, argb, light);
        vertex(vc, pose, x1, y0, z, argb, light);
        vertex(vc, pose, x0, y0, z, argb, light);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z, int argb, int light) {
        // The normal is fixed at +z of the pose, so all lens geometry, including the domed sides,
        // is lit as if it faced forward.
        vc.addVertex(pose, x, y, z).setColor(argb).setUv(.5f, .5f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(pose, 0, 0, 1);
    }
}

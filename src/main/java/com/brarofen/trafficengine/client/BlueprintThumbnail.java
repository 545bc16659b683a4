/*
 * Draws a rotated blueprint plan into a 192x128 GUI texture as a line drawing. update projects
 * every edge endpoint isometrically, fits the bounding box into the image with a 6-pixel margin,
 * then rasterizes each edge with line. Edge arrays come from BlueprintPreview::geometry, cached
 * per block state, and are read in steps of 9 with the first six floats as the two endpoints. The
 * fields record which plan and turn count the registered texture shows. close releases it, and
 * render draws only while one is registered.
 */
package com.brarofen.trafficengine.client;

import com.brarofen.trafficengine.blueprint.BlueprintPlan;
import com.brarofen.trafficengine.data.SafeDynamicTexture;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/** Small isometric plan preview generated from model edges for the current rotation. */
public final class BlueprintThumbnail implements AutoCloseable {
    /**
     * Subtracting 12 from these sizes in update leaves 6 pixels of margin on each side.
     */
    private static final int W = 192, H = 128;
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(
            "trafficengine", "blueprint_thumbnail");
    private BlueprintPlan cached;
    private int turns = -1;
    private boolean owned;

    /**
     * 0.8660254 is cos 30°, so world (1,0,0) maps to px 0.866 and py 0.5, while y only moves a
     * point up the screen.
     */
    private static double px(double x, double z) { return (x - z) * 0.8660254; }
    private static double py(double x, double y, double z) {
        return (x + z) * 0.5 - y * 1.2;
    }

    public void update(BlueprintPlan plan, int turns) {
        // The plan is compared by reference, so an equal but different plan object still triggers
        // a rebuild.
        if (cached == plan && this.turns == turns && owned) return;
        close();
        if (plan == null) return;
        List<BlueprintPlan.Cell> cells = plan.rotated(turns);
        Map<BlockState, float[]> edgeCache = new HashMap<>();
        // The first pass only finds the projected bounding box, so the scale is known before
        // anything is drawn.
        double x0 = Double.POSITIVE_INFINITY, y0 = x0, x1 = Double.NEGATIVE_INFINITY, y1 = x1;
        for (var c : cells) {
            float[] edges = edgeCache.computeIfAbsent(c.state(), BlueprintPreview::geometry);
            for (int i = 0; i < edges.length; i += 9) for (int e = 0; e < 2; e++) {
                int p = i + e * 3;
                double x = c.pos().getX() + edges[p], y = c.pos().getY() + edges[p + 1],
                       z = c.pos().getZ() + edges[p + 2], sx = px(x, z), sy = py(x, y, z);
                x0 = Math.min(x0, sx); y0 = Math.min(y0, sy);
                x1 = Math.max(x1, sx); y1 = Math.max(y1, sy);
            }
        }
        // With no edges the bounds stay infinite, and the method returns with no texture
        // registered.
        if (!Double.isFinite(x0)) return;
        // Math.max(0.1) stops a flat extent from dividing by zero; e.g. a 10 by 5 extent gives
        // min(180/10, 116/5) = 18.
        double scale = Math.min((W - 12) / Math.max(0.1, x1 - x0), (H - 12) / Math.max(0.1, y1 - y0));
        // The leftover space is split evenly, which centres the scaled drawing in the image.
        double ox = (W - (x1 - x0) * scale) / 2, oy = (H - (y1 - y0) * scale) / 2;
        var img = new NativeImage(W, H, true);
        for (var c : cells) {
            // get cannot return null here because the first pass filled the cache for every cell
            // state.
            float[] edges = edgeCache.get(c.state());
            for (int i = 0; i < edges.length; i += 9) {
                int[] s = new int[4];
                for (int e = 0; e < 2; e++) {
                    int p = i + e * 3;
                    double x = c.pos().getX() + edges[p], y = c.pos().getY() + edges[p + 1],
                           z = c.pos().getZ() + edges[p + 2];
                    s[e * 2] = (int) Math.round(ox + (px(x, z) - x0) * scale);
                    s[e * 2 + 1] = (int) Math.round(oy + (py(x, y, z) - y0) * scale);
                }
                line(img, s[0], s[1], s[2], s[3]);
            }
        }
        Minecraft.getInstance().getTextureManager().register(ID, new SafeDynamicTexture(img));
        // owned is set only after registration, so an early return leaves close with nothing to
        // release.
        owned = true; cached = plan; this.turns = turns;
    }

    /**
     * Bresenham line with an error term; pixels outside the image are skipped, so out-of-range
     * endpoints are clipped safely.
     */
    private static void line(NativeImage img, int x, int y, int x1, int y1) {
        int dx = Math.abs(x1 - x), sx = x < x1 ? 1 : -1, dy = -Math.abs(y1 - y), sy = y < y1 ? 1 : -1, e = dx + dy;
        while (true) {
            if (x >= 0 && y >= 0 && x < W && y < H) img.setPixelRGBA(x, y, 0xfff0d070);
            if (x == x1 && y == y1) break;
            int t = 2 * e; if (t >= dy) { e += dy; x += sx; } if (t <= dx) { e += dx; y += sy; }
        }
    }

    public void render(GuiGraphics g, int x, int y, int w, int h) {
        if (owned) g.blit(ID, x, y, w, h, 0, 0, W, H, W, H);
    }

    @Override
    public void close() {
        // Resetting turns to -1 makes sure the next update call never matches the cleared state.
        if (owned) Minecraft.getInstance().getTextureManager().release(ID);
        owned = false;
        cached = null;
        turns = -1;
    }
}

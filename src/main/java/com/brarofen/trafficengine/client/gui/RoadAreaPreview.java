/*
 * Builds small fixed sample road shapes and draws them, scaled and centred, into a GUI rectangle
 * as coloured quads. sample and curveSample place a few hard-coded cells per shape and pass them
 * to the geometry classes. Both public draw overloads feed one private draw. It fills the
 * background, works out the cell bounding box, fits it inside a 4-pixel margin, and streams each
 * cell's vertices into a single position-colour quad batch. The bounding box lives in static
 * fields and is reused while the same sample object is drawn again.
 */
package com.brarofen.trafficengine.client.gui;

import com.brarofen.trafficengine.item.RoadAreaGeometry;
import com.brarofen.trafficengine.item.RoadCurveGeometry;
import com.brarofen.trafficengine.item.RoadPaintPlan;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;

public final class RoadAreaPreview {
    /**
     * The sample whose bounds are currently held in the four fields below. It is compared by
     * reference, so an equal but new object is measured again, while a mutated same object is not.
     */
    private static Object measured;
    private static int minX;
    private static int minZ;
    private static int maxX;
    private static int maxZ;

    private RoadAreaPreview() {
    }

    /**
     * Shape 1 yields three cells, shape 2 yields four, and any other shape value yields two. The
     * shape and style values are also passed through to RoadAreaGeometry.between.
     */
    public static RoadAreaGeometry.Result sample(int shape, int style) {
        List<RoadPaintPlan.Cell> corners = switch (shape) {
            case 1 -> List.of(new RoadPaintPlan.Cell(0, 0, 7),
                    new RoadPaintPlan.Cell(4, 0, 0),
                    new RoadPaintPlan.Cell(9, 0, 7));
            case 2 -> List.of(new RoadPaintPlan.Cell(1, 0, 0),
                    new RoadPaintPlan.Cell(9, 0, 2),
                    new RoadPaintPlan.Cell(7, 0, 7),
                    new RoadPaintPlan.Cell(0, 0, 5));
            default -> List.of(new RoadPaintPlan.Cell(0, 0, 0),
                    new RoadPaintPlan.Cell(9, 0, 7));
        };
        return RoadAreaGeometry.between(corners, shape, style);
    }

    public static RoadPaintPlan.Markings curveSample(int shape, int width, int style,
            int dashGap, int spacing, boolean yellowCenter) {
        width = RoadPaintPlan.normalizeWidth(width);
        // Lateral reach of the outermost row plus a 2-cell margin. The row spacing never drops
        // below 1.5, so spacing 4 gives 1.28 and 1.5 is used instead.
        int lateral = 2 + (int) Math.ceil(RoadPaintPlan.rowOffset(width - 1, width,
                Math.max(1.5D, spacing * 0.32D)));
        // The leg length grows by 3 for every two lanes under integer division. Width 1 gives 8
        // and width 3 gives 11.
        int side = 8 + (width / 2) * 3;
        // Shape 2 puts four points at distance lateral around the origin. Any other shape gets
        // three points spanning 0 to 2*side along the first axis.
        List<RoadPaintPlan.Cell> points = switch (shape) {
            case 2 -> List.of(new RoadPaintPlan.Cell(-lateral, 0, 0),
                    new RoadPaintPlan.Cell(0, 0, -lateral),
                    new RoadPaintPlan.Cell(lateral, 0, 0),
                    new RoadPaintPlan.Cell(0, 0, lateral));
            default -> List.of(new RoadPaintPlan.Cell(0, 0, side / 2),
                    new RoadPaintPlan.Cell(side, 0, 0),
                    new RoadPaintPlan.Cell(side * 2, 0, side / 2));
        };
        // A negative style is raised to 0 before it is passed on.
        return RoadCurveGeometry.previewMarkings(points, shape, width, Math.max(0, style),
                dashGap, spacing, yellowCenter);
    }

    public static void draw(GuiGraphics graphics, RoadAreaGeometry.Result sample,
                            int x, int y, int width, int height, int tint) {
        // Area results carry only side geometry, so the centre map is empty and nothing is drawn
        // in yellow.
        draw(graphics, sample, sample.geometry(), Map.of(), x, y, width, height, tint);
    }

    public static void draw(GuiGraphics graphics, RoadPaintPlan.Markings sample,
                            int x, int y, int width, int height, int tint) {
        draw(graphics, sample, sample.sides(), sample.center(), x, y, width, height, tint);
    }

    private static void draw(GuiGraphics graphics, Object sample,
                             Map<RoadPaintPlan.Cell, float[]> sides,
                             Map<RoadPaintPlan.Cell, float[]> center,
                             int x, int y, int width, int height, int tint) {
        graphics.fill(x, y, x + width, y + height, 0xFF1C1E20);
        // With nothing to draw, only the background is filled and the cached bounds are left as
        // they were.
        if (sides.isEmpty() && center.isEmpty()) return;

        if (measured != sample) {
            // Bounds start at the opposite extremes so the first measured cell sets them.
            minZ = minX = Integer.MAX_VALUE;
            maxZ = maxX = Integer.MIN_VALUE;
            measure(sides.keySet());
            measure(center.keySet());
            measured = sample;
        }

        // The fit uses the rectangle minus 4 pixels on each side. Since max is cell + 1, each span
        // is at least 1 once a cell exists. Example: a 100x60 box with a 10x4 cell span gives
        // min(92/10, 52/4) = 9.2.
        float scale = Math.min((float) (width - 8) / (maxX - minX),
                (float) (height - 8) / (maxZ - minZ));
        // This centres the scaled box and shifts it so that minX lands at the left of it.
        // Continuing the example with x = 0 and minX = 0: ox = (100 - 92) / 2 = 4.
        float ox = x + (width - (maxX - minX) * scale) / 2f - minX * scale;
        float oy = y + (height - (maxZ - minZ) * scale) / 2f - minZ * scale;

        // Pending GUI fills, including the background, are flushed first so the raw quad batch
        // below draws over them.
        graphics.flush();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        // Vertices are grouped four to a quad in QUADS mode. Each cell's array is therefore read
        // as x, y, z triples whose count makes whole quads.
        BufferBuilder buffer = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        Matrix4f pose = graphics.pose().last().pose();
        drawMesh(buffer, pose, sides, ox, oy, scale, tint);
        if (!center.isEmpty()) {
            // Centre geometry goes into the same batch after the sides, so it is drawn over them.
            drawMesh(buffer, pose, center, ox, oy, scale, RoadLinePreview.YELLOW);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
        RenderSystem.disableBlend();
    }

    private static void measure(Set<RoadPaintPlan.Cell> cells) {
        for (RoadPaintPlan.Cell cell : cells) {
            minX = Math.min(minX, cell.x());
            minZ = Math.min(minZ, cell.z());
            // Each cell covers a unit square, so the upper bound is one past its coordinate.
            maxX = Math.max(maxX, cell.x() + 1);
            maxZ = Math.max(maxZ, cell.z() + 1);
        }
    }

    private static void drawMesh(BufferBuilder buffer, Matrix4f pose,
                                 Map<RoadPaintPlan.Cell, float[]> geometry,
                                 float ox, float oy, float scale, int tint) {
        geometry.forEach((cell, vertices) -> {
            for (int i = 0; i < vertices.length; i += 3) {
                // The cell-local x and z of each vertex are added to the cell position, and the
                // middle component is not used. Example: cell x 3, vertex 0.5, scale 9.2, ox 4
                // gives 4 + 3.5 * 9.2 = 36.2.
                buffer.addVertex(pose, ox + (cell.x() + vertices[i]) * scale,
                        oy + (cell.z() + vertices[i + 2]) * scale, 0f).setColor(tint);
            }
        });
    }
}

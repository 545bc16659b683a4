/*
 * Renders road information signs and variable-speed signs as coloured quads plus scaled text into
 * a MultiBufferSource. It has two modes: in-world, with textured surfaces and depth-keyed render
 * types, or flat over a white texture. draw() picks the background and ink, then lays out the rows
 * in passes over the reusable Row objects of a Layout: heights, horizontal spans, panel grouping
 * with one shared text scale, then placement. Only after that does it emit panels, captions,
 * distances, arrows and dividers. Every quad goes through quad(), which shares the depth field and
 * one cached vertex consumer with the other helpers.
 */
package com.brarofen.trafficengine.client.ber;

import com.brarofen.trafficengine.block.RoadInformationSignBlock;
import com.brarofen.trafficengine.block.RoadInformationSignBlock.Kind;
import com.brarofen.trafficengine.data.RoadSignDesign;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import java.lang.ref.WeakReference;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

/**
 * The pose, buffer source, font, packed light and world flag are fixed at construction. The depth,
 * geometryBuffer, geometryDepth and modernLettering fields change while draw() runs.
 */
public final class RoadSignGraphics {
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath(
            "trafficengine", "textures/block/road_sign_white.png");
    private static final ResourceLocation ROAD_FONT = ResourceLocation.fromNamespaceAndPath(
            "trafficengine", "road_sign");
    private static final Style ROAD_STYLE = Style.EMPTY.withFont(ROAD_FONT);
    private static final Style ROAD_BOLD_STYLE = Style.EMPTY.withFont(
            ResourceLocation.fromNamespaceAndPath("trafficengine", "road_sign_bold"));
    /**
     * Set by draw() to true for every kind except VARIABLE_SPEED. It selects the road fonts in
     * label() and, in world mode, the single-texel textured path in quad().
     */
    private boolean modernLettering;

    /**
     * Holds four Row objects that draw() overwrites. Reusing one Layout across frames keeps the
     * cached caption Components and panel meshes. draw() indexes rows 0 to rows-1, so no more than
     * four rows can be shown.
     */
    public static final class Layout {
        private final Row[] rows = {new Row(), new Row(), new Row(), new Row()};
    }

    /**
     * Per-row layout results that draw() writes in order across its passes. The group field ends
     * up holding the index of the first row of the panel group the row belongs to.
     */
    private static final class Row {
        int panel;
        int group;
        int captionWidth;
        boolean centerArrow;
        boolean cachedBold;
        String captionValue;
        String distanceValue;
        Component caption;
        Component distance;
        float center;
        float dividerY;
        float textCenter;
        float textHeight;
        float minimumPanelHeight;
        float left;
        float right;
        float x;
        float scale;
        float distanceRight;
        float distanceScale;
        float distanceWidth;
        float arrowX;
        float arrowY;
        float arrowScale;
        float panelLeft;
        float panelRight;
        float panelTop;
        float panelBottom;
        final PanelMesh panelMesh = new PanelMesh();

        /**
         * Rebuilds a Component only when its string or the bold flag differs from the cached one,
         * so redrawing unchanged text allocates nothing. value and km must be non-null because
         * equals is called on them. The first call always builds both Components, since the cached
         * strings start out null.
         */
        void updateLabels(String value, String km, boolean bold) {
            if (!value.equals(captionValue) || bold != cachedBold) {
                captionValue = value;
                cachedBold = bold;
                caption = Component.literal(value).setStyle(bold ? ROAD_BOLD_STYLE : ROAD_STYLE);
            }
            if (!km.equals(distanceValue)) {
                distanceValue = km;
                distance = Component.literal(km).setStyle(ROAD_STYLE);
            }
        }
    }

    /** Cached panel perimeters in local space; the current pose translates them. */
    static final class PanelMesh {
        /**
         * Both are 20-vertex perimeters from roundedPerimeter. outer stays null until the first
         * update.
         */
        double[][] outer, inner;
        float left, top, right, bottom, stroke;

        /**
         * width here is the smaller of the panel's width and height, and the stroke is capped at
         * (width - 1) / 2 with a floor of 0.1. For a panel 2 units tall, the cap is max(0.1, 0.5)
         * = 0.5, so a requested 0.6 becomes 0.5. Identical bounds and stroke return early without
         * recomputing anything.
         */
        void update(float pl, float pt, float pr, float pb, float requestedStroke) {
            float width = Math.min(pr - pl, pb - pt);
            float stroke = Math.min(requestedStroke,
                    Math.max(0.1F, (width - 1F) / 2F));
            boolean boundsChanged = outer == null
                    || left != pl || top != pt || right != pr || bottom != pb;
            if (!boundsChanged && this.stroke == stroke) return;
            left = pl; top = pt; right = pr; bottom = pb; this.stroke = stroke;
            // The outer outline depends only on the bounds. A stroke-only change therefore
            // rebuilds just the inner one.
            if (boundsChanged) outer = roundedPerimeter(pl, pt, pr, pb, 0.8D);
            // Shrinking the radius by the stroke keeps the inner arcs concentric with the outer
            // ones. For example, the right centre is (pr - stroke) - (0.8 - stroke) = pr - 0.8.
            inner = roundedPerimeter(pl + stroke, pt + stroke,
                    pr - stroke, pb - stroke,
                    Math.max(0D, 0.8D - stroke));
        }
    }

    /**
     * A least-recently-used map from a packed position to its Layout, holding at most LIMIT
     * entries for one level at a time.
     */
    static final class LayoutCache {
        static final int LIMIT = 256;
        private final Long2ObjectLinkedOpenHashMap<Layout> values =
                new Long2ObjectLinkedOpenHashMap<>();
        /**
         * The weak reference lets the cache remember which level it belongs to without keeping
         * that level reachable.
         */
        private WeakReference<Object> world = new WeakReference<>(null);

        Layout get(Object level, long pos) {
            // The level is compared by identity. A different level, or one that has been
            // collected, clears every entry because position keys only mean something within one
            // level.
            if (this.world.get() != level) {
                this.values.clear();
                this.world = new WeakReference<>(level);
            }
            // A hit is moved to the end, so the first entry is always the least recently used.
            var layout = this.values.getAndMoveToLast(pos);
            if (layout != null) return layout;
            // When full, the oldest entry is evicted. The 257th distinct position drops the
            // position that has gone longest without a get.
            if (this.values.size() == LIMIT) this.values.removeFirst();
            layout = new Layout();
            this.values.put(pos, layout);
            return layout;
        }

        int size() { return this.values.size(); }
    }

    private final PoseStack pose;
    private final MultiBufferSource buffers;
    private final Font font;
    private final int light;
    private final boolean world;
    private final Layout layout;
    /**
     * Panel outline width in sign units. PanelMesh.update may reduce it for very small panels.
     */
    private static final float PANEL_STROKE = 0.6F;
    /**
     * This is the z value of emitted vertices, and in world mode it is also the key for the render
     * type. Layers are 0 for the background, 0.2 for sign content, 0.25 for panels and plain
     * dividers, and 0.3 for text and dividers on panels. drawText adds another 0.1.
     */
    private float depth;
    /**
     * A consumer obtained for the depth stored in geometryDepth. It is re-fetched whenever depth
     * differs or the field has been cleared.
     */
    private VertexConsumer geometryBuffer;
    private float geometryDepth;

    /**
     * The 97 entries cover 0 to 2π in 96 steps, with the endpoint repeated so ring() can read
     * index i + 1 when i is 95.
     */
    private static final double[] CIRCLE_COS = new double[97];
    private static final double[] CIRCLE_SIN = new double[97];
    /**
     * There are 4 corners with 5 points each, at 22.5° steps. Corner c spans -90 + 90c to 90c
     * degrees, so index c*5+s is also the perimeter vertex index in roundedPerimeter.
     */
    private static final double[] CORNER_COS = new double[20];
    private static final double[] CORNER_SIN = new double[20];
    /**
     * For each direction, holds the 7 rotated outline points as x,y pairs, giving 14 doubles.
     */
    private static final double[][] ARROWS = new double[7][14];
    private static final double[][] ARROW_CENTERS = new double[7][2];
    private static final float[] ARROW_HEIGHTS = new float[ARROW_CENTERS.length];
    /**
     * Vertices 0,1,2,6 form the shaft quad. Vertices 5,3,4 form the head triangle, with 4 repeated
     * to fill a quad.
     */
    private static final int[] ICON_VERTICES = {0, 1, 2, 6, 5, 3, 4, 4};
    /**
     * Indexed by [size][frame][joins]. Each entry holds frame + 1 nested perimeters, ordered from
     * outside in.
     */
    private static final double[][][][][][] SIGN_FRAMES = new double[3][3][4][][][];

    static {
        for (int i = 0; i <= 96; i++) {
            double angle = Math.PI * i / 48.0;
            CIRCLE_COS[i] = Math.cos(angle);
            CIRCLE_SIN[i] = Math.sin(angle);
        }
        // Vertex 0 sits at -90°, which is offset (0, -1) from the corner-0 centre (x2 - r, y1 +
        // r). It is the y1 end of that arc, and the remaining vertices run in order around the
        // rectangle.
        for (int c = 0; c < 4; c++)
            for (int s = 0; s <= 4; s++) {
                double angle = Math.toRadians(-90 + c * 90 + s * 22.5);
                CORNER_COS[c * 5 + s] = Math.cos(angle);
                CORNER_SIN[c * 5 + s] = Math.sin(angle);
            }
        // Sizes 0, 1 and 2 are 192×72, 192×144 and 384×288, matching width() and height() for
        // DIRECTION, HIGHWAY and LARGE.
        for (int size = 0; size < 3; size++)
            for (int frame = 0; frame < 3; frame++)
                for (int joins = 0; joins < 4; joins++) {
                    double[][][] layers = new double[frame + 1][][];
                    for (int ring = 0; ring <= frame; ring++) {
                        // Ring 0 is the outer edge. A single frame puts its inner edge at 1.3. A
                        // double frame steps in at 0.8 and then 2.8, the same as the
                        // variable-speed border (0.8 plus a 2-unit stroke).
                        double inset = ring == 0 ? 0D : frame == 1 ? 1.3D :
                                ring == 1 ? 0.8D : 2.8D;
                        // Bit 1 joins the left side and bit 2 the right. A joined side keeps its
                        // edge at 0 or at the full width with radius 0, so neighbouring signs meet
                        // square. Free sides use radius 4 - inset, which keeps each ring
                        // concentric.
                        boolean left = (joins & 1) != 0, right = (joins & 2) != 0;
                        layers[ring] = roundedPerimeter(left ? 0D : inset, inset,
                                right ? size == 2 ? 384 : 192 :
                                        (size == 2 ? 384 : 192) - inset,
                                (size == 0 ? 72 : size == 2 ? 288 : 144) - inset,
                                left ? 0D : 4D - inset, right ? 0D : 4D - inset);
                    }
                    SIGN_FRAMES[size][frame][joins] = layers;
                }
        // The base arrow points toward negative y. Its tip is at (0, -11), its head base at y = -2
        // with half-width 7, and its shaft is 4 wide down to y = 12. The total height of 23 is the
        // 23F used throughout draw().
        double[][] arrow = {
                {-2, 12}, {2, 12}, {2, -2}, {7, -2}, {0, -11}, {-7, -2}, {-2, -2}};
        for (int direction = 0; direction < ARROWS.length; direction++) {
            // Directions 0 and 1 are unrotated. For example, direction 2 rotates by -π/2: the tip
            // (0, -11) goes to x = 0·0 - (-11)(-1) = -11 and y = 0, so the tip moves to (-11, 0).
            double angle = switch (direction) {
                case 1 -> 0D;
                case 2 -> -Math.PI / 2D;
                case 3 -> Math.PI / 2D;
                case 4 -> -Math.PI / 4D;
                case 5 -> Math.PI / 4D;
                case 6 -> Math.PI;
                default -> 0D;
            };
            double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
            double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
            double cos = Math.cos(angle), sin = Math.sin(angle);
            for (int i = 0; i < arrow.length; i++) {
                double x = arrow[i][0] * cos - arrow[i][1] * sin;
                double y = arrow[i][0] * sin + arrow[i][1] * cos;
                ARROWS[direction][i * 2] = x;
                ARROWS[direction][i * 2 + 1] = y;
                minX = Math.min(minX, x); maxX = Math.max(maxX, x);
                minY = Math.min(minY, y); maxY = Math.max(maxY, y);
            }
            // Stores each rotated arrow's bounding-box centre and height, so callers can centre
            // the box rather than the origin. Direction 1 spans y from -11 to 12, giving centre
            // 0.5 and height 23. Direction 2 spans y from -7 to 7, giving height 14.
            ARROW_CENTERS[direction][0] = (minX + maxX) / 2.0;
            ARROW_CENTERS[direction][1] = (minY + maxY) / 2.0;
            ARROW_HEIGHTS[direction] = (float) (maxY - minY);
        }
    }

    /**
     * Flat mode with a fresh Layout, so no captions or meshes carry over to later instances.
     */
    public RoadSignGraphics(PoseStack pose, MultiBufferSource buffers, Font font, int light) {
        this(pose, buffers, font, light, false);
    }

    public RoadSignGraphics(PoseStack pose, MultiBufferSource buffers, Font font,
                            int light, boolean world) {
        this(pose, buffers, font, light, world, new Layout());
    }

    /**
     * A caller passing a persistent Layout, for example from LayoutCache, keeps row caches across
     * frames.
     */
    public RoadSignGraphics(PoseStack pose, MultiBufferSource buffers, Font font,
                            int light, boolean world, Layout layout) {
        this.pose = pose;
        this.buffers = buffers;
        this.font = font;
        this.light = light;
        this.world = world;
        this.layout = layout;
    }

    /**
     * Draws a static icon at 0.45 scale through the gui render type, with no winding reorder and
     * the colour used as given. Directions outside 1 to 6 draw nothing, whereas arrow() falls back
     * to direction 1.
     */
    public static void drawArrowIcon(PoseStack pose, MultiBufferSource buffers,
                                     int direction, float x, float y, int color) {
        if (direction <= 0 || direction >= ARROWS.length) return;
        double[] arrow = ARROWS[direction];
        VertexConsumer consumer = buffers.getBuffer(RenderType.gui());
        for (int index : ICON_VERTICES) {
            float px = x + (float) arrow[index * 2] * 0.45F;
            float py = y + (float) arrow[index * 2 + 1] * 0.45F;
            consumer.addVertex(pose.last().pose(), px, py, 0.0F).setColor(color);
        }
    }

    public static int width(Kind kind) {
        return kind == Kind.VARIABLE_SPEED ? 96 : kind == Kind.LARGE ? 384 : 192;
    }

    public static int height(Kind kind) {
        return switch (kind) {
            case LARGE -> 288;
            case HIGHWAY -> 144;
            case DIRECTION -> 72;
            case VARIABLE_SPEED -> 96;
        };
    }

    /**
     * VARIABLE_SPEED ignores the theme. Theme values other than 1 to 3 get the default colour.
     */
    public static int backgroundColor(Kind kind, int theme) {
        return kind == Kind.VARIABLE_SPEED ? 0xFF070B10 : switch (theme) {
            case 1 -> 0xFF174C9B;
            case 2 -> 0xFF784A2D;
            case 3 -> 0xFFCDD1CB;
            default -> 0xFF176B48;
        };
    }

    /**
     * Panel 0 returns 0, and draw() treats that value as no panel.
     */
    public static int panelColor(int panel) {
        return switch (panel) {
            case 1 -> 0xFFD6D9D3;
            case 2 -> 0xFF174C9B;
            case 3 -> 0xFF784A2D;
            case 4 -> 0xFF176B48;
            default -> 0;
        };
    }

    public void draw(Kind kind, String[] lines, int[] arrows, String[] distances,
                     String route, int theme, int limit, boolean variable,
                     RoadSignDesign signDesign) {
        draw(kind, lines, arrows, distances, route, theme, limit,
                variable, signDesign, 0);
    }

    /**
     * joins is the side mask also used by SIGN_FRAMES, and only its low two bits are read in flat
     * mode.
     */
    public void draw(Kind kind, String[] lines, int[] arrows, String[] distances,
                     String route, int theme, int limit, boolean variable,
                     RoadSignDesign signDesign, int joins) {
        // Clears any consumer left from an earlier call, so the first quad fetches one from
        // buffers for this call's render type and depth.
        geometryBuffer = null;
        modernLettering = kind != Kind.VARIABLE_SPEED;
        int width = width(kind), height = height(kind);
        int color = backgroundColor(kind, theme);
        // Theme 3 has a light background, so its default ink is dark. Design ink values 1 to 3
        // override the default, and any other value keeps it.
        int ink = theme == 3 ? 0xFF17252E : 0xFFFFFFFF;
        if (signDesign.ink() == 1) {
            ink = 0xFFFFFFFF;
        } else if (signDesign.ink() == 2) {
            ink = 0xFFFFDA64;
        } else if (signDesign.ink() == 3) {
            ink = 0xFF17252E;
        }
        depth = 0;
        // VARIABLE_SPEED always gets a double frame. Frame indices 0, 1 and 2 mean none, single
        // and double.
        int frame = kind == Kind.VARIABLE_SPEED ? 2 : signDesign.frame();
        if (kind == Kind.VARIABLE_SPEED) {
            roundedBorder(0, 0, width, height, 4, 0.8D, 0xFF53616B);
            roundedBorder(0.8D, 0.8D, width - 0.8D, height - 0.8D,
                    3.2D, 2, 0xFFA8B4BC);
            roundedRect(2.8D, 2.8D, width - 2.8D, height - 2.8D, 1.2D, color);
        } else if (world) {
            surface(RoadSignSurface.frame(theme, frame), 0, 0, width, height, joins);
        } else {
            // The border bands are drawn between consecutive rings, and the innermost ring is
            // filled with the background colour.
            double[][][] sign = SIGN_FRAMES[kind == Kind.DIRECTION ? 0 :
                    kind == Kind.LARGE ? 2 : 1][frame][joins & 3];
            if (frame > 0) borderBetween(sign[0], sign[1], frame == 1 ? 0xFFFFFFFF : 0xFF53616B);
            if (frame == 2) borderBetween(sign[1], sign[2], 0xFFA8B4BC);
            fillPerimeter(sign[frame], color);
        }
        depth = 0.2F;
        if (kind == Kind.VARIABLE_SPEED) {
            // Draws a dot matrix of 20×20 squares, each 0.7 wide, every 4 units from 8 to 84.
            for (int y = 8; y < 88; y += 4)
                for (int x = 8; x < 88; x += 4)
                    rect(x, y, x + 0.7, y + 0.7, 0xFF17202A);
            // Without the variable flag, only the blank matrix is shown.
            if (!variable) return;
            depth = 0.3F;
            ring(48, 48, 40, 38.5F, 0xFF8B1928);
            ring(48, 48, 38.5F, 33.5F, 0xFFFF253E);
            ring(48, 48, 33.5F, 32.8F, 0xFFFFA092);
            String number = Integer.toString(limit);
            // Fits the number into 57 units, capped at 4.5. If the text measures 12 units, 57 / 12
            // = 4.75 is capped to 4.5. The Math.max guards an empty width.
            float scale = Math.min(4.5F, 57F / Math.max(1, font.width(number)));
            float x = 48 - font.width(number) * scale / 2F;
            float y = 48 - (font.lineHeight - 2) * scale / 2F;
            text(number, x, y, 57, scale, 0xFFFFFFEE, false);
            return;
        }

        // lines, arrows and distances must have at least rows entries, with non-null strings.
        int rows = signDesign.visibleRows(RoadInformationSignBlock.rowCapacity(kind));
        // For example, a HIGHWAY sign (144 tall) with 3 rows gives segment = 132 / 3 = 44.
        float segment = (height - 12F) / rows;
        // On a two-row DIRECTION sign, each arrow is measured by its real rotated height and the
        // padding is tighter.
        boolean compactDirection = kind == Kind.DIRECTION && rows == 2;
        float lineHeight = font.lineHeight + 2F;
        float verticalPadding = compactDirection ? 1.5F : 2F;
        float arrowGap = 2F;
        // On LARGE signs, adaptiveSize scales arrows and their side margins down as rows are
        // added.
        float adaptiveSize = kind == Kind.LARGE ? (rows <= 2 ? 2.4F :
                rows == 3 ? 1.65F : 1.4F) : 1F;
        // textSize is a percentage, so 100 gives a scale of 1.8.
        float textScale = 1.8F * signDesign.textSize() / 100F;
        int iconRows = 0;
        float iconHeightUnits = 0F;
        // Counts the rows that carry arrows and the height units they need. Out-of-range
        // directions are measured as direction 1, the same as arrow() draws them.
        for (int i = 0; i < rows; i++) {
            if (arrows[i] == 0) continue;
            iconRows++;
            int direction = arrows[i] >= 0 && arrows[i] < ARROWS.length ?
                    arrows[i] : 1;
            iconHeightUnits += compactDirection ? ARROW_HEIGHTS[direction] : 23F;
        }
        float distanceGap = compactDirection ? 2F : rows > 1 ? 3F : 0F;
        boolean centeredIndicatorSign = kind == Kind.DIRECTION && rows == 1
                && signDesign.centeredArrows();
        float top = centeredIndicatorSign ? 9F :
                compactDirection ? 4F : 6F;
        // The continuing HIGHWAY example with 3 rows gives 144 - 12 - 2·3 = 126.
        float available = height - top * 2F - (rows - 1) * distanceGap;
        // Continuing the example, (44 - 8) / 28 ≈ 1.29 is capped by adaptiveSize 1, then
        // multiplied by 1.35 to give 1.35.
        float arrowScale = centeredIndicatorSign ? 0.9391304F :
                Math.min(adaptiveSize, (segment - 8F) / 28F) * 1.35F;
        // Scales the arrows by the fraction of the needed height that fits, capped at 1 so they
        // never grow.
        if (compactDirection && iconRows > 0) {
            float reservedText = rows * verticalPadding * 2F + iconRows * arrowGap;
            float textUnits = rows * lineHeight * textScale +
                    iconHeightUnits * arrowScale;
            arrowScale *= Math.min(1F, (available - reservedText) / textUnits);
        } else if (iconRows > 0 && !centeredIndicatorSign) {
            float minTextHeight = lineHeight * Math.min(textScale, 1F) +
                    verticalPadding * 2F;
            float maxIconHeight = (available - rows * minTextHeight -
                    iconRows * arrowGap) / iconRows;
            arrowScale = Math.min(arrowScale, maxIconHeight / 23F);
        }
        if (kind == Kind.HIGHWAY && rows == 3 && signDesign.centeredArrows())
            arrowScale = Math.min(arrowScale, 0.85F);
        float arrowSize = arrowScale * 23F;
        // Centred arrows stack under their text, so their height is removed before the rest is
        // split evenly.
        float rowHeight = (available - (signDesign.centeredArrows() ?
                iconHeightUnits * arrowScale + iconRows * arrowGap : 0F)) / rows;
        // A single text scale is shared by every row, and the grouping pass below can only shrink
        // it.
        float scale = Math.min(textScale, (rowHeight - verticalPadding * 2F) /
                lineHeight);
        // Centred alignment with fewer than 3 rows sets a minimum panel height: segment·0.65
        // clamped to 32–48, then kept within segment - 4 and rowHeight. For a two-row HIGHWAY
        // sign, segment 66 gives 42.9.
        float lockedPanelHeight = signDesign.alignment() == 1 && rows < 3 ?
                Math.min(rowHeight, Math.min(segment - 4F,
                        Math.min(48F, Math.max(32F, segment * 0.65F)))) : 0F;
        // cursor moves down one cell per row, with distanceGap between cells.
        float cursor = top;
        var rowStates = layout.rows;
        for (int i = 0; i < rows; i++) {
            Row row = rowStates[i];
            row.updateLabels(lines[i], distances[i], signDesign.bold());
            row.panel = signDesign.panelColor(i);
            row.group = i;
            row.centerArrow = signDesign.centeredArrows() && arrows[i] != 0;
            int direction = arrows[i] >= 0 && arrows[i] < ARROWS.length ?
                    arrows[i] : 1;
            float currentArrowSize = compactDirection ?
                    ARROW_HEIGHTS[direction] * arrowScale : arrowSize;
            // A row with a centred arrow gets a taller cell that holds the text band followed by
            // the arrow.
            float cellHeight = rowHeight + (row.centerArrow ?
                    currentArrowSize + arrowGap : 0F);
            // center is the middle of the whole cell and textCenter is the middle of the text band
            // at its top. The divider sits halfway into the following gap.
            row.center = cursor + cellHeight / 2F;
            row.textCenter = cursor + rowHeight / 2F;
            row.dividerY = cursor + cellHeight + distanceGap / 2F;
            row.textHeight = rowHeight;
            row.minimumPanelHeight = lockedPanelHeight;
            row.arrowScale = arrowScale;
            double[] arrow = ARROW_CENTERS[direction];
            // Centred arrows shift so their bounding-box centre lands on width / 2. Side arrows
            // sit 25·adaptiveSize from the left or right edge.
            row.arrowX = signDesign.centeredArrows() ? width / 2F - (float) arrow[0] * arrowScale :
                    signDesign.leftArrows() ? 25F * adaptiveSize : width - 25F * adaptiveSize;
            row.arrowY = row.center - (float) arrow[1] * arrowScale;
            // If the row also has text or a distance, the centred arrow goes below the text band.
            // Otherwise it is centred in the cell.
            if (row.centerArrow && (!lines[i].isEmpty() || !distances[i].isEmpty()))
                row.arrowY = cursor + rowHeight + arrowGap + currentArrowSize / 2F -
                        (float) arrow[1] * arrowScale;
            cursor += cellHeight + distanceGap;
            // A side arrow reserves 48·adaptiveSize on its side, and every other edge keeps a
            // 12-unit margin.
            boolean preserveSide = arrows[i] != 0 && !signDesign.centeredArrows();
            row.left = preserveSide && signDesign.leftArrows() ? 48F * adaptiveSize : 12;
            row.right = preserveSide && !signDesign.leftArrows() ? width - 48F * adaptiveSize : width - 12;
            // The distance is right-aligned to the span before the caption area is narrowed for
            // it.
            row.distanceRight = row.right;
            int distanceUnits = distances[i].isEmpty() ? 0 :
                    font.width(row.distance);
            // The distance is fitted to at most min(64, 40% of the span). For a span of 168, the
            // limit is 64, so a distance 20 units wide gets min(scale, 3.2).
            row.distanceScale = distanceUnits == 0 ? 0F :
                    Math.min(scale, Math.min(64F, (row.right - row.left) * 0.4F) /
                            distanceUnits);
            row.distanceWidth = distanceUnits * row.distanceScale;
            // The caption area ends 8 units before the distance.
            if (!distances[i].isEmpty()) row.right -= row.distanceWidth + 8;
            // Stores the unscaled width; the shared scale is applied later.
            row.captionWidth = lines[i].isEmpty() ? 0 : font.width(row.caption);
        }

        // Consecutive rows merge into one panel only with centred alignment, the same non-zero
        // panel colour and non-empty captions. A centred arrow under the previous row breaks the
        // group.
        for (int start = 0; start < rows; start++) {
            Row first = rowStates[start];
            int end = start;
            if (signDesign.alignment() == 1 && first.panel != 0 &&
                    !lines[start].isEmpty())
                while (end + 1 < rows && rowStates[end + 1].panel == first.panel &&
                        !lines[end + 1].isEmpty() && !rowStates[end].centerArrow) end++;
            // The group's span is the intersection of its members' spans.
            float left = first.left, right = first.right;
            for (int i = start + 1; i <= end; i++) {
                left = Math.max(left, rowStates[i].left);
                right = Math.min(right, rowStates[i].right);
            }
            for (int i = start; i <= end; i++) {
                Row row = rowStates[i];
                row.group = start;
                row.left = left;
                row.right = right;
                // Shrinks the sign-wide scale until every caption fits its span. A caption 80 wide
                // in a span of 100 allows 1.25, and this limit applies to all rows.
                if (row.captionWidth > 0)
                    scale = Math.min(scale, (right - left) / row.captionWidth);
            }
            // Together with the loop increment, this resumes at the row after the group.
            start = end;
        }
        for (int i = 0; i < rows; i++) {
            Row row = rowStates[i];
            row.scale = scale;
            float labelWidth = row.captionWidth * scale;
            // Alignment 1 centres the label, 2 right-aligns it, and any other value left-aligns
            // it.
            row.x = signDesign.alignment() == 1 ? (row.left + row.right - labelWidth) / 2F :
                    signDesign.alignment() == 2 ? row.right - labelWidth : row.left;
            float panelHeight = Math.max(lineHeight * scale + verticalPadding * 2F,
                    row.minimumPanelHeight);
            row.panelTop = row.textCenter - panelHeight / 2F;
            row.panelBottom = row.textCenter + panelHeight / 2F;
            // Centred panels cover the whole group span plus 4 on each side. Other panels hug the
            // scaled label plus 4.
            row.panelLeft = signDesign.alignment() == 1 ? row.left - 4F :
                    row.x - 4F;
            row.panelRight = signDesign.alignment() == 1 ? row.right + 4F :
                    row.x + labelWidth + 4F;
        }
        // Recovers each group from the group field and draws one panel from the first row's top to
        // the last row's bottom.
        for (int start = 0; start < rows; start++) {
            Row first = rowStates[start];
            int end = start;
            while (end + 1 < rows && rowStates[end + 1].group == start) end++;
            if (first.panel != 0 && !lines[start].isEmpty()) {
                // The light panel colour (1) gets a dark border, and every other colour gets a
                // white one.
                depth = 0.25F; int border = first.panel == 1 ? 0xFF17252E : 0xFFFFFFFF;
                if (world) {
                    surface(RoadSignSurface.panel(first.panel), first.panelLeft,
                            first.panelTop, first.panelRight,
                            rowStates[end].panelBottom, 0);
                } else {
                    // The mesh is cached in the group's first row and only hits when the Layout
                    // persists across draws.
                    PanelMesh panel = first.panelMesh;
                    panel.update(first.panelLeft, first.panelTop,
                            first.panelRight, rowStates[end].panelBottom,
                            PANEL_STROKE);
                    borderBetween(panel.outer, panel.inner, border);
                    fillPerimeter(panel.inner, panelColor(first.panel));
                }
            }
            start = end;
        }
        for (int i = 0; i < rows; i++) {
            Row row = rowStates[i];
            boolean rowPanel = row.panel != 0 && !lines[i].isEmpty();
            // Captions on a panel are raised above it.
            depth = rowPanel ? 0.3F : 0.2F;
            if (!lines[i].isEmpty()) {
                // Light panels get dark text, other panels white text, and captions without a
                // panel use the ink.
                drawText(row.caption, row.x, row.textCenter - 5 * scale, scale,
                        row.panel == 1 ? 0xFF17252E : rowPanel ? 0xFFFFFFFF : ink);
            }
            depth = 0.2F;
            if (!distances[i].isEmpty())
                drawText(row.distance, row.distanceRight - row.distanceWidth,
                        row.textCenter - 5 * row.distanceScale, row.distanceScale, ink);
            arrow(arrows[i], row.arrowX, row.arrowY, ink, row.arrowScale);
            if (signDesign.dividers() && i < rows - 1) {
                // Between rows of the same panel, the divider stays 4 inside the panel edges at
                // panel depth. Otherwise it spans from 12 to width - 12. Either way it is 0.7
                // thick, centred on dividerY.
                boolean sharedPanel = rowPanel && row.group == rowStates[i + 1].group;
                depth = sharedPanel ? 0.3F : 0.25F;
                float y = row.dividerY;
                rect(sharedPanel ? row.panelLeft + 4F : 12D,
                        y - 0.35F, sharedPanel ? row.panelRight - 4F : width - 12D,
                        y + 0.35F, sharedPanel && row.panel == 1 ? 0xFF17252E : ink);
                depth = 0.2F;
            }
        }
    }

    /**
     * Draws a 3×3 grid of textured cells from RoadSignSurface positions and texels. The joined
     * sides change the column boundaries.
     */
    private void surface(int material, double x1, double y1,
                         double x2, double y2, int joins) {
        // Shares the same cached consumer with quad(), keyed by the current depth.
        if (geometryBuffer == null || geometryDepth != depth) {
            geometryBuffer = buffers.getBuffer(RoadSignRenderTypes.atDepth(depth, true));
            geometryDepth = depth;
        }
        boolean left = (joins & 1) != 0, right = (joins & 2) != 0;
        for (int row = 0; row < 3; row++) {
            double top = RoadSignSurface.position(row, y1, y2, false, false);
            double bottom = RoadSignSurface.position(row + 1, y1, y2, false, false);
            float v0 = RoadSignSurface.v(material, RoadSignSurface.texel(row, false, false));
            float v1 = RoadSignSurface.v(material, RoadSignSurface.texel(row + 1, false, false));
            for (int column = 0; column < 3; column++) {
                double first = RoadSignSurface.position(column, x1, x2, left, right);
                double second = RoadSignSurface.position(column + 1, x1, x2, left, right);
                // Skips cells that have no area.
                if (second <= first || bottom <= top) continue;
                float u0 = RoadSignSurface.u(material, RoadSignSurface.texel(column, left, right));
                float u1 = RoadSignSurface.u(material, RoadSignSurface.texel(column + 1, left, right));
                // A colour of -1 writes 255 to each channel, leaving the texture colours
                // unchanged.
                vertex(geometryBuffer, first, top, -1, u0, v0);
                vertex(geometryBuffer, first, bottom, -1, u0, v1);
                vertex(geometryBuffer, second, bottom, -1, u1, v1);
                vertex(geometryBuffer, second, top, -1, u1, v0);
            }
        }
    }

    private void perimeterQuad(double[][] perimeter, int a, int b, int c, int d, int color) {
        quad(perimeter[a][0], perimeter[a][1], perimeter[b][0], perimeter[b][1],
                perimeter[c][0], perimeter[c][1], perimeter[d][0], perimeter[d][1], color);
    }

    private void roundedRect(double x1, double y1, double x2, double y2,
                             double radius, int color) {
        if (radius <= 0) { rect(x1, y1, x2, y2, color); return; }
        fillPerimeter(roundedPerimeter(x1, y1, x2, y2, radius), color);
    }

    /**
     * Fills the shape with horizontal strips between left and right vertices at matching heights.
     * Vertices 19 and 0 lie on the top edge, 15/4 and 14/5 bound the middle band, and 10/9 close
     * the bottom. This relies on the 20-vertex order from roundedPerimeter.
     */
    private void fillPerimeter(double[][] perimeter, int color) {
        for (int i = 0; i < 4; i++)
            perimeterQuad(perimeter, 19 - i, i, i + 1, 18 - i, color);
        perimeterQuad(perimeter, 15, 4, 5, 14, color);
        for (int i = 0; i < 4; i++)
            perimeterQuad(perimeter, 14 - i, 5 + i, 6 + i, 13 - i, color);
    }

    private void roundedBorder(double x1, double y1, double x2, double y2,
                               double radius, double stroke, int color) {
        double[][] outer = roundedPerimeter(x1, y1, x2, y2, radius);
        double[][] inner = roundedPerimeter(x1 + stroke, y1 + stroke,
                x2 - stroke, y2 - stroke, Math.max(0, radius - stroke));
        borderBetween(outer, inner, color);
    }

    /**
     * Joins vertex i and i + 1 of both outlines into a band segment, so both must have the same
     * length.
     */
    private void borderBetween(double[][] outer, double[][] inner, int color) {
        for (int i = 0; i < outer.length; i++) {
            int next = (i + 1) % outer.length;
            quad(outer[i][0], outer[i][1], outer[next][0], outer[next][1],
                    inner[next][0], inner[next][1], inner[i][0], inner[i][1], color);
        }
    }

    private static double[][] roundedPerimeter(double x1, double y1, double x2, double y2,
                                               double radius) {
        return roundedPerimeter(x1, y1, x2, y2, radius, radius);
    }

    /**
     * Corners 0, 1, 2 and 3 are centred near (x2, y1), (x2, y2), (x1, y2) and (x1, y1). A radius
     * of 0 collapses a corner's five points onto the rectangle corner, and quad() drops the
     * resulting zero-area strips.
     */
    private static double[][] roundedPerimeter(
            double x1, double y1, double x2, double y2,
            double leftRadius, double rightRadius) {
        double[][] perimeter = new double[20][2];
        for (int corner = 0; corner < 4; corner++) {
            double radius = corner < 2 ? rightRadius : leftRadius;
            double cx = corner < 2 ? x2 - radius : x1 + radius;
            double cy = corner == 0 || corner == 3 ? y1 + radius : y2 - radius;
            for (int step = 0; step <= 4; step++) {
                int vertex = corner * 5 + step;
                perimeter[vertex][0] = cx + radius * CORNER_COS[vertex];
                perimeter[vertex][1] = cy + radius * CORNER_SIN[vertex];
            }
        }
        return perimeter;
    }

    /**
     * Draws 96 quads between the outer and inner circles around (cx, cy).
     */
    private void ring(float cx, float cy, float outside, float inside, int color) {
        for (int i = 0; i < 96; i++)
            quad(cx + outside * CIRCLE_COS[i], cy + outside * CIRCLE_SIN[i],
                    cx + outside * CIRCLE_COS[i + 1], cy + outside * CIRCLE_SIN[i + 1],
                    cx + inside * CIRCLE_COS[i + 1], cy + inside * CIRCLE_SIN[i + 1],
                    cx + inside * CIRCLE_COS[i], cy + inside * CIRCLE_SIN[i], color);
    }

    /**
     * Modern lettering uses the road font styles. Otherwise the default font is used, with bold
     * formatting when requested.
     */
    private Component label(String value, boolean bold) {
        return modernLettering
                ? Component.literal(value).setStyle(bold ? ROAD_BOLD_STYLE : ROAD_STYLE)
                : bold ? Component.literal(value).withStyle(ChatFormatting.BOLD)
                : Component.literal(value);
    }

    private void text(String value, float x, float y, float maxWidth,
                      float maxScale, int color, boolean bold) {
        if (value.isEmpty()) return;
        Component label = label(value, bold);
        // Shrinks the text to fit maxWidth without exceeding maxScale. The Math.max guards against
        // a zero width.
        float scale = Math.min(maxScale, maxWidth / Math.max(1, font.width(label)));
        drawText(label, x, y, scale, color);
    }

    private void drawText(Component label, float x, float y, float scale, int color) {
        pose.pushPose();
        // The extra 0.1 lifts glyphs above geometry drawn at the same depth.
        pose.translate(x, y, depth + 0.1F);
        pose.scale(scale, scale, 1F);
        // In world mode, every render type the font asks for is mapped through
        // RoadSignRenderTypes.lettering.
        MultiBufferSource source = world ? type ->
                buffers.getBuffer(RoadSignRenderTypes.lettering(type)) : buffers;
        Font.DisplayMode mode = world ? Font.DisplayMode.POLYGON_OFFSET :
                Font.DisplayMode.NORMAL;
        // Draws with no shadow and no background colour, using the instance's packed light.
        font.drawInBatch(label, 0, 0, color, false, pose.last().pose(), source,
                mode, 0, light);
        pose.popPose();
        // Font drawing requests buffers from the same source, so the cached consumer is dropped
        // and fetched again by the next quad.
        geometryBuffer = null;
    }

    private void arrow(int direction, float cx, float cy, int color) {
        arrow(direction, cx, cy, color, 1F);
    }

    /**
     * Direction 0 means no arrow, and other out-of-range values draw direction 1. It emits the
     * shaft quad, then the head as a triangle with vertex 4 repeated.
     */
    private void arrow(int direction, float cx, float cy, int color, float scale) {
        if (direction == 0) return;
        int selected = direction >= 0 && direction < ARROWS.length ? direction : 1;
        double[] arrow = ARROWS[selected];
        quad(cx + scale * arrow[0], cy + scale * arrow[1], cx + scale * arrow[2],
                cy + scale * arrow[3], cx + scale * arrow[4], cy + scale * arrow[5],
                cx + scale * arrow[12], cy + scale * arrow[13], color);
        quad(cx + scale * arrow[10], cy + scale * arrow[11], cx + scale * arrow[6],
                cy + scale * arrow[7], cx + scale * arrow[8], cy + scale * arrow[9],
                cx + scale * arrow[8], cy + scale * arrow[9], color);
    }

    private void rect(double x1, double y1, double x2, double y2, int color) {
        quad(x1, y1, x2, y1, x2, y2, x1, y2, color);
    }

    /**
     * orientation is twice the signed area of the quad (the shoelace sum). Quads near zero area
     * are skipped, and the vertex order is flipped when positive so every quad is emitted with the
     * same winding.
     */
    private void quad(double ax, double ay, double bx, double by, double cx, double cy,
                      double dx, double dy, int color) {
        double orientation = ax * by - bx * ay + bx * cy - cx * by +
                cx * dy - dx * cy + dx * ay - ax * dy;
        if (Math.abs(orientation) < 1.0E-8D) return;
        // The render type depends on depth in world mode, so a change of depth fetches a new
        // consumer.
        if (geometryBuffer == null || geometryDepth != depth) {
            geometryBuffer = buffers.getBuffer(world
                    ? RoadSignRenderTypes.atDepth(depth, modernLettering)
                    : RenderType.text(WHITE));
            geometryDepth = depth;
        }
        VertexConsumer buffer = geometryBuffer;
        // Samples one texel (32, 32) of the WHITE material, so the vertex colour alone decides the
        // result.
        if (world && modernLettering) {
            float u = RoadSignSurface.u(RoadSignSurface.WHITE, 32D);
            float v = RoadSignSurface.v(RoadSignSurface.WHITE, 32D);
            vertex(buffer, ax, ay, color, u, v);
            if (orientation > 0) {
                vertex(buffer, dx, dy, color, u, v);
                vertex(buffer, cx, cy, color, u, v);
                vertex(buffer, bx, by, color, u, v);
            } else {
                vertex(buffer, bx, by, color, u, v);
                vertex(buffer, cx, cy, color, u, v);
                vertex(buffer, dx, dy, color, u, v);
            }
            return;
        }
        // In every other case, UVs span 0 to 1 over the white texture or render type.
        vertex(buffer, ax, ay, color, 0F, 0F);
        if (orientation > 0) {
            vertex(buffer, dx, dy, color, 0F, 1F);
            vertex(buffer, cx, cy, color, 1F, 1F);
            vertex(buffer, bx, by, color, 1F, 0F);
        } else {
            vertex(buffer, bx, by, color, 1F, 0F);
            vertex(buffer, cx, cy, color, 1F, 1F);
            vertex(buffer, dx, dy, color, 0F, 1F);
        }
    }

    /**
     * Alpha is always written as 255; only the low 24 bits of the ARGB colour are used. z is the
     * current depth and the normal faces +z.
     */
    private void vertex(VertexConsumer buffer, double x, double y, int color, float u, float v) {
        buffer.addVertex(pose.last().pose(), (float) x, (float) y, depth)
                .setColor((color >> 16) & 255, (color >> 8) & 255, color & 255, 255)
                .setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(pose.last(), 0, 0, 1);
    }
}

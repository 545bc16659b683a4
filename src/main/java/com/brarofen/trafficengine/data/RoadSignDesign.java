/*
 * A sign layout stored as a record whose compact constructor clamps every field. panelColors packs
 * four 3-bit row colours, with row n at bit n*3. save writes this to NBT and load reads it back,
 * filling in absent keys with the DEFAULT values and building panels from white_panels when
 * panel_colors is absent.
 */
package com.brarofen.trafficengine.data;

import net.minecraft.nbt.CompoundTag;

public record RoadSignDesign(
        int rows,
        int alignment,
        int textSize,
        int ink,
        int frame,
        boolean bold,
        int arrowPosition,
        boolean dividers,
        int panelColors
) {
    public static final int ARROWS_LEFT = 0;
    public static final int ARROWS_CENTER = 1;
    public static final int ARROWS_RIGHT = 2;
    public static final int NO_PANEL = 0;
    public static final int WHITE_PANEL = 1;
    public static final int BLUE_PANEL = 2;
    public static final int BROWN_PANEL = 3;
    public static final int GREEN_PANEL = 4;
    public static final int MAX_TEXT_SIZE = 400;
    /**
     * The boolean constructor maps false to ARROWS_RIGHT, so both defaults put the arrows on the
     * right and have no panels.
     */
    public static final RoadSignDesign LARGE_DEFAULT = new RoadSignDesign(4, 0, 200, 0, 2, false, false, false);
    public static final RoadSignDesign DEFAULT = new RoadSignDesign(3, 0, 100, 0, 2, false, false, false);

    public RoadSignDesign {
        arrowPosition = Math.max(ARROWS_LEFT, Math.min(ARROWS_RIGHT, arrowPosition));
        rows = Math.max(1, Math.min(4, rows));
        alignment = Math.max(0, Math.min(2, alignment));
        textSize = Math.max(70, Math.min(MAX_TEXT_SIZE, textSize));
        ink = Math.max(0, Math.min(3, ink));
        frame = Math.max(0, Math.min(2, frame));

        // Each 3-bit row field above GREEN_PANEL (5 to 7) becomes NO_PANEL, and bits above the
        // four rows are dropped; for example 0b101_010 keeps row 0 as BLUE_PANEL and clears row 1,
        // leaving 2.
        int filtered = 0;
        for (int row = 0; row < 4; row++) {
            int color = panelColors >>> row * 3 & 7;
            if (color <= GREEN_PANEL) filtered |= color << row * 3;
        }
        panelColors = filtered;
    }

    /**
     * The boolean constructors can only choose left or right arrows; ARROWS_CENTER needs the
     * canonical constructor.
     */
    public RoadSignDesign(int rows, int alignment, int textSize, int ink, int frame, boolean bold, boolean leftArrows, boolean dividers) {
        this(rows, alignment, textSize, ink, frame, bold, leftArrows ? ARROWS_LEFT : ARROWS_RIGHT, dividers, 0);
    }

    public RoadSignDesign(int rows, int alignment, int textSize, int ink, int frame, boolean bold, boolean leftArrows, boolean dividers, int panelColors) {
        this(rows, alignment, textSize, ink, frame, bold, leftArrows ? ARROWS_LEFT : ARROWS_RIGHT, dividers, panelColors);
    }

    public boolean leftArrows() {
        return arrowPosition == ARROWS_LEFT;
    }

    public boolean centeredArrows() {
        return arrowPosition == ARROWS_CENTER;
    }

    public int visibleRows(boolean pole) {
        // A pole sign shows at most 3 rows and any other sign at most 2.
        return Math.min(pole ? 3 : 2, rows);
    }

    public int visibleRows(int limit) {
        return Math.min(limit, rows);
    }

    public RoadSignDesign withRows(int rows) {
        return new RoadSignDesign(rows, alignment, textSize, ink, frame, bold, arrowPosition, dividers, panelColors);
    }

    /**
     * Only lowers rows and text size, never raises them, and returns the same instance when
     * nothing changes.
     */
    public RoadSignDesign constrainedTo(int rows, int maximum) {
        int newRows = Math.min(this.rows, rows), newSize = Math.min(textSize, maximum);
        return newRows == this.rows && newSize == textSize ? this :
                new RoadSignDesign(newRows, alignment, newSize, ink, frame, bold, arrowPosition, dividers, panelColors);
    }

    public int panelColor(int row) {
        return row >= 0 && row < 4 ? panelColors >>> row * 3 & 7 : NO_PANEL;
    }

    public RoadSignDesign withPanelColor(int row, int color) {
        // An out-of-range row returns this unchanged, and the colour is clamped to the valid panel
        // range.
        if (row < 0 || row > 3) return this;
        color = Math.max(NO_PANEL, Math.min(GREEN_PANEL, color));
        return new RoadSignDesign(rows, alignment, textSize, ink, frame, bold, arrowPosition, dividers,
                panelColors & ~(7 << row * 3) | color << row * 3);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("layout_version", 2);
        tag.putInt("rows", rows);
        tag.putInt("alignment", alignment);
        tag.putInt("text_size", textSize);
        tag.putInt("ink", ink);
        tag.putInt("frame", frame);
        tag.putBoolean("bold", bold);
        // left_arrows is written alongside arrow_position; load prefers arrow_position when it is
        // present.
        tag.putBoolean("left_arrows", leftArrows());
        tag.putInt("arrow_position", arrowPosition);
        tag.putBoolean("dividers", dividers);
        tag.putInt("panel_colors", panelColors);
        return tag;
    }

    public static RoadSignDesign load(CompoundTag tag) {
        // An empty tag gives DEFAULT, not LARGE_DEFAULT.
        if (tag.isEmpty()) return DEFAULT;
        int panels = tag.getInt("panel_colors");
        if (!tag.contains("panel_colors")) {
            // Without panel_colors, bits 0..2 of white_panels mark rows 0..2 as white;
            // white_panels 5 gives 1 | 1 << 6 = 65.
            int legacy = tag.getInt("white_panels") & 7;
            for (int row = 0; row < 3; row++) {
                if ((legacy & 1 << row) != 0) panels |= WHITE_PANEL << row * 3;
            }
        }
        return new RoadSignDesign(
                tag.contains("rows") ? tag.getInt("rows") : 3,
                tag.getInt("alignment"),
                tag.contains("text_size") ? tag.getInt("text_size") : 100,
                tag.getInt("ink"),
                tag.contains("frame") ? tag.getInt("frame") : 2,
                tag.getBoolean("bold"),
                tag.contains("arrow_position") ? tag.getInt("arrow_position")
                        : tag.getBoolean("left_arrows") ? ARROWS_LEFT : ARROWS_RIGHT,
                tag.getBoolean("dividers"),
                panels
        );
    }
}

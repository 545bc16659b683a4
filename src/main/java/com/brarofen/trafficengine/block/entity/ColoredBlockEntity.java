/*
 * Stores a block's paint: a base colour, a marking colour, a pixel pattern, and a stroke of quad
 * vertices with its dash gap and line position. Every setter ends in changed(), which calls
 * notifyUpdate and, on the client, rebuilds model data and re-sends the block update so the new
 * paint is drawn. tint() is the static colour lookup for tint indices 0 and 1. saveAdditional and
 * loadAdditional round-trip all fields through NBT, with defaults for missing keys.
 */
package com.brarofen.trafficengine.block.entity;

import com.brarofen.trafficengine.block.data.IColorBlockEntity;
import com.brarofen.trafficengine.block.data.IPaintableBlock;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.data.PixelPattern;
import com.brarofen.trafficengine.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The paint of a colourable block or a road: its colour, and on roads the marking colour, a
 * custom pixel pattern and the stroke of a connected line. Everything is saved and synced.
 */
public class ColoredBlockEntity extends SyncedBlockEntity implements IColorBlockEntity {
    private PaintColor color = PaintColor.NONE;
    private PaintColor markingColor = PaintColor.NONE;
    private PixelPattern customRoadPattern = PixelPattern.EMPTY;
    /**
     * 12 floats per quad, block-local.
     */
    private float[] strokeVertices = new float[0];
    /**
     * Default 2, which loadAdditional also uses when a tag has no dash_gap.
     */
    private int roadDashGap = 2;
    /**
     * 0..2 automatic, -1 the stroke as drawn, -2 recognised from the stroke.
     */
    private int automaticLinePosition = -1;

    public ColoredBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COLORED_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public PaintColor getColor() {
        return color;
    }

    @Override
    public void setColor(PaintColor color) {
        this.color = color;
        changed();
    }

    public PaintColor getMarkingColor() {
        return markingColor;
    }

    /**
     * Sets both colours before a single changed(), so one update goes out instead of two.
     */
    public void setRoadColors(PaintColor base, PaintColor marking) {
        this.color = base;
        this.markingColor = marking;
        changed();
    }

    public PixelPattern getCustomRoadPattern() {
        return customRoadPattern;
    }

    public void setCustomRoadPattern(PixelPattern pattern) {
        // null becomes EMPTY, so the getter and saveAdditional's isEmpty check never see null.
        this.customRoadPattern = pattern == null ? PixelPattern.EMPTY : pattern;
        changed();
    }

    public float[] getStrokeVertices() {
        return strokeVertices;
    }

    public void setStrokeVertices(float[] vertices, int dashGap, int automaticPosition) {
        // null becomes an empty array, so saving writes an empty stroke rather than failing.
        this.strokeVertices = vertices == null ? new float[0] : vertices;
        this.roadDashGap = dashGap;
        this.automaticLinePosition = automaticPosition;
        changed();
    }

    public int getRoadDashGap() {
        return roadDashGap;
    }

    public int getAutomaticLinePosition() {
        return automaticLinePosition;
    }

    /**
     * The block colour of a paintable block: tint 0 is its paint (on roads the base), tint 1 a road's marking;
     * unpainted, the block's default colour.
     */
    public static int tint(BlockState state, BlockGetter level, BlockPos pos, int tintIndex) {
        PaintColor paint = PaintColor.NONE;
        if (level != null && pos != null && level.getBlockEntity(pos) instanceof ColoredBlockEntity colored) {
            // Index 0 reads the base colour and 1 the marking; any other index stays NONE and so
            // gets the default colour.
            paint = tintIndex == 0 ? colored.getColor() : tintIndex == 1 ? colored.getMarkingColor() : PaintColor.NONE;
        }
        // The cast requires the block to implement IPaintableBlock. Example: an unpainted block
        // that does not override getDefaultColor gives ColorValue.WHITE's ARGB.
        return paint != PaintColor.NONE ? paint.getTextureARGB()
                : ((IPaintableBlock) state.getBlock()).getDefaultColor().getAsARGB();
    }

    private void changed() {
        notifyUpdate();
        redraw();
    }

    /**
     * On the client the model data is built again, so the block is drawn with the new paint.
     */
    private void redraw() {
        if (level != null && level.isClientSide) {
            requestModelDataUpdate();
            // Old and new state are the same; the call only makes the client re-render the block
            // with the rebuilt model data.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        tag.putInt("color", color.getIndex());
        tag.putInt("marking_color", markingColor.getIndex());
        if (!customRoadPattern.isEmpty()) tag.putLongArray("custom_road_pattern", customRoadPattern.bits());
        int[] stroke = new int[strokeVertices.length];
        // Floats are kept as their raw bits in an int array, so finite values reload exactly.
        for (int i = 0; i < stroke.length; i++) stroke[i] = Float.floatToIntBits(strokeVertices[i]);
        tag.putIntArray("stroke", stroke);
        tag.putInt("dash_gap", roadDashGap);
        tag.putInt("line_position", automaticLinePosition);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // Without the contains check a missing key would read as index 0 through getInt; here it
        // becomes NONE explicitly.
        color = tag.contains("color") ? PaintColor.getByIndex(tag.getInt("color")) : PaintColor.NONE;
        markingColor = tag.contains("marking_color") ? PaintColor.getByIndex(tag.getInt("marking_color")) : PaintColor.NONE;
        customRoadPattern = PixelPattern.of(tag.getLongArray("custom_road_pattern"));
        // getIntArray gives an empty array for a missing key, so a tag without a stroke loads with
        // no stroke.
        int[] stroke = tag.getIntArray("stroke");
        strokeVertices = new float[stroke.length];
        for (int i = 0; i < stroke.length; i++) strokeVertices[i] = Float.intBitsToFloat(stroke[i]);
        roadDashGap = tag.contains("dash_gap") ? tag.getInt("dash_gap") : 2;
        automaticLinePosition = tag.contains("line_position") ? tag.getInt("line_position") : -1;
        // redraw only acts once a client-side level is attached, so a load before the level is set
        // changes nothing visible.
        redraw();
    }
}

package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.IPaintableBlock;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.item.BrushItem;
import com.brarofen.trafficengine.registry.ModBlocks;

import net.minecraft.class_10;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1767;
import net.minecraft.class_1838;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2498;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2753;
import net.minecraft.class_2754;
import net.minecraft.class_2769;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_4538;
import net.minecraft.class_4970;

/**
 * Delineator: a fixed body plus a tinted reflector. Paint changes only the
 * reflector color. A white reflector is left untinted. Painting works via
 * {@link BrushItem} ({@link #onSetColor}); removing the color resets the
 * reflector to white.
 */
public class DelineatorBlock extends WaterloggableBlock implements IPaintableBlock {

    /**
     * Shares the FACING property object of class_2383 instead of declaring its own.
     */
    public static final class_2753 FACING = class_2383.field_11177;
    public static final class_2754<class_1767> REFLECTOR_COLOR =
            class_2754.method_11850("reflector_color", class_1767.class);

    /* Outline shape of the full-height delineator. */
    public static final class_265 SHAPE_COMMON = class_2248.method_9541(6, 0, 6, 10, 16, 10);
    /* Outline shape of the short delineator. */
    public static final class_265 SHAPE_SMALL  = class_2248.method_9541(6, 0, 6, 10, 11, 10);
    /* Culling shape of the full-height delineator. */
    public static final class_265 OCCLUSION_COMMON = class_2248.method_9541(5, 0, 5, 9, 16, 9);
    /* Culling shape of the short delineator. */
    public static final class_265 OCCLUSION_SMALL  = class_2248.method_9541(5, 0, 5, 9, 11, 9);

    private final boolean small;

    /** Creates one full-height or short-height delineator block variant. */
    public DelineatorBlock(boolean small) {
        super(class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16022)
                .method_9626(class_2498.field_11542)
                .method_9618());
        this.small = small;
        class_2680 initial = (class_2680)((class_2680)this.field_10647.method_11664()).method_11657(WATERLOGGED, false).method_11657(FACING, class_2350.field_11043);
        // Legacy leaves REFLECTOR_COLOR out of its state definition, so the property must be
        // checked before it is set.
        if (initial.method_28498(REFLECTOR_COLOR)) {
            initial = (class_2680)initial.method_11657(REFLECTOR_COLOR, class_1767.field_7952);
        }
        this.method_9590(initial);
    }

    /* The short model uses the shorter culling shape. */
    public class_265 method_9571(class_2680 state, class_1922 level, class_2338 pos) {
        // The culling box is shifted one pixel toward negative X and Z (5..9 against 6..10).
        // Neither shape depends on state.
        return isSmall() ? OCCLUSION_SMALL : OCCLUSION_COMMON;
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 ctx) {
        return isSmall() ? SHAPE_SMALL : SHAPE_COMMON;
    }

    @Override
    public class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return (class_2680)state.method_11657(FACING, rotation.method_10503((class_2350)state.method_11654(FACING)));
    }

    @Override
    public class_2680 method_9569(class_2680 state, class_2415 mirror) {
        return state.method_26186(mirror.method_10345((class_2350)state.method_11654(FACING)));
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        class_3610 fluid = ctx.method_8045().method_8316(ctx.method_8037());
        // Only a fluid whose type is exactly field_15910 waterlogs the placed state.
        boolean isWater = fluid.method_15772() == class_3612.field_15910;
        // FACING is the reverse of the context's method_8042.
        return (class_2680)((class_2680)this.method_9564().method_11657(FACING, ctx.method_8042().method_10153()))
                .method_11657(WATERLOGGED, isWater);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
        builder.method_11667(new class_2769[]{ FACING });
        // This is an overridable hook so Legacy can drop REFLECTOR_COLOR while keeping WATERLOGGED
        // and FACING.
        this.addReflectorColor(builder);
    }

    protected void addReflectorColor(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(new class_2769[]{ REFLECTOR_COLOR });
    }

    public static int reflectorTint(class_2680 state, int tintIndex) {
        // Only tint index 0 is tinted. Every other index gets opaque white, which leaves it
        // unchanged.
        if (tintIndex != 0) return 0xFFFFFFFF;
        // There is no property check here, so states without REFLECTOR_COLOR must not reach this
        // method.
        class_1767 dye = state.method_11654(REFLECTOR_COLOR);
        if (dye == class_1767.field_7952) return 0xFFFFFFFF;
        // The dye's method_7789 id is used as the PaintColor index, the inverse of the method_7791
        // mapping in onSetColor.
        return PaintColor.getByIndex(dye.method_7789()).getTextureARGB();
    }

    private class_2680 paintedState(class_2680 current, class_1767 dye) {
        if (current.method_28498(REFLECTOR_COLOR)) {
            return current.method_11657(REFLECTOR_COLOR, dye);
        }
        // States without a reflector color are swapped for the paintable block.
        class_2248 canonical = small
                ? ModBlocks.SMALL_WHITE_DELINEATOR.get()
                : ModBlocks.WHITE_DELINEATOR.get();
        // FACING and WATERLOGGED carry over from the old state. The replacement block is expected
        // to have REFLECTOR_COLOR.
        return (class_2680)((class_2680)canonical.method_9564()
                .method_11657(FACING, current.method_11654(FACING)))
                .method_11657(WATERLOGGED, current.method_11654(WATERLOGGED))
                .method_11657(REFLECTOR_COLOR, dye);
    }

    private boolean paint(class_1937 level, class_2338 pos, class_2680 current, class_1767 dye) {
        class_2680 next = paintedState(current, dye);
        // Setting an unchanged value returns the same state instance, so repainting with the
        // current color reports failure.
        if (next == current) return false;
        // The client reports success without touching the world. Only the server sets the block
        // and plays the sound.
        if (level.field_9236) return true;
        // The sound plays only when the block set succeeds.
        if (!level.method_8501(pos, next)) return false;
        level.method_8396(null, pos, class_3417.field_14788, class_3419.field_15245, 0.8F, 1.0F);
        return true;
    }

    @Override
    public class_1269 onSetColor(class_1838 ctx) {
        class_1937 level = ctx.method_8045();
        class_2338 pos = ctx.method_8037();
        PaintColor color = BrushItem.getColor(ctx.method_8041());
        class_1767 dye;
        if (color == PaintColor.NONE) {
            dye = class_1767.field_7952;
        } else {
            dye = class_1767.method_7791(color.getIndex());
        }
        // paint returning true maps to field_21466, and anything else to field_5812.
        return paint(level, pos, level.method_8320(pos), dye) ? class_1269.field_21466 : class_1269.field_5812;
    }

    @Override
    public void onRemoveColor(class_2680 state, class_1937 level, class_2338 pos, class_1657 player) {
        // The result of paint is ignored here.
        paint(level, pos, state, class_1767.field_7952);
    }

    public boolean method_9516(class_2680 state, class_10 type) {
        // Returns false for every class_10 type.
        return false;
    }

    @Override
    public class_2680 method_9559(class_2680 state, class_2350 facing, class_2680 facingState,
                               class_1936 level, class_2338 currentPos, class_2338 facingPos) {
        // Losing support below replaces the block with the default state of field_10124. All other
        // updates go to super.
        if (facing == class_2350.field_11033
                && !this.method_9558(state, level, currentPos)) {
            return class_2246.field_10124.method_9564();
        }
        return super.method_9559(state, facing, facingState, level, currentPos, facingPos);
    }

    @Override
    public boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        // Support means the block below has a sturdy upward face.
        return method_20044(level, pos.method_10074(), class_2350.field_11036);
    }

    public boolean isSmall() { return small; }

    /** Delineator variant whose state has no reflector color property. */
    public static final class Legacy extends DelineatorBlock {
        public Legacy(boolean small) {
            // Runs the parent constructor, where the property check at 144 skips REFLECTOR_COLOR.
            super(small);
        }

        @Override
        protected void addReflectorColor(class_2689.class_2690<class_2248, class_2680> builder) {
            // Do not add REFLECTOR_COLOR to the legacy state definition.
        }
    }
}

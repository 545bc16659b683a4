package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.ColorableBlock;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.util.ColorValue;

import net.minecraft.class_10;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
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
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_3737;
import net.minecraft.class_4970;

/**
 * Implements class_3737 together with the WATERLOGGED property.
 */
public class ReflectorBlock extends ColorableBlock implements class_3737 {

    public static final class_2753 FACING = class_2383.field_11177;
    public static final class_2746 WATERLOGGED = class_2741.field_12508;
    /**
     * 8 by 6 pixels across and 2 tall. SHAPE_EW is the same footprint turned 90 degrees.
     */
    private static final class_265 SHAPE_SN = class_2248.method_9541(4.0, 0.0, 5.0, 12.0, 2.0, 11.0);
    private static final class_265 SHAPE_EW = class_2248.method_9541(5.0, 0.0, 4.0, 11.0, 2.0, 12.0);

    public ReflectorBlock() {
        super(class_4970.class_2251.method_9637().method_31710(class_3620.field_16005).method_9632(2.0F).method_9626(class_2498.field_11533));
        this.method_9590(this.field_10647.method_11664().method_11657(FACING, class_2350.field_11043).method_11657(WATERLOGGED, false));
    }

    public class_265 method_9530(class_2680 pState, class_1922 pLevel, class_2338 pPos, class_3726 pContext) {
        // Facings field_11035 and field_11043 use SHAPE_SN. Every other facing uses SHAPE_EW.
        return pState.method_11654(FACING) == class_2350.field_11035 || pState.method_11654(FACING) == class_2350.field_11043 ? SHAPE_SN : SHAPE_EW;
    }

    public class_2680 method_9598(class_2680 pState, class_2470 pRotation) {
        return pState.method_11657(FACING, pRotation.method_10503(pState.method_11654(FACING)));
    }

    @Override
    public class_2680 method_9569(class_2680 pState, class_2415 pMirror) {
        // The mirror is turned into a rotation for the current FACING, then applied to the whole
        // state.
        return pState.method_26186(pMirror.method_10345(pState.method_11654(FACING)));
    }

    @Override
    public class_2680 method_9605(class_1750 pContext) {
        class_3610 fluidstate = pContext.method_8045().method_8316(pContext.method_8037());
        // Only field_15910 at the placement position sets WATERLOGGED. Any other fluid leaves it
        // false.
        boolean flag = fluidstate.method_15772() == class_3612.field_15910;
        return this.method_9564().method_11657(FACING, pContext.method_8042().method_10153()).method_11657(WATERLOGGED, flag);
    }

    @Override
    public class_2680 method_9559(class_2680 pState, class_2350 pFacing, class_2680 pFacingState, class_1936 pLevel, class_2338 pCurrentPos, class_2338 pFacingPos) {
        // Runs before the parent update on every neighbor change while WATERLOGGED is set,
        // whatever the parent returns.
        if (pState.method_11654(WATERLOGGED)) {
            pLevel.method_39281(pCurrentPos, class_3612.field_15910, class_3612.field_15910.method_15789(pLevel));
        }

        return super.method_9559(pState, pFacing, pFacingState, pLevel, pCurrentPos, pFacingPos);
    }

    @Override
    public class_3610 method_9545(class_2680 pState) {
        // The fluid state follows WATERLOGGED alone.
        return pState.method_11654(WATERLOGGED) ? class_3612.field_15910.method_15729(false) : super.method_9545(pState);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> pBuilder) {
        super.method_9515(pBuilder);
        pBuilder.method_11667(FACING, WATERLOGGED);
    }

    public boolean method_9516(class_2680 pState, class_10 pType) {
        // Returns false for every class_10 value and every state.
        return false;
    }

    @Override
    public ColorValue getDefaultColor() {
        // Used when no paint color has been applied.
        return PaintColor.WHITE.getTextureColor();
    }


}

package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.IPaintableBlock;
import com.brarofen.trafficengine.block.data.ITrafficPostLike;
import com.brarofen.trafficengine.block.data.StreetLampShapes;
import com.brarofen.trafficengine.block.entity.StreetLampBlockEntity;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.item.BrushItem;
import com.brarofen.trafficengine.registry.ModItemTags;
import com.brarofen.trafficengine.util.PortingInteractions;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_10;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1769;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_2459;
import net.minecraft.class_2464;
import net.minecraft.class_2470;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_2769;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_3737;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_9062;

/**
 * Street lamp post whose lamp head is picked by LampType. Facing, lit and waterlogged are block
 * state. The paint color lives in the StreetLampBlockEntity at the same position.
 */
public class StreetLampBaseBlock extends class_2237 implements class_3737, ITrafficPostLike, IPaintableBlock {
    public static final class_2753 FACING = class_2383.field_11177;
    public static final class_2746 LIT      = class_2459.field_11446;
    public static final class_2746 WATERLOGGED = class_2741.field_12508;

    public static final class_265 SHAPE_COMMON = class_2248.method_9541(7, 0, 7, 9, 11, 9);


    /**
     * Fixed per block instance; it only selects which StreetLampShapes table supplies the shape.
     */
    private LampType lampType;

    /**
     * The lamp head can be NORMAL, DOUBLE, SMALL_DOUBLE or SINGLE_LIGHT
     */
    public StreetLampBaseBlock(LampType type) {
        super(class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16005)
                .method_9632(2f)
                .method_29292()
                .method_9626(class_2498.field_11533)
                .method_9631(state -> state.method_11654(LIT) ? 15 : 0) // turn on the lamp light
        );
        this.lampType = type;

        // Default state is dry, facing field_11043 and unlit, so the light level from the
        // constructor starts at 0.
        this.method_9590(this.field_10647.method_11664()
                .method_11657(WATERLOGGED, false)
                .method_11657(FACING, class_2350.field_11043)
                .method_11657(LIT, false)
        );
    }

    //region --------------------------- Shape ----------------------------------------------------
    public class_265 method_9571(class_2680 pState, class_1922 pLevel, class_2338 pPos) {
        // Ignores lamp type and facing. (7,0,7)-(9,11,9) in sixteenths is a 2x11x2 pixel column in
        // the block centre.
        return SHAPE_COMMON;
    }

    public class_265 method_9530(class_2680 pState, class_1922 pLevel, class_2338 pPos, class_3726 pContext) {
        class_2350 facing = pState.method_11654(FACING);
        // The switch has no default, so a new LampType constant needs a case here and its own
        // StreetLampShapes table.
        return switch (lampType) {
            case NORMAL       -> StreetLampShapes.NORMAL.get(facing);
            case DOUBLE       -> StreetLampShapes.DOUBLE.get(facing);
            case SMALL_DOUBLE -> StreetLampShapes.SMALL_DOUBLE.get(facing);
            case SINGLE_LIGHT -> StreetLampShapes.STREET_LIGHT.get(facing);
        };
    }

    //endregion
    //region --------------------------- Events ----------------------------------------------------

    public void method_9606(class_2680 state, class_1937 level, class_2338 pos, class_1657 player) {
        onRemoveColor(state, level, pos, player);
    }

    @Override
    public class_1269 onSetColor(class_1838 pContext) {
        // Acts only when a StreetLampBlockEntity sits at the clicked position; otherwise it
        // passes. The color and sound are applied only on the server, but both sides report
        // success so they agree.
        if (pContext.method_8045().method_8321(pContext.method_8037()) instanceof StreetLampBlockEntity streetLampEntity) {
            if (!pContext.method_8045().field_9236) {
                streetLampEntity.setColor(BrushItem.getColor(pContext.method_8041()));
                pContext.method_8045().method_8396(
                        null,
                        pContext.method_8037(),
                        class_3417.field_14788,
                        class_3419.field_15245,
                        0.8f,2f);
            }
            return class_1269.field_21466;
        }
        return class_1269.field_5811;
    }


    public class_1269 use(class_2680 pState, class_1937 pLevel, class_2338 pPos, class_1657 pPlayer, class_1268 pHand, class_3965 pHit) {
        class_1799 itemStack = pPlayer.method_5998(pHand);

        // Set color with dye
        if (itemStack.method_7909() instanceof class_1769 dyeItem && pLevel.method_8321(pPos) instanceof StreetLampBlockEntity streetLampEntity) {
            var color = PaintColor.getByDye(dyeItem);
            // Returns before any dye is used, so re-dyeing with the current color costs nothing.
            if (streetLampEntity.getColor() == color) {
                return class_1269.field_5812;
            }

            if (!pLevel.field_9236) {
                streetLampEntity.setColor(color);

                // At most one dye is used per actual color change, and none when method_7337 is
                // true.
                if (!pPlayer.method_7337()) itemStack.method_7934(1);
                pLevel.method_8396(
                        null,
                        pPos,
                        class_3417.field_14788,
                        class_3419.field_15245,
                        0.8f,
                        2f);
            }

            return class_1269.method_29236(pLevel.field_9236);

        } else if (itemStack.method_31573(ModItemTags.WRENCHES)) {
            if (!pLevel.field_9236) {
                // check if scheduled then we dont turn the state we just error message
                class_2586 be = pLevel.method_8321(pPos);
                // Unequal on and off times count as a schedule. The toggle is then refused with a
                // status message and FAIL, and LIT is left unchanged.
                if (be instanceof StreetLampBlockEntity streetLampEntity && streetLampEntity.getOnTime() != streetLampEntity.getOffTime()) {
                    if (!pLevel.field_9236) {
                        pPlayer.method_7353(class_2561.method_43471("block.trafficengine.street_lamp.use.error_scheduled"), true);
                        return class_1269.field_5814;
                    }
                } else {
                    // Flipping LIT also changes the light level through the luminance function set
                    // in the constructor.
                    pLevel.method_8501(pPos, pState.method_11657(LIT, !pState.method_11654(LIT)));
                }
            }
            else {
                // Only the client plays this sound, and it passes the player; the server branch
                // plays none.
                pLevel.method_8396(pPlayer,
                        pPos,
                        class_3417.field_14762,
                        class_3419.field_15245,
                        0.3f,
                        0.5f);
            }
            // Reached on the client every time, and on the server after a successful toggle.
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }



    /**
     * Will keep the block logged if it is submerged in water (like all the other blocks have)
     */
    @Override
    public class_2680 method_9559(class_2680 pState, class_2350 pFacing, class_2680 pFacingState, class_1936 pLevel, class_2338 pCurrentPos, class_2338 pFacingPos) {
        // Schedules a water tick using water's own delay, so water around a waterlogged lamp keeps
        // updating.
        if (pState.method_11654(WATERLOGGED)) {
            pLevel.method_39281(pCurrentPos, class_3612.field_15910, class_3612.field_15910.method_15789(pLevel));
        }

        return super.method_9559(pState, pFacing, pFacingState, pLevel, pCurrentPos, pFacingPos);
    }

    @Override
    public class_3610 method_9545(class_2680 pState) {
        // A waterlogged lamp reports still water as its fluid.
        return pState.method_11654(WATERLOGGED) ? class_3612.field_15910.method_15729(false) : super.method_9545(pState);
    }

    public class_2680 method_9598(class_2680 pState, class_2470 pRotation) {
        // Only FACING rotates; color and LIT are kept.
        return pState.method_11657(FACING, pRotation.method_10503(pState.method_11654(FACING)));
    }

    @Override
    public class_2680 method_9569(class_2680 pState, class_2415 pMirror) {
        return pState.method_26186(pMirror.method_10345(pState.method_11654(FACING)));
    }


    //endregion
    //region --------------------------- Direction and Block state ----------------------------------------------------

    /**
     * How to make the block face the player
     */
    @Override
    public class_2680 method_9605(class_1750 pContext) {
        // Waterlogged only when the fluid type at the placement position is exactly field_15910.
        class_3610 fluidstate = pContext.method_8045().method_8316(pContext.method_8037());
        boolean flag = fluidstate.method_15772() == class_3612.field_15910;
        // FACING is the opposite of the placement direction, and a new lamp is always unlit
        // whatever the default state says.
        return this.method_9564()
                .method_11657(FACING, pContext.method_8042().method_10153())
                .method_11657(WATERLOGGED, flag)
                .method_11657(LIT, false);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> pBuilder) {
        // The parent's properties are registered first, then these three.
        super.method_9515(pBuilder);
        pBuilder.method_11667(FACING,LIT,WATERLOGGED);
    }

    public boolean method_9516(class_2680 pState, class_10 pType) {
        return false;
    }

    public enum LampType {
        NORMAL,
        DOUBLE,
        SMALL_DOUBLE,
        SINGLE_LIGHT
    }

    //endregion
    //region --------------------------- Block Entity Util Methods ----------------------------------------------------
    public class_2464 method_9604(class_2680 pState) {
        return class_2464.field_11458;
    }

    /** Create the Block Entity */
    public class_2586 method_10123(class_2338 pPos, class_2680 pState) {
        return new StreetLampBlockEntity(pPos, pState);
    }

    /**
     * Server only: ticks the lamp every 50 game ticks.
     */
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        return !level.field_9236 ? (l, p, s, br) -> { //SERVER
            // Uses level time, so every lamp ticks on the same game ticks (100, 150, 200…), not
            // per placement. The cast assumes this ticker is only used for StreetLampBlockEntity.
            if (l.method_8510() % 50 == 0)
                ((StreetLampBlockEntity) br).tick(l,p,s);

        } : null; // CLIENT
    }
    //endregion

    @Override
    public boolean canAttach(class_2680 pState, class_2338 pPos, class_2350 pDirection) {
        return false;
    }

    @Override
    public boolean canConnect(class_2680 pState, class_2350 pDirection) {
        // Connects on side field_11033 only; canAttach above refuses every side.
        return pDirection == class_2350.field_11033;
    }

    protected MapCodec<? extends class_2237> method_53969() {
        return MapCodec.unit(this);
    }

    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos,
            class_1657 player, class_1268 hand, class_3965 hit) {
        // Both interaction hooks route to use(); the item-less one always passes hand field_5808.
        return PortingInteractions.forItem(use(state, level, pos, player, hand, hit));
    }

    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
            class_3965 hit) {
        return use(state, level, pos, player, class_1268.field_5808, hit);
    }
}

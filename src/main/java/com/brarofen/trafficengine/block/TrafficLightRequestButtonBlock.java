package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.ITrafficPostLike;
import com.brarofen.trafficengine.block.entity.TrafficLightRequestButtonBlockEntity;
import com.brarofen.trafficengine.registry.ModBlockEntities;
import com.brarofen.trafficengine.util.PortingInteractions;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_10;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_2464;
import net.minecraft.class_2470;
import net.minecraft.class_2498;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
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
import net.minecraft.class_5712;
import net.minecraft.class_5819;
import net.minecraft.class_9062;

/**
 * A button fixture on a traffic pole. A press goes to its block entity and holds POWERED for
 * PRESS_DURATION ticks; SINK and LOWER_POLE follow the block below.
 */
public class TrafficLightRequestButtonBlock extends class_2237
        implements class_3737, ITrafficPostLike {
    public static final class_2753 FACING = class_2383.field_11177;
    public static final class_2746 POWERED = class_2746.method_11825("powered");
    public static final class_2746 ACTIVATED = class_2746.method_11825("activated");
    public static final class_2746 WATERLOGGED = class_2741.field_12508;
    public static final class_2746 LOWER_POLE = class_2746.method_11825("lower_pole");
    /**
     * Shares the pole base's property, so its 0..8 range must match the nine rows of SUNK_SHAPES
     * and HOUSING_SHAPES.
     */
    public static final class_2758 SINK = TrafficPoleBaseBlock.SINK;

    // A pole base below passes on its own sink; a vertical sign post below passes on
    // the sink of the surface under it; anything else is the surface itself.
    private static int supportSink(class_2680 below, class_1922 world, class_2338 pos) {
        if (below.method_26204() instanceof TrafficPoleBaseBlock) return below.method_11654(TrafficPoleBaseBlock.SINK);
        if (below.method_26204() instanceof TrafficSignPostBlock && below.method_11654(TrafficSignPostBlock.AXIS) == class_2350.class_2351.field_11052) {
            // Two below, not one: the post itself is the block directly under this one.
            return RailingGeometry.sinkFor(world.method_8320(pos.method_10087(2)));
        }
        return RailingGeometry.sinkFor(below);
    }

    // Whether a pole continues below this block.
    public static boolean hasLowerPole(class_2680 below) {
        // && binds tighter than ||, so the vertical-axis test applies only to sign posts; pole
        // bases and stacked buttons always count.
        return below.method_26204() instanceof TrafficSignPostBlock
                && below.method_11654(TrafficSignPostBlock.AXIS) == class_2350.class_2351.field_11052
                || below.method_26204() instanceof TrafficPoleBaseBlock
                || below.method_26204() instanceof TrafficLightRequestButtonBlock;
    }

    // The mounted state derived from the supporting block below.
    public static class_2680 supportedState(class_2680 state, class_1922 world, class_2338 pos) {
        class_2680 below = world.method_8320(pos.method_10074());
        return state.method_11657(SINK, supportSink(below, world, pos)).method_11657(LOWER_POLE, hasLowerPole(below));
    }

    // Sunk shape variants indexed by [depth 0..8][facing 0..3][lower pole].
    private static final class_265[][][] SUNK_SHAPES = new class_265[9][4][2];
    // The housing box alone, indexed by [depth][facing].
    private static final class_265[][] HOUSING_SHAPES = new class_265[9][4];
    /**
     * Ticks between a press and its scheduled release. A second press is refused while POWERED, so
     * presses are at least this far apart.
     */
    public static final int PRESS_DURATION = 8;

    public TrafficLightRequestButtonBlock() {
        super(class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16005)
                .method_9632(2.0f)
                .method_29292()
                .method_9626(class_2498.field_11533));
        this.method_9590(this.field_10647.method_11664()
                .method_11657(FACING, class_2350.field_11043)
                .method_11657(POWERED, false)
                .method_11657(ACTIVATED, false)
                .method_11657(WATERLOGGED, false)
                .method_11657(SINK, 0)
                .method_11657(LOWER_POLE, false));
    }

    @Override
    public class_265 method_9530(class_2680 pState, class_1922 pLevel, class_2338 pPos, class_3726 pContext) {
        int sink = pState.method_11654(SINK);
        int facing = pState.method_11654(FACING).method_10161();
        // A SINK outside 0..8 or a facing index outside 0..3 would fall outside the tables.
        return SUNK_SHAPES[sink][facing][pState.method_11654(LOWER_POLE) ? 1 : 0];
    }

    // The housing box lowered by the state's sink.
    public static class_265 housingShape(class_2680 state) {
        return HOUSING_SHAPES[state.method_11654(SINK)][state.method_11654(FACING).method_10161()];
    }

    // The pole column; each facing adds the housing box around it.
    public static final class_265 SHAPE_COMMON = class_2248.method_9541(7.0, 0.0, 7.0, 9.0, 16.0, 9.0);
    public static final class_265 SHAPE_NORTH = class_259.method_1084(
            class_2248.method_9541(5.5, 1.0, 3.5, 10.5, 15.0, 9.22),
            SHAPE_COMMON
    );

    public static final class_265 SHAPE_SOUTH = class_259.method_1084(
            class_2248.method_9541(5.5, 1.0, 6.78, 10.5, 15.0, 12.5),
            SHAPE_COMMON
    );

    public static final class_265 SHAPE_EAST = class_259.method_1084(
            class_2248.method_9541(6.78, 1.0, 5.5, 12.5, 15.0, 10.5),
            SHAPE_COMMON
    );

    public static final class_265 SHAPE_WEST = class_259.method_1084(
            class_2248.method_9541(3.5, 1.0, 5.5, 9.22, 15.0, 10.5),
            SHAPE_COMMON
    );

    static {
        // This block must come after SHAPE_COMMON and the SHAPE_* fields: static initializers run
        // in text order, and placed above them it would read nulls.
        for (class_2350 facing : class_2350.class_2353.field_11062) {
            class_265 shape = switch (facing) {
                case field_11043 -> TrafficLightRequestButtonBlock.SHAPE_NORTH;
                case field_11035 -> TrafficLightRequestButtonBlock.SHAPE_SOUTH;
                case field_11034 -> TrafficLightRequestButtonBlock.SHAPE_EAST;
                default -> TrafficLightRequestButtonBlock.SHAPE_WEST;
            };
            // The housing box alone, without the pole column.
            class_265 housing = switch (facing) {
                // These boxes must stay equal to the housing boxes in SHAPE_NORTH..SHAPE_WEST.
                case field_11043 -> class_2248.method_9541(5.5, 1.0, 3.5, 10.5, 15.0, 9.22);
                case field_11035 -> class_2248.method_9541(5.5, 1.0, 6.78, 10.5, 15.0, 12.5);
                case field_11034 -> class_2248.method_9541(6.78, 1.0, 5.5, 12.5, 15.0, 10.5);
                default -> class_2248.method_9541(3.5, 1.0, 5.5, 9.22, 15.0, 10.5);
            };
            for (int sink = 0; sink <= 8; sink++) {
                int index = facing.method_10161();
                // Sink counts eighths of a block. Sink 4 lowers the housing by 0.5, moving its y
                // range from 1..15 px to -7..7 px.
                class_265 sunkHousing = housing.method_1096(0, -sink / 8.0, 0);
                HOUSING_SHAPES[sink][index] = sunkHousing;
                // Without a lower pole the whole shape is lowered, so the column also reaches
                // sink/8 into the block below. The unshifted column is added back so it still
                // reaches the top.
                SUNK_SHAPES[sink][index][0] =
                        class_259.method_1084(shape.method_1096(0, -sink / 8.0, 0), SHAPE_COMMON);
                // With a lower pole the column stays within 0..16 px and only the housing sinks.
                SUNK_SHAPES[sink][index][1] = class_259.method_1084(sunkHousing, SHAPE_COMMON);
            }
        }
    }

    @Override
    public boolean canAttach(class_2680 pState, class_2338 pPos, class_2350 pDirection) {
        // Allow attaching on any direction except the facing (protruding) direction
        return pDirection != pState.method_11654(FACING);
    }

    public class_1269 use(class_2680 pState, class_1937 pLevel, class_2338 pPos, class_1657 pPlayer, class_1268 pHand, class_3965 pHitResult) {
        // Holding a class_1747 item skips the press and returns field_5811.
        if (pPlayer.method_5998(pHand).method_7909() instanceof class_1747) {
            return class_1269.field_5811;
        } else {
            // Only presses on the button face, inside its height, count.
            if (pState.method_11654(POWERED)) return class_1269.field_21466;
            // Adding sink/8 undoes the lowering, so the bounds match the unsunk housing at 1..15
            // px. Example: y 10, sink 4, hit at 10.2 gives 0.7, which is accepted.
            double hitY = pHitResult.method_17784().field_1351 - (double) pPos.method_10264() + pState.method_11654(SINK) / 8.0;
            if (pHitResult.method_17780() != pState.method_11654(FACING) || hitY < 0.0625 || hitY > 0.9375) {
                return class_1269.field_5814;
            }
            // Only the server changes state; both sides return the side-dependent result below.
            if (!pLevel.field_9236) {
                // ACTIVATED records whether the block entity accepted the press.
                boolean accepted = pLevel.method_8321(pPos) instanceof TrafficLightRequestButtonBlockEntity button
                        && button.activate();
                // POWERED is set even when the block entity refuses the press, so the release is
                // scheduled either way.
                pLevel.method_8501(pPos, pState.method_11657(POWERED, true).method_11657(ACTIVATED, accepted));
                pLevel.method_8396(null, pPos, class_3417.field_14988, class_3419.field_15245, 0.3F, 0.9F);
                // After PRESS_DURATION, method_9588 clears POWERED.
                pLevel.method_39279(pPos, this, PRESS_DURATION);
                pLevel.method_33596(pPlayer, class_5712.field_28174, pPos);
            }

            return class_1269.method_29236(pLevel.field_9236);
        }
    }

    @Override
    protected class_9062 method_55765(class_1799 pStack, class_2680 pState, class_1937 pLevel, class_2338 pPos, class_1657 pPlayer, class_1268 pHand, class_3965 pHitResult) {
        return PortingInteractions.forItem(use(pState, pLevel, pPos, pPlayer, pHand, pHitResult));
    }

    @Override
    protected class_1269 method_55766(class_2680 pState, class_1937 pLevel, class_2338 pPos, class_1657 pPlayer, class_3965 pHitResult) {
        // Without an item, the press is treated as made with class_1268.field_5808.
        return use(pState, pLevel, pPos, pPlayer, class_1268.field_5808, pHitResult);
    }

    @Override
    public void method_9588(class_2680 pState, class_3218 pLevel, class_2338 pPos, class_5819 pRand) {
        // A tick arriving when POWERED is already false does nothing.
        if (!pState.method_11654(POWERED)) return;
        // ACTIVATED is left as the press set it.
        pLevel.method_8501(pPos, pState.method_11657(POWERED, false));
        pLevel.method_8396(null, pPos, class_3417.field_15100, class_3419.field_15245, 0.3F, 0.75F);
        pLevel.method_33596(null, class_5712.field_28175, pPos);
    }

    @Override
    public class_2680 method_9559(class_2680 pState, class_2350 pFacing, class_2680 pFacingState, class_1936 pLevel, class_2338 pCurrentPos, class_2338 pFacingPos) {
        if (pState.method_11654(WATERLOGGED)) {
            // Schedules a water tick so contained water reacts to the neighbour change.
            pLevel.method_39281(pCurrentPos, class_3612.field_15910, class_3612.field_15910.method_15789(pLevel));
        }
        // The block below decides the sink and whether a lower pole is drawn.
        if (pFacing == class_2350.field_11033) return supportedState(pState, pLevel, pCurrentPos);
        return pState;
    }

    @Override
    public class_3610 method_9545(class_2680 pState) {
        return pState.method_11654(WATERLOGGED) ? class_3612.field_15910.method_15729(false) : super.method_9545(pState);
    }

    @Override
    public class_2680 method_9598(class_2680 pState, class_2470 pRotation) {
        return pState.method_11657(FACING, pRotation.method_10503(pState.method_11654(FACING)));
    }

    @Override
    public class_2680 method_9569(class_2680 pState, class_2415 pMirror) {
        return pState.method_26186(pMirror.method_10345(pState.method_11654(FACING)));
    }

    @Override
    public class_2680 method_9605(class_1750 pContext) {
        // Faces the placing player.
        class_3610 fluidstate = pContext.method_8045().method_8316(pContext.method_8037());
        boolean waterlogged = fluidstate.method_15772() == class_3612.field_15910;
        return supportedState(this.method_9564(), pContext.method_8045(), pContext.method_8037())
                .method_11657(FACING, pContext.method_8042().method_10153())
                .method_11657(WATERLOGGED, waterlogged);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> pBuilder) {
        super.method_9515(pBuilder);
        pBuilder.method_11667(FACING, POWERED, ACTIVATED, WATERLOGGED, SINK, LOWER_POLE);
    }

    @Override
    public boolean method_9516(class_2680 pState, class_10 pType) {
        return false;
    }

    @Override
    public class_2464 method_9604(class_2680 pState) {
        return class_2464.field_11458;
    }

    @Override
    public class_2586 method_10123(class_2338 pPos, class_2680 pState) {
        return new TrafficLightRequestButtonBlockEntity(pPos, pState);
    }

    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 pLevel, class_2680 pState, class_2591<T> pBlockEntityType) {
        if (pLevel.field_9236) {
            // The ticker runs only on the server; the client gets none.
            return null;
        }
        return method_31618(pBlockEntityType, ModBlockEntities.TRAFFIC_LIGHT_REQUEST_BUTTON_BLOCK_ENTITY.get(), (level, pos, state, blockEntity) ->
                TrafficLightRequestButtonBlockEntity.tick(level, pos, state, blockEntity));
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return MapCodec.unit(this);
    }
}

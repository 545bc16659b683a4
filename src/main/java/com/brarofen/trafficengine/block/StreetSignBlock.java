package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.IPaintableBlock;
import com.brarofen.trafficengine.block.data.ITrafficPostLike;
import com.brarofen.trafficengine.block.entity.StreetSignBlockEntity;
import com.brarofen.trafficengine.util.ColorValue;

import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2498;
import net.minecraft.class_2586;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_3612;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5431;

import org.jetbrains.annotations.Nullable;

/**
 * A street sign plate: attaches to the side of a traffic post, or as a wall
 * plate to the sturdy face of a block that is not a post.
 */
public class StreetSignBlock extends WritableTrafficSign implements ITrafficPostLike, IPaintableBlock {
    /**
     * The packed colour value is used as is; getDefaultColor returns it for panels that have no
     * paint.
     */
    public static final ColorValue DEFAULT_PANEL_COLOR = ColorValue.fromInt(-15118476);
    /**
     * Post plate span in blocks: SHAPE_NORTH runs from -3.5 to 22.5 px, so 26 / 16 = 1.625.
     */
    public static final float POST_PLATE_WIDTH = 1.625F;
    /**
     * Wall plate span in blocks: the wall shape runs from -3 to 19 px, so 22 / 16 = 1.375.
     */
    public static final float WALL_PLATE_WIDTH = 1.375F;
    public static final float POST_TEXT_CENTER = 0.09375F;

    @Override
    public ColorValue getDefaultColor() {
        return DEFAULT_PANEL_COLOR;
    }
    /**
     * The plate overhangs its own block on both sides and reaches 0.5 px above the top.
     */
    public static final class_265 SHAPE_NORTH =
        class_2248.method_9541(7.5, 7.5, -3.5, 8.5, 16.5, 22.5);
    public static final class_265 SHAPE_SOUTH =
        RailingGeometry.rotate(SHAPE_NORTH, class_2350.field_11035);
    public static final class_265 SHAPE_WEST =
        RailingGeometry.rotate(SHAPE_NORTH, class_2350.field_11039);
    public static final class_2746 WALL_MOUNTED =
        class_2746.method_11825("wall_mounted");
    public static final class_265 SHAPE_EAST =
        RailingGeometry.rotate(SHAPE_NORTH, class_2350.field_11034);

    // Wall plate shapes, indexed by horizontal facing.
    private static final class_265[] WALL_SHAPES = new class_265[4];

    static {
        class_265 north = class_2248.method_9541(-3.0, 7.5, 14.9, 19.0, 16.5, 16.0);
        for (class_2350 facing : class_2350.class_2353.field_11062) {
            WALL_SHAPES[facing.method_10161()] = RailingGeometry.rotate(north, facing);
        }
    }

    public StreetSignBlock() {
        super(class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16022)
                .method_9632(0.2F)
                .method_9626(class_2498.field_11542));
        // A new state defaults to hanging on a post; only placement can set WALL_MOUNTED to true.
        method_9590(method_9564().method_11657(WALL_MOUNTED, false));
    }
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Calling super first keeps FACING and WATERLOGGED, which the shape, survival and
        // placement code read.
        super.method_9515(builder);
        builder.method_11667(WALL_MOUNTED);
    }
    @Override
    public class_265 method_9530(class_2680 pState, class_1922 pLevel, class_2338 pPos, class_3726 pContext) {
        if (pState.method_11654(WALL_MOUNTED)) {
            return WALL_SHAPES[pState.method_11654(FACING).method_10161()];
        }
        return switch (pState.method_11654(FACING)) {
            case field_11034 -> SHAPE_EAST;
            case field_11035 -> SHAPE_SOUTH;
            case field_11039 -> SHAPE_WEST;
            default -> SHAPE_NORTH;
        };
    }
    @Override
    public class_265 method_9549(class_2680 pState, class_1922 pLevel, class_2338 pPos, class_3726 pContext) {
        // Collision uses the full plate, overhang included, so the plate blocks movement where it
        // is drawn.
        return method_9530(pState, pLevel, pPos, pContext);
    }
    @Override
    public void method_9606(class_2680 pState, class_1937 pLevel, class_2338 pPos, class_1657 pPlayer) {
        // Hitting the sign clears its paint instead of starting the usual break.
        onRemoveColor(pState, pLevel, pPos, pPlayer);
    }

    @Override
    public class_2586 method_10123(class_2338 pPos, class_2680 pState) {
        return new StreetSignBlockEntity(pPos, pState);
    }

    @Override
    public boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        // The supporting block sits behind the plate, opposite FACING, not beneath it.
        var facing = state.method_11654(FACING);
        var below = pos.method_10093(facing.method_10153());
        var belowState = level.method_8320(below);
        if (state.method_11654(WALL_MOUNTED)) {
            return supportsWallPlate(belowState, level, below, facing);
        }
        return belowState.method_26204() instanceof ITrafficPostLike post && post.canAttach(belowState, below, facing);
    }

    private static boolean supportsWallPlate(class_2680 below,
            class_1922 level, class_2338 pos, class_2350 face) {
        // Posts are excluded here, so a support counts as either a wall or a post, never both.
        return !(below.method_26204() instanceof ITrafficPostLike)
                && below.method_30368(level, pos, face, class_5431.field_25823);
    }
    @Override
    public class_2680 method_9559(class_2680 pState, class_2350 pFacing, class_2680 pFacingState, class_1936 pLevel, class_2338 pCurrentPos, class_2338 pFacingPos) {
        // Only a change on the support side can break the sign; it then becomes air.
        if (pFacing.method_10153() == pState.method_11654(FACING) && !pState.method_26184(pLevel, pCurrentPos)) {
            return class_2246.field_10124.method_9564();
        }
        if (pState.method_11654(WATERLOGGED)) pLevel.method_39281(pCurrentPos, class_3612.field_15910, class_3612.field_15910.method_15789(pLevel));
        return super.method_9559(pState, pFacing, pFacingState, pLevel, pCurrentPos, pFacingPos);
    }

    @Override
    @Nullable
    public class_2680 method_9605(class_1750 pContext) {
        // Clicking the face of a sign that points the same way fails outright, with no fallback to
        // other directions.
        if (!pContext.method_7717()) {
            var attachedState = pContext.method_8045().method_8320(pContext.method_8037().method_10093(pContext.method_8038().method_10153()));
            if (attachedState.method_27852(this) && attachedState.method_11654(FACING) == pContext.method_8038()) return null;
        }
        class_4538 level = pContext.method_8045();
        var clickedPos = pContext.method_8037();
        boolean waterlogged = level.method_8316(clickedPos).method_15772() == class_3612.field_15910;
        var directions = pContext.method_7718();

        var clicked = pContext.method_8038();
        // The clicked horizontal face wins first. Vertical faces fall through to the
        // look-direction search.
        if (!pContext.method_7717() && clicked.method_10166().method_10179()) {
            var placed = attachedState(level, clickedPos, clicked, waterlogged);
            if (placed != null) return placed;
        }

        for (var dir : directions) {
            if (dir.method_10166().method_10179()) {
                // The sign faces away from its support, so each look direction is reversed before
                // testing.
                var placed = attachedState(level, clickedPos, dir.method_10153(), waterlogged);
                if (placed != null) return placed;
            }
        }
        return null;
    }

    private class_2680 attachedState(
            class_4538 level,
            class_2338 pos,
            class_2350 facing,
            boolean waterlogged) {
        var below = pos.method_10093(facing.method_10153());
        var belowState = level.method_8320(below);
        // Wall support is checked first; a post is tried only when there is no sturdy non-post
        // face.
        boolean wall = supportsWallPlate(belowState, level, below, facing);
        if (!wall && (!(belowState.method_26204() instanceof ITrafficPostLike post)
                || !post.canAttach(belowState, below, facing))) {
            return null;
        }
        return method_9564()
                .method_11657(FACING, facing)
                .method_11657(WALL_MOUNTED, wall)
                .method_11657(WATERLOGGED, waterlogged);
    }

    @Override
    public boolean canAttach(class_2680 pState, class_2338 pPos, class_2350 pDirection) {
        // Signs take no attachments, so a sign can never hold up another sign.
        return false;
    }

    @Override
    public boolean canConnect(class_2680 pState, class_2350 pDirection) {
        return false;
    }
}

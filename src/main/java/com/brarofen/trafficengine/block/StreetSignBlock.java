/*
 * Defines a street sign plate block that is held by the block behind it, either clipped to the
 * side of a traffic post or, when the support is any other block with a sturdy centre face, as a
 * wall plate. The WALL_MOUNTED state property records which mode placement chose, and the shape
 * lookup and survival check branch on it. Placement tries the clicked face first and then the
 * player's look directions, building each candidate through attachedState. canSurvive later
 * applies the same support rules, so the sign breaks when its support changes.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.IPaintableBlock;
import com.brarofen.trafficengine.block.data.ITrafficPostLike;
import com.brarofen.trafficengine.block.entity.StreetSignBlockEntity;
import com.brarofen.trafficengine.util.ColorValue;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.SupportType;

import org.jetbrains.annotations.Nullable;

/**
 * A street sign plate: attaches to the side of a traffic post, or as a wall
 * plate to the sturdy face of a block that is not a post.
 */
public class StreetSignBlock extends WritableTrafficSign implements ITrafficPostLike, IPaintableBlock {
    /**
     * Panel colour used until the sign is painted; getDefaultColor returns it.
     */
    public static final ColorValue DEFAULT_PANEL_COLOR = ColorValue.fromInt(-15118476);
    public static final float POST_PLATE_WIDTH = 1.625F;
    public static final float WALL_PLATE_WIDTH = 1.375F;
    public static final float POST_TEXT_CENTER = 0.09375F;

    @Override
    public ColorValue getDefaultColor() {
        return DEFAULT_PANEL_COLOR;
    }
    /**
     * Post-mounted outline for facing north: a one-pixel-thick plate from y 7.5 to 16.5 that runs
     * 26 pixels along z, overhanging the block by 3.5 pixels at each end.
     */
    public static final VoxelShape SHAPE_NORTH =
        Block.box(7.5, 7.5, -3.5, 8.5, 16.5, 22.5);
    public static final VoxelShape SHAPE_SOUTH =
        RailingGeometry.rotate(SHAPE_NORTH, Direction.SOUTH);
    public static final VoxelShape SHAPE_WEST =
        RailingGeometry.rotate(SHAPE_NORTH, Direction.WEST);
    public static final BooleanProperty WALL_MOUNTED =
        BooleanProperty.create("wall_mounted");
    public static final VoxelShape SHAPE_EAST =
        RailingGeometry.rotate(SHAPE_NORTH, Direction.EAST);

    // Wall plate shapes, indexed by horizontal facing.
    private static final VoxelShape[] WALL_SHAPES = new VoxelShape[4];

    static {
        // Facing north, the support lies to the south, so the plate sits flush against the south
        // edge (z 14.9 to 16) and spans 22 pixels in x, overhanging 3 pixels on each side.
        VoxelShape north = Block.box(-3.0, 7.5, 14.9, 19.0, 16.5, 16.0);
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            WALL_SHAPES[facing.get2DDataValue()] = RailingGeometry.rotate(north, facing);
        }
    }

    public StreetSignBlock() {
        super(BlockBehaviour.Properties.of()
                .mapColor(MapColor.SNOW)
                .strength(0.2F)
                .sound(SoundType.BAMBOO));
        registerDefaultState(defaultBlockState().setValue(WALL_MOUNTED, false));
    }
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(WALL_MOUNTED);
    }
    @Override
    public VoxelShape getShape(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        // Wall plates use the table filled in the static block; post plates fall through to the
        // switch, where any facing other than east, south or west gets the north shape.
        if (pState.getValue(WALL_MOUNTED)) {
            return WALL_SHAPES[pState.getValue(FACING).get2DDataValue()];
        }
        return switch (pState.getValue(FACING)) {
            case EAST -> SHAPE_EAST;
            case SOUTH -> SHAPE_SOUTH;
            case WEST -> SHAPE_WEST;
            default -> SHAPE_NORTH;
        };
    }
    @Override
    public VoxelShape getCollisionShape(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        return getShape(pState, pLevel, pPos, pContext);
    }
    @Override
    public void attack(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer) {
        // A left-click on the sign is routed to onRemoveColor from the paintable behaviour.
        onRemoveColor(pState, pLevel, pPos, pPlayer);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pPos, BlockState pState) {
        return new StreetSignBlockEntity(pPos, pState);
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The support is one step against the facing; a sign facing east is held by the block to
        // its west.
        var facing = state.getValue(FACING);
        var supportPos = pos.relative(facing.getOpposite());
        var support = level.getBlockState(supportPos);
        // A state never survives on the other mode's support: wall mode rejects post-like blocks,
        // and post mode needs a post-like block that accepts attachment on this side.
        if (state.getValue(WALL_MOUNTED)) {
            return supportsWallPlate(support, level, supportPos, facing);
        }
        return support.getBlock() instanceof ITrafficPostLike post && post.canAttach(support, supportPos, facing);
    }

    private static boolean supportsWallPlate(BlockState support,
            BlockGetter level, BlockPos pos, Direction face) {
        // Excluding post-like blocks means a sign against a post is always placed in post mode.
        // The face checked is the support's face that points toward the sign.
        return !(support.getBlock() instanceof ITrafficPostLike)
                && support.isFaceSturdy(level, pos, face, SupportType.CENTER);
    }
    @Override
    public BlockState updateShape(BlockState pState, Direction pFacing, BlockState pFacingState, LevelAccessor pLevel, BlockPos pCurrentPos, BlockPos pFacingPos) {
        // Only a change to the neighbour behind the sign triggers the survival check; returning
        // air removes the sign.
        if (pFacing.getOpposite() == pState.getValue(FACING) && !pState.canSurvive(pLevel, pCurrentPos)) {
            return Blocks.AIR.defaultBlockState();
        }
        // A waterlogged sign schedules a water tick so the water keeps flowing after the update.
        if (pState.getValue(WATERLOGGED)) pLevel.scheduleTick(pCurrentPos, Fluids.WATER, Fluids.WATER.getTickDelay(pLevel));
        return super.updateShape(pState, pFacing, pFacingState, pLevel, pCurrentPos, pFacingPos);
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext pContext) {
        // Here the block behind the new position is the clicked one; if it is a street sign facing
        // the clicked face, the player clicked a sign's front and placement is refused.
        if (!pContext.replacingClickedOnBlock()) {
            var attachedState = pContext.getLevel().getBlockState(pContext.getClickedPos().relative(pContext.getClickedFace().getOpposite()));
            if (attachedState.is(this) && attachedState.getValue(FACING) == pContext.getClickedFace()) return null;
        }
        LevelReader level = pContext.getLevel();
        var clickedPos = pContext.getClickedPos();
        boolean waterlogged = level.getFluidState(clickedPos).getType() == Fluids.WATER;
        var directions = pContext.getNearestLookingDirections();

        var clicked = pContext.getClickedFace();
        // The clicked horizontal face wins first: clicking a post's east face gives facing east
        // with the post as support. Top and bottom clicks skip this.
        if (!pContext.replacingClickedOnBlock() && clicked.getAxis().isHorizontal()) {
            var placed = attachedState(level, clickedPos, clicked, waterlogged);
            if (placed != null) return placed;
        }

        // Fallback in order of the player's look: looking north yields facing south, so the sign's
        // back rests on the block to the north. Null means no side offers support.
        for (var dir : directions) {
            if (dir.getAxis().isHorizontal()) {
                var placed = attachedState(level, clickedPos, dir.getOpposite(), waterlogged);
                if (placed != null) return placed;
            }
        }
        return null;
    }

    private BlockState attachedState(
            LevelReader level,
            BlockPos pos,
            Direction facing,
            boolean waterlogged) {
        var supportPos = pos.relative(facing.getOpposite());
        var support = level.getBlockState(supportPos);
        // A valid wall support decides wall mode first; a post is consulted only when the support
        // is not a wall.
        boolean wall = supportsWallPlate(support, level, supportPos, facing);
        if (!wall && (!(support.getBlock() instanceof ITrafficPostLike post)
                || !post.canAttach(support, supportPos, facing))) {
            return null;
        }
        return defaultBlockState()
                .setValue(FACING, facing)
                .setValue(WALL_MOUNTED, wall)
                .setValue(WATERLOGGED, waterlogged);
    }

    @Override
    public boolean canAttach(BlockState pState, BlockPos pPos, Direction pDirection) {
        // Signs accept nothing on their sides, and supportsWallPlate also rejects them, so no sign
        // can be mounted on another sign.
        return false;
    }

    @Override
    public boolean canConnect(BlockState pState, Direction pDirection) {
        return false;
    }
}

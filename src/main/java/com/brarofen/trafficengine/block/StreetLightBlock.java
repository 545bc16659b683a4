/*
 * Builds a light-emitting fixture whose state records, for each side, whether it has joined the
 * neighbour there. Placement and every neighbour update run the same test, connectsTo. That test
 * asks the neighbour whether it accepts a connection on its face toward the light: another street
 * light or a post-like block answers through its own canConnect, and any other block joins only
 * through a sturdy face. The bottom has no property, so PROPERTY_BY_DIRECTION holds the five other
 * sides and returns null for DOWN. FACING is set only at placement, toward the player.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.ITrafficPostLike;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A street light fixture that joins poles, walls and other lights on its four sides and above,
 * with an arm toward each joined side.
 */
public class StreetLightBlock extends Block {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty UP = BlockStateProperties.UP;
    /**
     * Map.of gives no fixed iteration order, so placement may visit the sides in any order; each
     * side is decided on its own, so the result does not depend on that order.
     */
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = Map.of(
            Direction.NORTH, NORTH, Direction.EAST, EAST, Direction.SOUTH, SOUTH, Direction.WEST, WEST,
            Direction.UP, UP);

    /** The arm toward each joined side, from the fixture to the block edge. */
    public static final VoxelShape SHAPE_NORTH = box(7, 7, 0, 9, 9, 9);
    public static final VoxelShape SHAPE_EAST = box(7, 7, 7, 16, 9, 9);
    public static final VoxelShape SHAPE_SOUTH = box(7, 7, 7, 9, 9, 16);
    public static final VoxelShape SHAPE_WEST = box(0, 7, 7, 9, 9, 9);
    /**
     * The up arm rises from the fixture's centre at y 7 to the top of the block.
     */
    public static final VoxelShape SHAPE_UP = box(7, 7, 7, 9, 16, 9);

    public StreetLightBlock() {
        // Every state emits light level 15, joined or not, and noOcclusion keeps the thin fixture
        // from hiding neighbouring faces.
        super(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(2.0F).sound(SoundType.METAL)
                .noOcclusion().lightLevel(state -> 15));
        // A fresh light faces north and has joined nothing; placement overwrites every one of
        // these values.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(NORTH, false)
                .setValue(EAST, false).setValue(SOUTH, false).setValue(WEST, false).setValue(UP, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, NORTH, EAST, SOUTH, WEST, UP);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // FACING points back toward the placing player, so a player looking east places a light
        // facing west.
        BlockState state = defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        for (Map.Entry<Direction, BooleanProperty> side : PROPERTY_BY_DIRECTION.entrySet()) {
            BlockPos neighborPos = context.getClickedPos().relative(side.getKey());
            BlockState neighbor = context.getLevel().getBlockState(neighborPos);
            // Passes the neighbour's face toward this light. A second street light above is asked
            // about its DOWN face and refuses, so stacked lights stay unjoined, while a
            // TrafficLightBlock above accepts DOWN and the UP arm appears.
            state = state.setValue(side.getValue(), connectsTo(state, neighbor,
                    neighbor.isFaceSturdy(context.getLevel(), neighborPos, side.getKey().getOpposite()),
                    side.getKey().getOpposite()));
        }
        return state;
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                  LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        BooleanProperty property = PROPERTY_BY_DIRECTION.get(direction);
        // DOWN has no property, so an update from below leaves the state as it is.
        if (property == null) return state;
        // Re-runs the placement test with the changed neighbour, so a neighbour replaced by air,
        // which has no sturdy face, drops that arm.
        return state.setValue(property, connectsTo(state, neighborState,
                neighborState.isFaceSturdy(level, neighborPos, direction.getOpposite()), direction.getOpposite()));
    }

    /**
     * Whether this light joins {@code other}, whose face toward this light is {@code side}: posts and
     * lights that accept a connection on that face, or any sturdy face.
     */
    public boolean connectsTo(BlockState self, BlockState other, boolean otherSolid, Direction side) {
        // Calls from this class never ask about DOWN here, so for them this check always passes.
        if (!canConnect(self, side.getOpposite())) return false;
        // Another light joins unless its face toward this one is its bottom.
        if (other.getBlock() instanceof StreetLightBlock light) return light.canConnect(other, side);
        if (other.getBlock() instanceof ITrafficPostLike post) return post.canConnect(other, side);
        // Any other block joins only through a sturdy face, which the caller has already worked
        // out.
        return otherSolid;
    }

    /** Whether an arm may leave this light through {@code direction}: every side but the bottom. */
    public boolean canConnect(BlockState state, Direction direction) {
        return direction != Direction.DOWN;
    }
}

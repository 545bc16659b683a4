/*
 * Defines a street lamp that either stands on a pole with arms toward neighbouring blocks or hangs
 * from a ceiling without any arms. Placement and updates from the block above call mountingState,
 * which sets CEILING_MOUNTED and clears or rebuilds the five connection flags to match. connectsTo
 * and canConnect refuse links while ceiling-mounted, so neighbours also drop their links to it.
 * Shapes are precomputed once per facing and per connection mask, so getShape only does a table
 * lookup.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.ITrafficPostLike;
import com.brarofen.trafficengine.block.data.StreetLampShapes;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;

//Fluorescent tube street lamp that can also hang from a ceiling. It reuses
//the street light's pole connections; ceiling-mounted lamps do not connect
//to neighbours.
public class FluorescentTubeLampBlock extends StreetLightBlock {

    public static final BooleanProperty CEILING_MOUNTED = BooleanProperty.create("ceiling_mounted");

    //Vertical offset of the fixture when it hangs from a ceiling.
    private static final double CEILING_RISE = 0.41875;

    /**
     * Only the four horizontal sides and UP take arms; DOWN is never a connection here.
     */
    private static final Direction[] CONNECTIONS = {
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST,
            Direction.UP
    };

    private static final VoxelShape[] CEILING_SHAPES = new VoxelShape[4];
    /**
     * Indexed by the facing's 2D value, then by a 5-bit mask with north 1, east 2, south 4, west 8
     * and up 16, giving 32 combinations.
     */
    private static final VoxelShape[][] POLE_SHAPES = new VoxelShape[4][32];

    static {
        // The order of this array must match the mask bits used in getShape.
        VoxelShape[] arms = {SHAPE_NORTH, SHAPE_EAST, SHAPE_SOUTH, SHAPE_WEST, SHAPE_UP};
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            int i = facing.get2DDataValue();
            VoxelShape fixture = StreetLampShapes.FLUORESCENT.get(facing);
            CEILING_SHAPES[i] = fixture.move(0, CEILING_RISE, 0);

            POLE_SHAPES[i][0] = fixture;
            for (int mask = 1; mask < 32; mask++) {
                int lowest = Integer.numberOfTrailingZeros(mask);
                // Each mask reuses the shape for the same mask with its lowest bit cleared, which
                // is always smaller and so already built, and adds that bit's arm. For mask 5, the
                // lowest bit is 0 (north), so the result is the shape for mask 4 (fixture plus
                // south arm) joined with the north arm.
                POLE_SHAPES[i][mask] = Shapes.or(POLE_SHAPES[i][mask & (mask - 1)], arms[lowest]);
            }
        }
    }

    public FluorescentTubeLampBlock() {
        registerDefaultState(defaultBlockState().setValue(CEILING_MOUNTED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(CEILING_MOUNTED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState equipped = super.getStateForPlacement(context);
        BlockPos above = context.getClickedPos().above();
        return mountingState(equipped, context.getLevel(), context.getClickedPos(),
                context.getLevel().getBlockState(above));
    }

    private BlockState mountingState(BlockState state, BlockGetter level, BlockPos pos, BlockState above) {
        // The lamp hangs only when the block above is not a traffic post and its bottom face is
        // sturdy.
        boolean ceilingMounted = !(above.getBlock() instanceof ITrafficPostLike)
                && above.isFaceSturdy(level, pos.above(), Direction.DOWN);

        boolean wasCeilingMounted = state.getValue(CEILING_MOUNTED);
        state = state.setValue(CEILING_MOUNTED, ceilingMounted);
        if (ceilingMounted) {
            for (Direction direction : CONNECTIONS) {
                state = state.setValue(PROPERTY_BY_DIRECTION.get(direction), false);
            }
        } else if (wasCeilingMounted) {
            for (Direction direction : CONNECTIONS) {
                BlockPos neighborPos = pos.relative(direction);
                BlockState neighbor = level.getBlockState(neighborPos);
                state = state.setValue(PROPERTY_BY_DIRECTION.get(direction),
                        connectsTo(state, neighbor, neighbor.isFaceSturdy(level, neighborPos, direction.getOpposite()),
                                direction.getOpposite()));
            }
        }
        return state;
    }

    //Re-mount when the block above changes.
    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                  LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        BlockState updated = super.updateShape(state, direction, neighborState, level, pos, neighborPos);
        // Only a change above can alter the mount, and neighborState is then the block above.
        return direction == Direction.UP ? mountingState(updated, level, pos, neighborState) : updated;
    }

    @Override
    public boolean connectsTo(BlockState state, BlockState other, boolean otherSolid, Direction side) {
        // The link is refused from either end, so a standing lamp does not extend an arm toward a
        // hanging one.
        if (state.getValue(CEILING_MOUNTED) || (other.is(this) && other.getValue(CEILING_MOUNTED))) {
            return false;
        }
        return super.connectsTo(state, other, otherSolid, side);
    }

    @Override
    public boolean canConnect(BlockState state, Direction direction) {
        return !state.getValue(CEILING_MOUNTED) && super.canConnect(state, direction);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        int i = state.getValue(FACING).get2DDataValue();
        if (state.getValue(CEILING_MOUNTED)) {
            return CEILING_SHAPES[i];
        }

        // Builds the same bit layout the static table was filled with.
        int mask = (state.getValue(NORTH) ? 1 : 0)
                | (state.getValue(EAST) ? 2 : 0)
                | (state.getValue(SOUTH) ? 4 : 0)
                | (state.getValue(WEST) ? 8 : 0)
                | (state.getValue(UP) ? 16 : 0);
        return POLE_SHAPES[i][mask];
    }

    //Ceiling-mounted lamps occlude nothing.
    @Override
    public VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return state.getValue(CEILING_MOUNTED) ? Shapes.empty() : super.getOcclusionShape(state, level, pos);
    }
}

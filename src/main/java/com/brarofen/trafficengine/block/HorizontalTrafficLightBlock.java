package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.TrafficLightModel;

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

//Traffic light mounted sideways on a pole, or on a vertical support above
//or below it.
public class HorizontalTrafficLightBlock extends TrafficLightBlock {

    //Set when the light is carried by a vertical support above or below.
    public static final BooleanProperty VERTICAL_MOUNT = BooleanProperty.create("vertical_mount");
    //Set when the only vertical support is below the light.
    public static final BooleanProperty BOTTOM_SUPPORT = BooleanProperty.create("bottom_support");
    public static final VoxelShape POLE_X = Block.box(0, 7, 7, 16, 9, 9);
    public static final VoxelShape POLE_Z = Block.box(7, 7, 0, 9, 9, 16);
    //Carriers running up to a support above, and down to a support below.
    private static final VoxelShape VERTICAL_CARRIER = Block.box(7, 6.72, 7, 9, 16, 9);
    private static final VoxelShape BOTTOM_CARRIER = Block.box(7, 0, 7, 9, 9.28, 9);

    /**
     * Indexed by mount kind (0 to 2, as in the outline lookup), then model ordinal, then
     * horizontal facing index.
     */
    private static final VoxelShape[][][] SHAPES = new VoxelShape[3][TrafficLightModel.values().length][4];
    static {
        for (TrafficLightModel model : TrafficLightModel.values()) {
            //The housing grows 2.5 px on each side per extra lantern.
            double expand = 2.5 * (model.getLightsCount() - 1);
            VoxelShape housing = Block.box(4.5 - expand, 4.5, 0.5, 11.5 + expand, 11.5, 7);
            // 0: horizontal pole, 1: carrier to a support above, 2: carrier to a support below.
            for (int i = 0; i < 3; i++) {
                VoxelShape arm = i == 2 ? BOTTOM_CARRIER : i == 1 ? VERTICAL_CARRIER : POLE_X;
                // Built and simplified once facing north, then stored for each facing through
                // RailingGeometry.rotate.
                VoxelShape north = Shapes.or(housing, arm).optimize();

                for (Direction direction : Direction.Plane.HORIZONTAL) {
                    SHAPES[i][model.ordinal()][direction.get2DDataValue()] =
                            RailingGeometry.rotate(north, direction);
                }
            }
        }
    }

    public HorizontalTrafficLightBlock() {
        registerDefaultState(defaultBlockState()
                .setValue(VERTICAL_MOUNT, false)
                .setValue(BOTTOM_SUPPORT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(VERTICAL_MOUNT, BOTTOM_SUPPORT);
    }

    public static boolean isVerticalSupport(BlockState support, Direction side) {
        // side is the pole's side turned towards the light: down for a support above, up for one
        // below.
        if (support.getBlock() instanceof CurvedTrafficPoleBlock pole) {
            return pole.canConnect(support, side);
        }
        // Upright sign posts also count as vertical supports.
        return support.getBlock() instanceof TrafficSignPostBlock
                && support.getValue(TrafficSignPostBlock.AXIS) == Direction.Axis.Y;
    }

    //A support above takes precedence over one below.
    public static BlockState mountedState(BlockState state, BlockGetter level, BlockPos pos) {
        boolean above = isVerticalSupport(level.getBlockState(pos.above()), Direction.DOWN);
        boolean below = isVerticalSupport(level.getBlockState(pos.below()), Direction.UP);
        // With supports both above and below, the light counts as top-mounted: VERTICAL_MOUNT is
        // set and BOTTOM_SUPPORT is cleared.
        return state.setValue(VERTICAL_MOUNT, above || below)
                .setValue(BOTTOM_SUPPORT, !above && below);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // DIAGONAL is forced off here and on every neighbour update, so this light never keeps the
        // diagonal variant.
        return mountedState(super.getStateForPlacement(context)
                .setValue(DIAGONAL, false), context.getLevel(), context.getClickedPos());
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                  LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        //Re-seat the mount when the block above or below changes.
        BlockState updated = super.updateShape(state, direction, neighborState, level, pos, neighborPos)
                .setValue(DIAGONAL, false);
        // Changes on horizontal sides leave the mount as it was.
        if (direction.getAxis() == Direction.Axis.Y) {
            return mountedState(updated, level, pos);
        }
        return updated;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // 0 for a pole mount, 1 for a support above, 2 for a support below, matching the order
        // used to build SHAPES.
        int mount = state.getValue(VERTICAL_MOUNT) ? (state.getValue(BOTTOM_SUPPORT) ? 2 : 1) : 0;
        return SHAPES[mount][state.getValue(MODEL).ordinal()][state.getValue(FACING).get2DDataValue()];
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision uses the same shape as the outline, carriers included.
        return getShape(state, level, pos, context);
    }

    @Override
    public VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Occludes nothing.
        return Shapes.empty();
    }

    @Override
    public boolean canConnect(BlockState state, Direction direction) {
        //A vertically mounted light only connects towards its support.
        if (state.getValue(VERTICAL_MOUNT)) {
            return direction == (state.getValue(BOTTOM_SUPPORT) ? Direction.DOWN : Direction.UP);
        }
        // With no vertical support, connects only sideways across its facing. A light facing north
        // connects east or west.
        return direction.getAxis().isHorizontal()
                && direction.getAxis() != state.getValue(FACING).getAxis();
    }
}

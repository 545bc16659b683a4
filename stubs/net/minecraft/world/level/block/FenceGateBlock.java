// Stand-in for the host (Minecraft 1.21.1): a fence gate that opens by hand or by redstone, solid only while closed.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FenceGateBlock extends HorizontalDirectionalBlock {
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty IN_WALL = BlockStateProperties.IN_WALL;
    private static final VoxelShape Z_SHAPE = Block.box(0, 0, 6, 16, 16, 10);
    private static final VoxelShape X_SHAPE = Block.box(6, 0, 0, 10, 16, 16);
    private static final VoxelShape Z_SHAPE_LOW = Block.box(0, 0, 6, 16, 13, 10);
    private static final VoxelShape X_SHAPE_LOW = Block.box(6, 0, 0, 10, 13, 16);
    private static final VoxelShape Z_COLLISION = Block.box(0, 0, 6, 16, 24, 10);
    private static final VoxelShape X_COLLISION = Block.box(6, 0, 0, 10, 24, 16);

    /**
     * The wood type is ignored here. Minecraft takes its open and close sounds from it, and this
     * stub plays no sound on use or on a redstone change.
     */
    public FenceGateBlock(WoodType type, Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(OPEN, false).setValue(POWERED, false).setValue(IN_WALL, false));
    }

    @Override public MapCodec<? extends FenceGateBlock> codec() { return MapCodec.unit(this); }

    public static boolean connectsToDirection(BlockState state, Direction direction) { return state.getValue(FACING).getAxis() == direction.getClockWise().getAxis(); }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        boolean x = state.getValue(FACING).getAxis() == Direction.Axis.X;
        return state.getValue(IN_WALL) ? (x ? X_SHAPE_LOW : Z_SHAPE_LOW) : (x ? X_SHAPE : Z_SHAPE);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (state.getValue(OPEN)) return Shapes.empty();
        return state.getValue(FACING).getAxis() == Direction.Axis.Z ? Z_COLLISION : X_COLLISION;
    }

    @Override protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) { return getShape(state, level, pos, CollisionContext.empty()); }
    /**
     * Minecraft treats an open gate as impassable for water pathfinding; this stub returns OPEN
     * for every type.
     */
    @Override protected boolean isPathfindable(BlockState state, PathComputationType type) { return state.getValue(OPEN); }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        boolean powered = context.getLevel().hasNeighborSignal(context.getClickedPos());
        // IN_WALL is never set true in this stub. Minecraft sets it on placement and on neighbour
        // updates beside walls, which lowers the shape.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection()).setValue(OPEN, powered).setValue(POWERED, powered);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (state.getValue(OPEN)) {
            state = state.setValue(OPEN, false);
        } else {
            Direction facing = player.getDirection();
            if (state.getValue(FACING) == facing.getOpposite()) state = state.setValue(FACING, facing);
            state = state.setValue(OPEN, true);
        }
        level.setBlock(pos, state, Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (level.isClientSide) return;
        boolean powered = level.hasNeighborSignal(pos);
        if (state.getValue(POWERED) != powered) level.setBlock(pos, state.setValue(POWERED, powered).setValue(OPEN, powered), Block.UPDATE_CLIENTS);
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, OPEN, POWERED, IN_WALL); }
}

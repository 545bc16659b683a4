// Stand-in for the host (Minecraft 1.21.1): a fence joining its horizontal neighbours, waterloggable, with a 1.5-block collision.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Minecraft's fence also ties leads when used; this stub has no such handler.
 */
public class FenceBlock extends Block implements SimpleWaterloggedBlock {
    public static final BooleanProperty NORTH = PipeBlock.NORTH;
    public static final BooleanProperty EAST = PipeBlock.EAST;
    public static final BooleanProperty SOUTH = PipeBlock.SOUTH;
    public static final BooleanProperty WEST = PipeBlock.WEST;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    protected static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = PipeBlock.PROPERTY_BY_DIRECTION;
    private static final VoxelShape[] SHAPES = makeShapes(16.0);
    private static final VoxelShape[] COLLISION = makeShapes(24.0);

    public FenceBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(NORTH, false).setValue(EAST, false).setValue(SOUTH, false).setValue(WEST, false).setValue(WATERLOGGED, false));
    }

    @Override public MapCodec<FenceBlock> codec() { return MapCodec.unit(this); }

    private static VoxelShape[] makeShapes(double height) {
        VoxelShape post = Block.box(6, 0, 6, 10, height, 10);
        VoxelShape[] arms = {Block.box(6, 0, 0, 10, height, 6), Block.box(10, 0, 6, 16, height, 10), Block.box(6, 0, 10, 10, height, 16), Block.box(0, 0, 6, 6, height, 10)};
        VoxelShape[] out = new VoxelShape[16];
        for (int mask = 0; mask < 16; mask++) {
            VoxelShape s = post;
            for (int i = 0; i < 4; i++) if ((mask & 1 << i) != 0) s = Shapes.or(s, arms[i]);
            out[mask] = s;
        }
        return out;
    }

    private static int index(BlockState state) {
        return (state.getValue(NORTH) ? 1 : 0) | (state.getValue(EAST) ? 2 : 0) | (state.getValue(SOUTH) ? 4 : 0) | (state.getValue(WEST) ? 8 : 0);
    }

    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPES[index(state)]; }
    @Override protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return COLLISION[index(state)]; }
    /**
     * Minecraft returns a smaller occlusion shape than the outline; this stub occludes with the
     * full outline.
     */
    @Override protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) { return SHAPES[index(state)]; }
    @Override protected boolean isPathfindable(BlockState state, PathComputationType type) { return false; }
    @Override protected FluidState getFluidState(BlockState state) { return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state); }

    /**
     * Unlike Minecraft, any FenceBlock joins any other, with no split between nether brick and
     * wooden fences. A sturdy face also joins here even on blocks Minecraft excludes, such as
     * leaves or barriers.
     */
    public boolean connectsTo(BlockState state, boolean sturdy, Direction direction) {
        Block b = state.getBlock();
        boolean gate = b instanceof FenceGateBlock && FenceGateBlock.connectsToDirection(state, direction);
        return b instanceof FenceBlock || gate || sturdy;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockGetter level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = super.getStateForPlacement(context);
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos n = pos.relative(d);
            BlockState ns = level.getBlockState(n);
            state = state.setValue(PROPERTY_BY_DIRECTION.get(d), connectsTo(ns, ns.isFaceSturdy(level, n, d.getOpposite()), d.getOpposite()));
        }
        return state.setValue(WATERLOGGED, context.getLevel().getFluidState(pos).getType() == Fluids.WATER);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (state.getValue(WATERLOGGED)) level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        if (direction.getAxis().isHorizontal()) {
            return state.setValue(PROPERTY_BY_DIRECTION.get(direction), connectsTo(neighbor, neighbor.isFaceSturdy(level, neighborPos, direction.getOpposite()), direction.getOpposite()));
        }
        return super.updateShape(state, direction, neighbor, level, pos, neighborPos);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        BlockState out = state;
        for (Direction d : Direction.Plane.HORIZONTAL) out = out.setValue(PROPERTY_BY_DIRECTION.get(rotation.rotate(d)), state.getValue(PROPERTY_BY_DIRECTION.get(d)));
        return out;
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        BlockState out = state;
        for (Direction d : Direction.Plane.HORIZONTAL) out = out.setValue(PROPERTY_BY_DIRECTION.get(mirror.mirror(d)), state.getValue(PROPERTY_BY_DIRECTION.get(d)));
        return out;
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(NORTH, EAST, WEST, SOUTH, WATERLOGGED); }
}

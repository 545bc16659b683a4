/*
 * Gives each post state a precomputed outline: a centre bar along AXIS, an arm for every joined
 * horizontal side, and a foot when an upright post has BASE_SUPPORT. The side flags are recomputed
 * from the neighbours at placement and whenever a horizontal neighbour changes, using connects.
 * canConnect then tells other blocks which faces of this post continue the line. Rotation and
 * mirroring move the flags with the block, and a quarter turn also swaps the X and Z axes.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.ITrafficPostLike;

import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A 2-pixel traffic sign post along an axis (Y is upright). The four side flags mark where a pole
 * joins it from the side; every face takes fixtures. An upright post may carry a pole base at its
 * foot (BASE_SUPPORT), which a wrench on a TrafficPoleBaseBlock gives it.
 */
public class TrafficSignPostBlock extends WaterloggableBlock implements ITrafficPostLike {
    /**
     * Taken from the clicked face at placement: clicking the top of a block gives an upright post,
     * and clicking a side gives a horizontal one.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;
    /**
     * getShape draws the foot only for an upright post, whatever this flag holds on the X or Z
     * axis.
     */
    public static final BooleanProperty BASE_SUPPORT = BooleanProperty.create("base_support");

    /**
     * Indexed by axis ordinal X, Y, Z: each entry is a 2-pixel bar through the centre.
     */
    private static final VoxelShape[] POSTS = {
            box(0, 7, 7, 16, 9, 9), box(7, 0, 7, 9, 16, 9), box(7, 7, 0, 9, 9, 16)};
    /** Arms from the centre to each horizontal side, indexed by 2D value. */
    private static final VoxelShape[] ARMS = {
            box(7, 7, 9, 9, 9, 16), box(0, 7, 7, 7, 9, 9), box(7, 7, 0, 9, 9, 7), box(9, 7, 7, 16, 9, 9)};
    /**
     * A foot 7 pixels square and 5 pixels tall, with a 3-pixel neck up to y 8, where it meets the
     * bar.
     */
    private static final VoxelShape BASE = Shapes.or(box(4.5, 0, 4.5, 11.5, 5, 11.5), box(6.5, 5, 6.5, 9.5, 8, 9.5));
    /** Indexed by axis ordinal, base support and the side mask (bit = 2D value). */
    private static final VoxelShape[][][] SHAPES = new VoxelShape[3][2][16];

    static {
        // All 3 × 2 × 16 = 96 combinations are built once at class load, so getShape only indexes
        // the table.
        for (int axis = 0; axis < 3; axis++)
            for (int base = 0; base < 2; base++)
                for (int mask = 0; mask < 16; mask++) {
                    VoxelShape shape = POSTS[axis];
                    if (base == 1) shape = Shapes.or(shape, BASE);
                    for (int side = 0; side < 4; side++)
                        if ((mask & 1 << side) != 0) shape = Shapes.or(shape, ARMS[side]);
                    SHAPES[axis][base][mask] = shape.optimize();
                }
    }

    public TrafficSignPostBlock() {
        super(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(2.0F)
                .sound(SoundType.METAL).noOcclusion());
        // Upright, without a foot and joined to nothing; any defaults the parent set are kept.
        BlockState state = defaultBlockState().setValue(AXIS, Direction.Axis.Y).setValue(BASE_SUPPORT, false);
        for (Direction side : Direction.Plane.HORIZONTAL)
            state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(side), false);
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Keeps whatever properties the parent defines alongside the post's own.
        super.createBlockStateDefinition(builder);
        builder.add(AXIS, BASE_SUPPORT, PipeBlock.NORTH, PipeBlock.EAST, PipeBlock.SOUTH, PipeBlock.WEST);
    }

    /** A post continues into a post lying along that side, or into a pole that connects back. */
    private static boolean connects(BlockState neighbor, Direction side) {
        // Another post joins only when it lies along this side's axis: a post to the east joins if
        // its AXIS is X, and never if it is upright.
        if (neighbor.getBlock() instanceof TrafficSignPostBlock)
            return neighbor.getValue(AXIS) == side.getAxis();
        // Other post-like blocks decide for their face toward this post; a traffic light there
        // refuses, since it joins only on its bottom.
        return neighbor.getBlock() instanceof ITrafficPostLike post && post.canConnect(neighbor, side.getOpposite());
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        // Starts from the parent's placement state, then takes AXIS from the clicked face.
        BlockState state = super.getStateForPlacement(context).setValue(AXIS, context.getClickedFace().getAxis());
        for (Direction side : Direction.Plane.HORIZONTAL)
            state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(side),
                    connects(context.getLevel().getBlockState(pos.relative(side)), side));
        return state;
    }

    @Override
    public BlockState updateShape(BlockState state, Direction side, BlockState neighbor, LevelAccessor level,
            BlockPos pos, BlockPos neighborPos) {
        // The parent handles the update first, and the side flag is set on top of its result.
        state = super.updateShape(state, side, neighbor, level, pos, neighborPos);
        // Up and down carry no flag; the post simply continues there.
        return side.getAxis().isHorizontal()
                ? state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(side), connects(neighbor, side))
                : state;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // For example, north (2D value 2) and east (3) joined give mask 4 | 8 = 12.
        int mask = 0;
        for (Direction side : Direction.Plane.HORIZONTAL)
            if (state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(side))) mask |= 1 << side.get2DDataValue();
        // A horizontal post ignores BASE_SUPPORT, so no foot is drawn under a sideways bar.
        boolean base = state.getValue(BASE_SUPPORT) && state.getValue(AXIS) == Direction.Axis.Y;
        return SHAPES[state.getValue(AXIS).ordinal()][base ? 1 : 0][mask];
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // A half turn keeps the axis; only quarter turns of a horizontal post change it.
        Direction.Axis axis = state.getValue(AXIS);
        // A quarter turn swaps the two horizontal axes.
        if (axis != Direction.Axis.Y && (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90))
            axis = axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
        // Flags are read from the unrotated state and written into the rotated copy, so a flag
        // already moved is never read again. Turning clockwise sends north's flag east while
        // east's goes south.
        return moveSides(state, state.setValue(AXIS, axis), rotation::rotate);
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring leaves the axis as it is and only swaps the side flags the mirror exchanges.
        return moveSides(state, state, mirror::mirror);
    }

    /** Writes each side flag of state onto the side that move turns it to. */
    private static BlockState moveSides(BlockState state, BlockState out, UnaryOperator<Direction> move) {
        for (Direction side : Direction.Plane.HORIZONTAL)
            out = out.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(move.apply(side)),
                    state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(side)));
        return out;
    }

    @Override
    public boolean canConnect(BlockState state, Direction direction) {
        // Both ends along the post's own axis always continue, and a horizontal side continues
        // when its flag is set; an upright post with only NORTH set continues up, down and north.
        return direction.getAxis() == state.getValue(AXIS)
                || direction.getAxis().isHorizontal() && state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(direction));
    }

    @Override
    public boolean canAttach(BlockState state, BlockPos pos, Direction towardsAttachment) {
        // Fixtures may attach to every face, ends included, so signs clicked onto any side of the
        // post mount there.
        return true;
    }
}

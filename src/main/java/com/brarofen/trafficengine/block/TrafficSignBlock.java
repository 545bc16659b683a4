package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.DiagonalVoxelShapes;
import com.brarofen.trafficengine.block.data.ITrafficPostLike;
import com.brarofen.trafficengine.block.data.TrafficSignShape;
import com.brarofen.trafficengine.block.entity.TrafficSignBlockEntity;
import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A traffic sign head. Free-standing it stands on its own centre post, straight or turned 45
 * degrees. Clicked onto the side of a post it is post-mounted (tilted 22.5 degrees on a bracket),
 * or direct-mounted flat against the post when the player sneaks; on a sturdy wall it is
 * wall-mounted. FACING always points away from the support.
 */
public class TrafficSignBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final EnumProperty<TrafficSignShape> SHAPE = EnumProperty.create("shape", TrafficSignShape.class);
    public static final BooleanProperty POST_MOUNTED = BooleanProperty.create("post_mounted");
    public static final BooleanProperty WALL_MOUNTED = BooleanProperty.create("wall_mounted");
    public static final BooleanProperty DIAGONAL = BooleanProperty.create("diagonal");
    /** 0 when not direct-mounted; 1 flat on a post, 2 flat over a curved pole's saddle band. */
    public static final IntegerProperty DIRECT_MOUNTED = IntegerProperty.create("direct_mounted", 0, 2);
    /** Set on post-mounted signs that sit on a curved pole's saddle band. */
    public static final BooleanProperty CURVED_MOUNT = BooleanProperty.create("curved_mount");

    /** Pixels a post-mounted head moves back onto its post, as the renderer draws it. */
    private static final double POST_DEPTH = 12.0;
    /** Pixels a wall-mounted plate moves back, so it lies on the wall face. */
    private static final double WALL_DEPTH = 9.0;
    /** Pixels a spaced diagonal plate stands off, so its turned plate clears the centre post. */
    private static final double DIAGONAL_SPACING = 0.75;

    private final Map<BlockState, VoxelShape> shapes = new ConcurrentHashMap<>();

    public TrafficSignBlock() {
        this(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(1.0F)
                .sound(SoundType.METAL).noOcclusion());
    }

    protected TrafficSignBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(SHAPE, TrafficSignShape.MISC)
                .setValue(POST_MOUNTED, false)
                .setValue(WALL_MOUNTED, false)
                .setValue(DIAGONAL, false)
                .setValue(DIRECT_MOUNTED, 0)
                .setValue(CURVED_MOUNT, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return MapCodec.unit(this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SHAPE, POST_MOUNTED, WALL_MOUNTED, DIAGONAL, DIRECT_MOUNTED, CURVED_MOUNT);
    }

    /**
     * Sets the mounting hardware that fits the post: a sign on a curved pole's saddle band gets
     * CURVED_MOUNT, and a direct-mounted one the saddle depth. Returns the same instance when
     * nothing changes.
     */
    public static BlockState withPostHardware(BlockState sign, BlockState post) {
        boolean band = CurvedTrafficPoleBlock.usesSignBand(post, sign.getValue(FACING));
        sign = sign.setValue(CURVED_MOUNT, band && sign.getValue(POST_MOUNTED));
        return sign.getValue(DIRECT_MOUNTED) > 0 ? sign.setValue(DIRECT_MOUNTED, band ? 2 : 1) : sign;
    }

    /** Diagonal free-standing plates stand off their post; mounted signs are never diagonal. */
    public static boolean hasSpacedDiagonalPlate(BlockState state) {
        return state.getValue(DIAGONAL) && !state.getValue(POST_MOUNTED);
    }

    /** How far, in pixels, a direct-mounted plate moves back onto its support. */
    public static float directDepth(int directMounted) {
        return directMounted >= 2 ? 13.75F : 16.0F;
    }

    private static boolean isMounted(BlockState state) {
        return state.getValue(POST_MOUNTED) || state.getValue(WALL_MOUNTED) || state.getValue(DIRECT_MOUNTED) > 0;
    }

    private static boolean isPostSide(BlockState support, BlockPos supportPos, Direction face) {
        // A curved pole's side saddle (part 3) also carries signs.
        return CurvedTrafficPoleBlock.isTrafficSignMount(support, face)
                || support.getBlock() instanceof ITrafficPostLike post && post.canAttach(support, supportPos, face);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Player player = context.getPlayer();
        float yaw = player == null ? context.getHorizontalDirection().toYRot() : player.getYRot();
        // Eight 45-degree sectors; sectors 0-1 face north, 2-3 east, 4-5 south, 6-7 west, and odd
        // sectors are diagonal.
        int sector = Math.floorMod((int) Math.floor((yaw + 22.5F) / 45.0F), 8);
        BlockState state = defaultBlockState()
                .setValue(FACING, Direction.from2DDataValue(sector / 2 + 2))
                .setValue(DIAGONAL, (sector & 1) != 0);
        Direction face = context.getClickedFace();
        if (face.getAxis().isHorizontal()) {
            BlockPos supportPos = context.getClickedPos().relative(face.getOpposite());
            BlockState support = context.getLevel().getBlockState(supportPos);
            if (isPostSide(support, supportPos, face)) {
                state = state.setValue(FACING, face).setValue(DIAGONAL, false);
                state = player != null && player.isShiftKeyDown()
                        ? state.setValue(DIRECT_MOUNTED, 1) : state.setValue(POST_MOUNTED, true);
                return withPostHardware(state, support);
            }
            if (support.isFaceSturdy(context.getLevel(), supportPos, face))
                return state.setValue(FACING, face).setValue(DIAGONAL, false).setValue(WALL_MOUNTED, true);
        }
        return state;
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        if (!isMounted(state)) return true;
        Direction facing = state.getValue(FACING);
        BlockPos supportPos = pos.relative(facing.getOpposite());
        BlockState support = level.getBlockState(supportPos);
        return state.getValue(WALL_MOUNTED)
                ? support.isFaceSturdy(level, supportPos, facing)
                : isPostSide(support, supportPos, facing);
    }

    @Override
    public BlockState updateShape(BlockState state, Direction side, BlockState neighbor, LevelAccessor level,
            BlockPos pos, BlockPos neighborPos) {
        // A mounted sign falls off when its support goes, or has its hardware fitted to the new
        // support (a curved pole's saddle band).
        if (side != state.getValue(FACING).getOpposite())
            return super.updateShape(state, side, neighbor, level, pos, neighborPos);
        if (!state.canSurvive(level, pos))
            return Blocks.AIR.defaultBlockState();
        if (state.getValue(POST_MOUNTED) && level instanceof ServerLevel server)
            CurvedTrafficPoleBlock.queueSignMount(server, pos);
        return withPostHardware(state, neighbor);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (state.getValue(POST_MOUNTED) && level instanceof ServerLevel server)
            CurvedTrafficPoleBlock.queueSignMount(server, pos);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.computeIfAbsent(state, this::buildShape);
    }

    /** The shape of the front face; double-sided signs add their back face. */
    protected VoxelShape buildShape(BlockState state) {
        TrafficSignShape shape = state.getValue(SHAPE);
        Direction facing = state.getValue(FACING);
        double depth = state.getValue(POST_MOUNTED) ? POST_DEPTH : state.getValue(WALL_MOUNTED) ? WALL_DEPTH
                : state.getValue(DIRECT_MOUNTED) > 0 ? directDepth(state.getValue(DIRECT_MOUNTED)) : 0;
        if (depth > 0)
            return RailingGeometry.rotate(part(shape, true).move(0, 0, depth / 16.0), facing);
        if (!state.getValue(DIAGONAL))
            return shape.getVoxelShape(facing);
        // Only the plate turns; the post stays centred.
        VoxelShape plate = part(shape, true).move(0, 0, hasSpacedDiagonalPlate(state) ? -DIAGONAL_SPACING / 16.0 : 0);
        return RailingGeometry.rotate(Shapes.or(DiagonalVoxelShapes.rotateClockwise45(plate),
                part(shape, false)).optimize(), facing);
    }

    /** The plate boxes of the north shape (in front of z 7/16), or the centre post behind them. */
    private static VoxelShape part(TrafficSignShape shape, boolean plate) {
        VoxelShape part = Shapes.empty();
        for (AABB box : shape.getVoxelShape(Direction.NORTH).toAabbs())
            if (box.maxZ <= 7.0 / 16.0 + 1.0E-7 == plate) part = Shapes.or(part, Shapes.create(box));
        return part;
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TrafficSignBlockEntity(pos, state);
    }
}

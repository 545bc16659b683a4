/*
 * Places and maintains a sloped railing section that climbs or falls by up to one block toward the
 * block it faces, in eighth-block steps. Placement, and neighbor updates from below or the sides,
 * derive SINK and BACK from the blocks below and behind. grade then probes the support in front to
 * pick RISE and DESCENDING. terrainChanged lets a support change elsewhere schedule a one-tick
 * recompute through tick. Outline and collision shapes are built once per state combination in a
 * shared lock-free cache, modelled facing north and then rotated. Shift-use with a wrench cycles
 * RISE by hand, but the next qualifying update re-derives it whenever a grade is found.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.PaintableRailing;
import com.brarofen.trafficengine.block.entity.RailingPaintBlockEntity;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.registry.ModItemTags;
import com.brarofen.trafficengine.util.PortingInteractions;
import com.mojang.serialization.MapCodec;

import java.util.concurrent.atomic.AtomicReferenceArray;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SlopedPedestrianRailingBlock extends HorizontalDirectionalBlock implements SimpleWaterloggedBlock, PaintableRailing {
    /**
     * Height difference to the block in front, in eighths of a block: 8 is one full block, and
     * cached draws each step as 2 pixels.
     */
    public static final IntegerProperty RISE = IntegerProperty.create("rise", 0, 8);
    public static final IntegerProperty SINK = PedestrianRailingBlock.SINK;
    public static final BooleanProperty GRAY = PedestrianRailingBlock.GRAY;
    public static final BooleanProperty DESCENDING = BooleanProperty.create("descending");
    public static final BooleanProperty BACK = BooleanProperty.create("back_connection");
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    /**
     * The length 2304 is 2*9*8*4*2*2, the product of the collision, rise, sink, facing, back and
     * fall ranges packed into an index by cached.
     */
    private static final AtomicReferenceArray<VoxelShape> SHAPES =
            new AtomicReferenceArray<>(2304);

    public SlopedPedestrianRailingBlock() {
        super(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(2.0F).requiresCorrectToolForDrops()
                .sound(SoundType.METAL).noOcclusion());
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(RISE, 1)
                .setValue(DESCENDING, false)
                .setValue(SINK, 0).setValue(GRAY, true).setValue(BACK, false).setValue(WATERLOGGED, false));
    }

    /**
     * Punching the block hands off to PaintableRailing's onRemoveColor with the same arguments.
     */
    @Override public void attack(BlockState state, Level world, BlockPos pos, Player player) { onRemoveColor(state, world, pos, player); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, RISE, SINK, GRAY, BACK, WATERLOGGED, DESCENDING);
    }

    /**
     * Returns 0 over a full-collision block, the negated sink over a layered support, and
     * Integer.MIN_VALUE as a "no support" sentinel that callers skip.
     */
    private static int supportHeight(BlockGetter world, BlockPos pos) {
        BlockState below = world.getBlockState(pos.below());
        if (RailingGeometry.isLayeredSupport(below)) return -RailingGeometry.sinkFor(below);
        return below.isCollisionShapeFullBlock(world, pos.below()) ? 0 : Integer.MIN_VALUE;
    }

    /**
     * Probes the column in front of pos one block up, level, then one block down, and returns the
     * first acceptable rise, so climbing wins over falling. For example, with sink 0 and a full
     * block under the space in front and one up, rise = 0 + 8 + 0 = 8. Unloaded targets are
     * skipped only when world is a Level.
     */
    private static int grade(BlockGetter world, BlockPos pos, Direction facing, int sink) {
        for (int dy = 1; dy >= -1; dy--) {
            BlockPos target = pos.relative(facing).above(dy);
            if (world instanceof Level level && !level.isLoaded(target.below())) continue;
            int height = supportHeight(world, target);
            if (height == Integer.MIN_VALUE) continue;
            int rise = height + dy * 8 + sink;
            // Keeps the result within one block either way, and never more than a block below the
            // railing's own sink.
            if (rise < -8 || rise > 8 || rise < sink - 8) continue;
            return rise;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * BACK is set only when the block behind is a flat PedestrianRailingBlock sitting at the same
     * SINK, so the two rails line up.
     */
    public static BlockState connections(BlockState state, BlockGetter world, BlockPos pos) {
        int sink = RailingGeometry.sinkFor(world.getBlockState(pos.below()));
        BlockPos behind = pos.relative(state.getValue(FACING).getOpposite());
        BlockState other = world.getBlockState(behind);
        boolean back = other.getBlock() instanceof PedestrianRailingBlock && other.getValue(PedestrianRailingBlock.SINK) == sink;
        return state.setValue(SINK, sink).setValue(BACK, back);
    }

    /**
     * If no grade is found, the existing RISE and DESCENDING are kept, so a hand-set or previous
     * slope survives missing support.
     */
    public static BlockState terrainProfile(BlockState state, BlockGetter world, BlockPos pos) {
        state = connections(state, world, pos);
        int rise = grade(world, pos, state.getValue(FACING), state.getValue(SINK));
        return rise == Integer.MIN_VALUE ? state : state.setValue(RISE, Math.abs(rise)).setValue(DESCENDING, rise < 0);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockGetter world = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Direction preferred = context.getHorizontalDirection();
        int sink = RailingGeometry.sinkFor(world.getBlockState(pos.below()));
        Direction facing = preferred;
        int rise = grade(world, pos, facing, sink);
        // A flat or unsupported preferred direction is retried as opposite, clockwise, then
        // counter-clockwise, taking the first sloped grade. If none slopes, a flat 0 stays.
        if (rise == 0 || rise == Integer.MIN_VALUE) {
            for (Direction candidate : new Direction[]{preferred.getOpposite(), preferred.getClockWise(), preferred.getCounterClockWise()}) {
                int alternate = grade(world, pos, candidate, sink);
                if (alternate != Integer.MIN_VALUE && alternate != 0) {
                    facing = candidate;
                    rise = alternate;
                    break;
                }
            }
        }
        // With no support in any direction, RISE falls back to 1 and ascending.
        return connections(defaultBlockState().setValue(FACING, facing)
                .setValue(RISE, rise == Integer.MIN_VALUE ? 1 : Math.abs(rise))
                .setValue(DESCENDING, rise != Integer.MIN_VALUE && rise < 0)
                .setValue(WATERLOGGED, context.getLevel().getFluidState(pos).getType() == Fluids.WATER), world, pos);
    }

    @Override
    public BlockState updateShape(BlockState state, Direction side, BlockState other, LevelAccessor world, BlockPos pos, BlockPos otherPos) {
        if (state.getValue(WATERLOGGED)) world.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(world));
        // Only changes below or beside can alter the support or the rail behind. Updates from
        // above leave the state untouched.
        return side == Direction.DOWN || side.getAxis().isHorizontal() ? terrainProfile(state, world, pos) : state;
    }

    /**
     * A railing's grade reads support one to two blocks lower and one step over, so the railings
     * that a change at support can affect sit beside it at 0 to 2 blocks up. Each is ticked next
     * game tick rather than updated inline.
     */
    public static void terrainChanged(Level world, BlockPos support) {
        if (world.isClientSide) return;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            for (int dy = 0; dy <= 2; dy++) {
                BlockPos target = support.relative(direction).above(dy);
                if (!world.isLoaded(target)) continue;
                BlockState state = world.getBlockState(target);
                if (state.getBlock() instanceof SlopedPedestrianRailingBlock)
                    world.scheduleTick(target, state.getBlock(), 1);
            }
        }
    }

    @Override
    public void tick(BlockState state, ServerLevel world, BlockPos pos, RandomSource random) {
        BlockState updated = terrainProfile(state, world, pos);
        // A railing whose paint entity holds a real color is kept non-gray.
        if (updated.getValue(GRAY) && world.getBlockEntity(pos) instanceof RailingPaintBlockEntity paint
                && paint.getColor() != PaintColor.NONE) updated = updated.setValue(GRAY, false);
        // Block states are canonical instances, so identity tells whether anything changed, and an
        // unchanged state causes no block update.
        if (updated != state) world.setBlockAndUpdate(pos, updated);
    }

    public InteractionResult use(BlockState state, Level world, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!player.getItemInHand(hand).is(ModItemTags.WRENCHES) || !player.isShiftKeyDown()) return InteractionResult.PASS;
        if (!player.mayBuild() || !world.mayInteract(player, pos)) return InteractionResult.FAIL;
        // cycle steps RISE 0..8 and wraps from 8 back to 0. The client only reports success.
        if (!world.isClientSide) world.setBlockAndUpdate(pos, state.cycle(RISE));
        return InteractionResult.sidedSuccess(world.isClientSide);
    }

    /**
     * Bottom of the lower rail in pixels: rise 4 gives 6.5.
     */
    public static double lowerRailHeight(int rise) { return 2.5D + Math.abs(rise); }

    private static VoxelShape cached(BlockState state, boolean collision) {
        int c = collision ? 1 : 0, s = state.getValue(SINK), d = state.getValue(FACING).get2DDataValue();
        int b = state.getValue(BACK) ? 1 : 0;
        boolean descending = state.getValue(DESCENDING);
        int r = state.getValue(RISE);
        // A descending rail may fall at most 8 - SINK steps, so with SINK 3 a RISE of 8 is drawn
        // as 5.
        if (descending) r = Math.min(r, 8 - s);
        // Descending with rise 0 counts as flat, so it shares the flat cache slot.
        int fall = descending && r > 0 ? 1 : 0;
        // packs collision, rise, sink, facing, back and fall into one cache slot
        int index = ((((((c * 9 + r) * 8 + s) * 4 + d) * 2 + b) * 2) + fall);
        // For an outline, rise 4, sink 0, facing north (2D value 2), no back and no fall, the
        // index is (((4*8+0)*4+2)*2+0)*2+0 = 520.
        VoxelShape found = SHAPES.get(index);
        if (found != null) return found;
        // Collision reaches 24 pixels, one and a half blocks, while the outline stops at one
        // block. Both are shifted down by 2 pixels per sink step.
        double drop = s * 2D, rise = r * (fall == 1 ? -2D : 2D), top = collision ? 24D : 16D;
        // A centre post plus an end post at the neighbor's centre, beyond the north edge, lifted
        // by the full rise.
        VoxelShape north = Shapes.or(box(7, -drop, 7, 9, top - drop, 9), box(7.1, rise - drop, -8.9, 8.9, top + rise - drop - 0.25, -7.1));
        for (int i = 0; i < 8; i++) {
            // Eight 2-pixel slices run from z 8 to z -8, each raised by its share of the rise.
            // This forms the sloping rail between the two posts.
            double z1 = 8 - i * 2, z0 = z1 - 2, y0 = rise * i / 8D - drop, y1 = rise * (i + 1) / 8D - drop;
            north = Shapes.or(north, box(7.35, lowerRailHeight(r) + Math.min(y0, y1), z0, 8.65, top + Math.max(y0, y1), z1));
        }
        // The back link runs flat from the centre to the south edge, toward the railing behind.
        if (b == 1) north = Shapes.or(north, box(7.35, 2.5D - drop, 8, 8.65, top - drop, 16));
        found = RailingGeometry.rotate(north.optimize(), state.getValue(FACING));
        // Racing threads may build the same shape, but only the first is stored, and every caller
        // returns that stored instance.
        SHAPES.compareAndSet(index, null, found);
        return SHAPES.get(index);
    }

    @Override public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) { return cached(state, false); }
    @Override public VoxelShape getCollisionShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) { return cached(state, true); }
    /**
     * An empty occlusion shape keeps neighbors' faces from being culled behind the thin rails.
     */
    @Override public VoxelShape getOcclusionShape(BlockState state, BlockGetter world, BlockPos pos) { return Shapes.empty(); }
    @Override public FluidState getFluidState(BlockState state) { return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state); }
    @Override public BlockState rotate(BlockState state, Rotation rotation) { return state.setValue(FACING, rotation.rotate(state.getValue(FACING))); }
    @Override public BlockState mirror(BlockState state, Mirror mirror) { return state.setValue(FACING, mirror.mirror(state.getValue(FACING))); }
    @Override protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level world, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return PortingInteractions.forItem(use(state, world, pos, player, hand, hit)); }
    @Override protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) { return use(state, world, pos, player, InteractionHand.MAIN_HAND, hit); }
    @Override public MapCodec<HorizontalDirectionalBlock> codec() { return MapCodec.unit(this); }
}

/*
 * A warning light built on TrafficLightBlock that adds lamp layout and mounting properties, and
 * works out how it is mounted from the blocks above and below. Placement, updateShape and tick all
 * derive HANGING and COMPACT through mountingState or the same checks. Outline and collision come
 * from a table precomputed for every mix of layout, lamp count, diagonal, hanging, compact and
 * facing, so getShape is only an array lookup. The redstone signal at the position is pushed into
 * the TrafficLightBlockEntity on the server, both at placement and on each neighbour change. use
 * opens a client settings screen only for a wrench.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.DiagonalVoxelShapes;
import com.brarofen.trafficengine.block.data.TrafficLightModel;
import com.brarofen.trafficengine.block.entity.TrafficLightBlockEntity;
import com.brarofen.trafficengine.client.ClientWrapper;
import com.brarofen.trafficengine.registry.ModItemTags;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.util.RandomSource;

/**
 * Warning light mounted on a post above or below it. It attaches only to
 * vertical sides and is opened for settings with a wrench.
 */
public final class WarningLightBlock extends TrafficLightBlock {

    /**
     * {@code true} - the lamps sit side by side; {@code false} - they are
     * stacked top to bottom.
     */
    public static final BooleanProperty HORIZONTAL = BooleanProperty.create("horizontal");

    /** {@code true} - the light hangs from a post above it. */
    public static final BooleanProperty HANGING = BooleanProperty.create("hanging");

    /** {@code true} - the mounting post is horizontal, so the light is shifted onto it. */
    public static final BooleanProperty COMPACT = BooleanProperty.create("compact");

    /** Stem length, in pixels, between the housing and the mount. */
    public static final double STEM_HEIGHT = 2;

    /** [horizontal][lamp count - 1][diagonal][hanging][compact][facing]. */
    private static final VoxelShape[][][][][][] SHAPES = new VoxelShape[2][2][2][2][2][4];

    static {
        // Precompute the outline for every property combination.
        for (int horizontal = 0; horizontal < 2; horizontal++)
            for (int lamps = 1; lamps <= 2; lamps++) {
                // Two side-by-side lamps widen the housing: minX 2.5 gives a width of 16 - 2*2.5 =
                // 11 px, otherwise 16 - 2*5.5 = 5 px.
                double minX = lamps == 2 && horizontal == 1 ? 2.5 : 5.5;
                // In the same way, two stacked lamps give a height of 11 px, and every other
                // layout is 5 px tall.
                double minY = lamps == 2 && horizontal == 0 ? 2.5 : 5.5;
                for (int hanging = 0; hanging < 2; hanging++)
                    for (int compact = 0; compact < 2; compact++) {
                        // A compact mount shifts the whole light 7 px up when hanging and 7 px
                        // down when standing, matching mountingOffset.
                        double mountingOffset = compact == 1 ? hanging == 1 ? 7 : -7 : 0;
                        // This shift puts the housing against the stem. For a standing single
                        // lamp, 2 - 5.5 = -3.5, so the body spans 2..7 right above the stem at
                        // 0..2. When hanging, +3.5 gives 9..14, just under the stem at 14..16.
                        double vertical = (hanging == 1 ? minY - STEM_HEIGHT : STEM_HEIGHT - minY) + mountingOffset;
                        // Before rotation the housing is 3.1 px deep in Z, from 6.4 to 9.5.
                        VoxelShape bodyBase = box(minX, minY + vertical, 6.4, 16 - minX, 16 - minY + vertical, 9.5);
                        // 2x2 stem joining the housing to the post.
                        VoxelShape stemBase = box(7, mountingOffset + (hanging == 1 ? 14 : 0), 7,
                                9, mountingOffset + (hanging == 1 ? 16 : STEM_HEIGHT), 9);
                        for (int diagonal = 0; diagonal < 2; diagonal++) {
                            // Only the body is turned 45 degrees for diagonal states. The 2x2 stem
                            // is centred, so it stays axis-aligned.
                            VoxelShape bodyOnly = diagonal == 0 ? bodyBase : DiagonalVoxelShapes.rotateClockwise45(bodyBase);
                            VoxelShape shape = Shapes.or(bodyOnly, stemBase);
                            // Each side is stored under the same index that getShape reads from
                            // FACING.
                            for (Direction side : Direction.Plane.HORIZONTAL)
                                SHAPES[horizontal][lamps - 1][diagonal][hanging][compact][side.get2DDataValue()]
                                        = RailingGeometry.rotate(shape, side);
                        }
                    }
            }
    }

    /**
     * The default is one light, stacked layout, not diagonal, standing and not compact. MODEL and
     * DIAGONAL come from TrafficLightBlock.
     */
    public WarningLightBlock() {
        registerDefaultState(defaultBlockState().setValue(MODEL, TrafficLightModel.ONE_LIGHT)
                .setValue(HORIZONTAL, false).setValue(DIAGONAL, false)
                .setValue(HANGING, false).setValue(COMPACT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // These three are added after the superclass's properties, so every state carries both
        // sets.
        builder.add(HORIZONTAL, HANGING, COMPACT);
    }

    /** Vertical offset of the housing, in pixels, for the given mount. */
    public static double housingOffset(BlockState state) {
        // Uses the same minY rule as the shape table. A single lamp counts as horizontal, and only
        // two stacked lamps use 2.5.
        int lights = state.getValue(MODEL).getLightsCount();
        boolean horizontal = lights == 1 || state.getValue(HORIZONTAL);
        double minY = horizontal ? 5.5 : 2.5;
        // For two stacked lamps, standing and compact: (2 - 2.5) + (-7) = -7.5 px.
        return (state.getValue(HANGING) ? minY - STEM_HEIGHT : STEM_HEIGHT - minY)
                + mountingOffset(state);
    }

    /**
     * Returns 7 for compact and hanging, -7 for compact and standing, and 0 when not compact.
     */
    public static double mountingOffset(BlockState state) {
        return state.getValue(COMPACT)
                ? state.getValue(HANGING) ? 7 : -7 : 0;
    }

    public static boolean isHorizontalMount(BlockState neighbor) {
        // && binds tighter than ||, so this is two alternatives: a non-Y sign post, or a
        // curved pole whose PART is 5.
        return neighbor.getBlock() instanceof TrafficSignPostBlock
                && neighbor.getValue(TrafficSignPostBlock.AXIS) != Direction.Axis.Y
                || neighbor.getBlock() instanceof CurvedTrafficPoleBlock
                && neighbor.getValue(CurvedTrafficPoleBlock.PART) == 5;
    }

    public static BlockState mountingState(BlockState state, BlockState abovePost, BlockState belowPost) {
        // Only the block above decides HANGING. COMPACT is then judged against the post actually
        // in use: the one above when hanging, otherwise the one below.
        boolean hanging = CurvedTrafficPoleBlock.isMountingPost(abovePost, Direction.DOWN);
        return state.setValue(HANGING, hanging)
                .setValue(COMPACT, isHorizontalMount(hanging ? abovePost : belowPost));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // HORIZONTAL is forced to false whatever the superclass returned, so new lights always
        // start stacked.
        return mountingState(super.getStateForPlacement(context).setValue(HORIZONTAL, false),
                level.getBlockState(pos.above()), level.getBlockState(pos.below()));
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                  LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // The superclass result comes first, so its changes are kept before the mounting
        // properties are adjusted.
        BlockState mounted = super.updateShape(state, direction, neighborState, level, pos, neighborPos);
        if (direction == Direction.UP) {
            if (CurvedTrafficPoleBlock.isMountingPost(neighborState, Direction.DOWN))
                return mounted.setValue(HANGING, true).setValue(COMPACT, isHorizontalMount(neighborState));
            // With no mounting post above, both neighbours are checked again, so the light can
            // fall back to standing on the post below.
            return mountingState(mounted, neighborState, level.getBlockState(pos.below()));
        }
        // A change below only touches COMPACT for a standing light. Hanging lights ignore the
        // block below.
        if (direction == Direction.DOWN && !mounted.getValue(HANGING))
            return mounted.setValue(COMPACT, isHorizontalMount(neighborState));
        return mounted;
    }

    public void tick(BlockState state, ServerLevel level,
                            BlockPos pos, RandomSource random) {
        BlockState mounted = mountingState(state, level.getBlockState(pos.above()),
                level.getBlockState(pos.below()));
        // BlockState instances are shared per property combination, so != detects a real change
        // and avoids needless updates.
        if (mounted != state) level.setBlockAndUpdate(pos, mounted);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null means no block-entity ticker runs for this block, whatever the superclass
        // provides.
        return null;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The index order must match the table. One lamp maps to 0 and any other count to 1, and
        // get2DDataValue gives 0..3, which fits the last dimension of 4.
        return SHAPES[state.getValue(HORIZONTAL) ? 1 : 0]
                [state.getValue(MODEL).getLightsCount() == 1 ? 0 : 1]
                [state.getValue(DIAGONAL) ? 1 : 0]
                [state.getValue(HANGING) ? 1 : 0]
                [state.getValue(COMPACT) ? 1 : 0]
                [state.getValue(FACING).get2DDataValue()];
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision uses the same outline, including the diagonal and compact variants.
        return getShape(state, level, pos, context);
    }

    // Never culls the faces of neighbouring blocks.
    @Override
    public VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.empty();
    }

    @Override
    public boolean canAttach(BlockState state, BlockPos pos, Direction direction) {
        // Only UP and DOWN return true, so the light attaches only to posts above or below.
        return direction.getAxis().isVertical();
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos,
                             Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Without a wrench in the used hand, PASS is returned and nothing is opened.
        if (!player.getItemInHand(hand).is(ModItemTags.WRENCHES)) return InteractionResult.PASS;
        // The settings screen opens only on the client. sidedSuccess then gives each side its own
        // result.
        if (level.isClientSide) ClientWrapper.showWarningLightSettings(level, pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos,
                            Block changedBlock, BlockPos changedPos, boolean isMoving) {
        // Server only. The entity mirrors hasNeighborSignal on every neighbour change.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof TrafficLightBlockEntity be)
            be.setWarningPowered(level.hasNeighborSignal(pos));
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The powered flag is set at placement, so it is correct before any neighbour change
        // arrives.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof TrafficLightBlockEntity be)
            be.setWarningPowered(level.hasNeighborSignal(pos));
    }
}

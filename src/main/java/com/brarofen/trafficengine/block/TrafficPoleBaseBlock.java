/*
 * Defines a pole foot block whose state records how far it sinks into a layered block beneath,
 * whether a pole-like block rests on it, and whether it holds water. Placement and neighbour
 * updates both derive SINK from the block below and CONNECTED from the block above, so the two
 * paths give the same state. A wrench either toggles sinking or, when there is nothing to sink
 * into, replaces the block with a sign post. Outline and collision shapes come from a table of
 * nine shapes built once and indexed by SINK.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.ITrafficPostLike;
import com.brarofen.trafficengine.registry.ModBlocks;
import com.brarofen.trafficengine.registry.ModItemTags;
import com.brarofen.trafficengine.util.PortingInteractions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Foot for a traffic pole. It sinks into a layered support below it and tracks
 * whether a vertical pole sits on top; both are updated from the neighbours on
 * -Y and +Y, with no block entity.
 */
public class TrafficPoleBaseBlock extends Block implements SimpleWaterloggedBlock, ITrafficPostLike {
    /**
     * SINK values 0 to 8 index SHAPES directly, so this range has to match that array's nine
     * entries.
     */
    @SuppressWarnings({"null", "deprecation"})
    public static final IntegerProperty SINK = IntegerProperty.create("sink", 0, 8);

    /**
     * True when the top neighbour is something this block's +Y post mates
     * with (anything that's a pole or attaches to one).
     */
    @SuppressWarnings({"null", "deprecation"})
    public static final BooleanProperty CONNECTED = BooleanProperty.create("connected");

    /**
     * Reuses the vanilla waterlogged property, which SimpleWaterloggedBlock's default fill and
     * drain handling reads.
     */
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /**
     * Unsunk foot in pixels, bottom to top: base 0 to 5, stud 5 to 6.5, neck 6.5 to 8, post 8 to
     * 16, all centred on the block.
     */
    private static final VoxelShape POST = Block.box(7.0, 8.0, 7.0, 9.0, 16.0, 9.0);
    private static final VoxelShape NECK = Block.box(6.5, 6.5, 6.5, 9.5, 8.0, 9.5);
    private static final VoxelShape STUD = Block.box(5.75, 5.0, 5.75, 10.25, 6.5, 10.25);
    private static final VoxelShape BASE = Block.box(4.5, 0.0, 4.5, 11.5, 5.0, 11.5);

    private static final VoxelShape MOUNTED = Shapes.or(BASE, STUD, NECK, POST);

    /**
     * One shape per SINK value, so lookups in getShape never build shapes at runtime.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[9];

    static {
        SHAPES[0] = MOUNTED;
        // Sunk variants move the base down 2px per step; the post still reaches the top.
        for (int sink = 1; sink <= 8; sink++) {
            // Example: sink 3 gives d = 6, so the base spans -6 to -1 px and reaches into the
            // block below, while the post runs from 2 to 16.
            double d = sink * 2.0;
            SHAPES[sink] = Shapes.or(
                    Block.box(4.5, -d, 4.5, 11.5, 5.0 - d, 11.5),
                    Block.box(5.75, 5.0 - d, 5.75, 10.25, 6.5 - d, 10.25),
                    Block.box(6.5, 6.5 - d, 6.5, 9.5, 8.0 - d, 9.5),
                    Block.box(7.0, 8.0 - d, 7.0, 9.0, 16.0, 9.0)
            ).optimize();
        }
    }

    /**
     * How far the base sinks into a layered support below it; 0 if the block
     * below isn't one.
     */
    public static int sinkFor(BlockState below) {
        // Both checks are needed because getValue throws when the state lacks LAYERS. With
        // vanilla's layer range of 1 to 8 this yields 8 down to 1: three layers give sink 6 and
        // drop the base 12 px, while a full eight-layer support gives 1.
        if (RailingGeometry.isLayeredSupport(below)
                && below.hasProperty(BlockStateProperties.LAYERS)) {
            return 9 - below.getValue(BlockStateProperties.LAYERS);
        }
        return 0;
    }

    @SuppressWarnings({"null", "deprecation", "unchecked"})
    public TrafficPoleBaseBlock() {
        super(BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL).strength(2.5F).sound(SoundType.METAL)
                .requiresCorrectToolForDrops().noOcclusion());
        // Only a starting point; getStateForPlacement overwrites all three values.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(CONNECTED, false)
                .setValue(WATERLOGGED, false)
                .setValue(SINK, 0));
    }

    @SuppressWarnings("deprecation")
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // Wrench only. It toggles sinking when there's a layered support to sink into;
        // otherwise it turns the base into a sign post.
        if (!player.getItemInHand(hand).is(ModItemTags.WRENCHES)) {
            // PASS lets any other interaction for the held item go ahead.
            return InteractionResult.PASS;
        }
        if (!player.mayBuild() || !level.mayInteract(player, pos)) {
            // Permission is checked before any world change on either side.
            return InteractionResult.FAIL;
        }

        // Recomputed on each use, so the toggle always targets the current support below.
        int terrainSink = sinkFor(level.getBlockState(pos.below()));
        if (terrainSink > 0) {
            if (!level.isClientSide) {
                // Any non-zero SINK goes to 0, and 0 goes to terrainSink. A later change below
                // calls updateShape, which re-derives SINK and overwrites a cleared sink.
                level.setBlockAndUpdate(pos, state.setValue(SINK,
                        state.getValue(SINK) == 0 ? terrainSink : 0));
            }
            // Returns success on the client so the hand swings, and consume on the server.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // No layered support below: replace with a sign post standing on a base.
        if (!level.isClientSide) {
            // Copies the water flag so a submerged base stays submerged, and sets BASE_SUPPORT on
            // the new post.
            BlockState pole = ModBlocks.TRAFFIC_SIGN_POST.get().defaultBlockState()
                    .setValue(TrafficSignPostBlock.WATERLOGGED, state.getValue(WATERLOGGED))
                    .setValue(TrafficSignPostBlock.BASE_SUPPORT, true);
            // Runs updateShape against all six neighbours before placing, so properties that
            // depend on neighbours are right immediately instead of staying at defaults until a
            // neighbour changes.
            for (Direction side : Direction.values()) {
                BlockPos other = pos.relative(side);
                pole = pole.updateShape(side, level.getBlockState(other), level, pos, other);
            }
            level.setBlockAndUpdate(pos, pole);
            level.playSound(null, pos, SoundEvents.COMPARATOR_CLICK,
                    SoundSource.BLOCKS, 0.3F, 0.8F);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand,
                                              BlockHitResult hit) {
        // Forwards to use so both interaction entry points behave alike; the result passes through
        // PortingInteractions.forItem to fit this method's return type.
        return PortingInteractions.forItem(use(state, level, pos, player, hand, hit));
    }

    /** True if the state is a vertical sign post or otherwise connects down into this base. */
    static boolean hasPole(BlockState state) {
        // A sign post counts only when it stands vertically; horizontal posts do not rest on the
        // base.
        if (state.getBlock() instanceof TrafficSignPostBlock) {
            return state.getValue(TrafficSignPostBlock.AXIS) == Direction.Axis.Y;
        }
        // Other post-like blocks decide through canConnect with DOWN. A second pole base answers
        // false, because its canConnect accepts only UP.
        return state.getBlock() instanceof ITrafficPostLike post && post.canConnect(state, Direction.DOWN);
    }

    @SuppressWarnings({"null", "deprecation"})
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Uses the same derivations as updateShape, so a freshly placed base matches what a later
        // neighbour update would compute.
        return defaultBlockState()
                .setValue(CONNECTED, hasPole(context.getLevel().getBlockState(context.getClickedPos().above())))
                .setValue(WATERLOGGED, context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER)
                .setValue(SINK, sinkFor(context.getLevel().getBlockState(context.getClickedPos().below())));
    }

    @Override
    @SuppressWarnings({"null", "deprecation"})
    public BlockState updateShape(BlockState state, Direction side, BlockState neighbour,
                                  LevelAccessor level, BlockPos pos, BlockPos other) {
        if (state.getValue(WATERLOGGED)) {
            // Schedules a water tick so the contained water keeps spreading to neighbours, as
            // vanilla waterlogged blocks do.
            level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        if (side == Direction.DOWN) {
            // Only the block below affects sinking, and only the block above affects the
            // connection; side neighbours leave the state unchanged.
            return state.setValue(SINK, sinkFor(neighbour));
        }
        if (side == Direction.UP) {
            return state.setValue(CONNECTED, hasPole(neighbour));
        }
        return state;
    }

    @SuppressWarnings({"deprecation", "null"})
    @Override
    public FluidState getFluidState(BlockState state) {
        // A waterlogged base reports a still water source; otherwise it falls back to the
        // inherited fluid state.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    public boolean canConnect(BlockState state, Direction side) {
        // Only the top face mates with other posts, which matches hasPole checking the block above
        // with DOWN.
        return side == Direction.UP;
    }

    @Override
    public boolean canAttach(BlockState state, BlockPos pos, Direction side) {
        return side == Direction.UP;
    }

    @SuppressWarnings("deprecation")
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The array lookup is always in bounds, because SINK's declared range is 0 to 8.
        return SHAPES[state.getValue(SINK)];
    }

    @SuppressWarnings("deprecation")
    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision matches the outline, so entities stand on the lowered base and post rather
        // than on a full cube.
        return getShape(state, level, pos, context);
    }

    @SuppressWarnings("null")
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be registered here, or the setValue calls in the constructor
        // and in placement would throw.
        builder.add(CONNECTED, WATERLOGGED, SINK);
    }
}

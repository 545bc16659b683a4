/*
 * Handles a wall-less, pole-mounted push button whose block state holds its facing, a short-lived
 * press flag, whether the last press was accepted, waterlogging, and how far it is sunk into the
 * surface below. Placement and every change of the block beneath run supportedState, which reads
 * the supporting block to set SINK and LOWER_POLE. Those two values and FACING pick a precomputed
 * shape from tables filled once in the static initializer. A press on the front face, on the
 * server, asks the block entity to activate, sets POWERED and schedules a block tick that clears
 * it PRESS_DURATION ticks later. Server-side ticking of the block entity is handed to
 * TrafficLightRequestButtonBlockEntity.tick.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.ITrafficPostLike;
import com.brarofen.trafficengine.block.entity.TrafficLightRequestButtonBlockEntity;
import com.brarofen.trafficengine.registry.ModBlockEntities;
import com.brarofen.trafficengine.util.PortingInteractions;
import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.ItemInteractionResult;

public class TrafficLightRequestButtonBlock extends BaseEntityBlock
        implements SimpleWaterloggedBlock, ITrafficPostLike {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * POWERED is set by a press and cleared by the scheduled tick; while it is set, further
     * presses are consumed without effect.
     */
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");
    /**
     * ACTIVATED keeps the block entity's answer to the most recent press; the tick that clears
     * POWERED leaves it unchanged.
     */
    public static final BooleanProperty ACTIVATED = BooleanProperty.create("activated");
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    /**
     * LOWER_POLE selects the shape variant whose column stops at the block's bottom instead of
     * reaching down into the block below.
     */
    public static final BooleanProperty LOWER_POLE = BooleanProperty.create("lower_pole");
    /**
     * Shared with the pole base, so a button stacked on one takes the same depth; the shape tables
     * only have entries for values 0 to 8.
     */
    public static final IntegerProperty SINK = TrafficPoleBaseBlock.SINK;

    // A pole base below passes on its own sink; a vertical sign post below passes on
    // the sink of the surface under it; anything else is the surface itself.
    private static int supportSink(BlockState below, BlockGetter world, BlockPos pos) {
        if (below.getBlock() instanceof TrafficPoleBaseBlock) return below.getValue(TrafficPoleBaseBlock.SINK);
        if (below.getBlock() instanceof TrafficSignPostBlock && below.getValue(TrafficSignPostBlock.AXIS) == Direction.Axis.Y) {
            // The post itself is skipped and the block two below is measured instead.
            return RailingGeometry.sinkFor(world.getBlockState(pos.below(2)));
        }
        return RailingGeometry.sinkFor(below);
    }

    // Whether a pole continues below this block.
    public static boolean hasLowerPole(BlockState below) {
        // && binds tighter than ||, so the Y-axis check applies only to the sign post; a pole base
        // or another button below counts whatever its state.
        return below.getBlock() instanceof TrafficSignPostBlock
                && below.getValue(TrafficSignPostBlock.AXIS) == Direction.Axis.Y
                || below.getBlock() instanceof TrafficPoleBaseBlock
                || below.getBlock() instanceof TrafficLightRequestButtonBlock;
    }

    // The mounted state derived from the supporting block below.
    public static BlockState supportedState(BlockState state, BlockGetter world, BlockPos pos) {
        BlockState below = world.getBlockState(pos.below());
        // Used both at placement and whenever the block below changes, so SINK and LOWER_POLE
        // follow the current support.
        return state.setValue(SINK, supportSink(below, world, pos)).setValue(LOWER_POLE, hasLowerPole(below));
    }

    // Sunk shape variants indexed by [depth 0..8][facing 0..3][lower pole].
    private static final VoxelShape[][][] SUNK_SHAPES = new VoxelShape[9][4][2];
    // The housing box alone, indexed by [depth][facing].
    private static final VoxelShape[][] HOUSING_SHAPES = new VoxelShape[9][4];
    /**
     * Ticks between a press and the tick that releases it; at 20 ticks per second this is 0.4
     * seconds.
     */
    public static final int PRESS_DURATION = 8;

    public TrafficLightRequestButtonBlock() {
        super(BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(2.0f)
                .requiresCorrectToolForDrops()
                .sound(SoundType.METAL));
        // The default is an unsunk, dry, unpressed button facing north with no lower pole;
        // placement overwrites facing, waterlogging, sink and lower pole.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(POWERED, false)
                .setValue(ACTIVATED, false)
                .setValue(WATERLOGGED, false)
                .setValue(SINK, 0)
                .setValue(LOWER_POLE, false));
    }

    @Override
    public VoxelShape getShape(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        int sink = pState.getValue(SINK);
        int facing = pState.getValue(FACING).get2DDataValue();
        // get2DDataValue gives 0 for south, 1 west, 2 north, 3 east, so a north-facing button sunk
        // by 3 with a pole below reads SUNK_SHAPES[3][2][1].
        return SUNK_SHAPES[sink][facing][pState.getValue(LOWER_POLE) ? 1 : 0];
    }

    // The housing box lowered by the state's sink.
    public static VoxelShape housingShape(BlockState state) {
        // Same indexing as getShape but without the pole column, for callers that need only the
        // box around the button.
        return HOUSING_SHAPES[state.getValue(SINK)][state.getValue(FACING).get2DDataValue()];
    }

    // The pole column; each facing adds the housing box around it.
    public static final VoxelShape SHAPE_COMMON = Block.box(7.0, 0.0, 7.0, 9.0, 16.0, 9.0);
    /**
     * Each facing puts the housing on the side the button faces; north spans z 3.5 to 9.22 pixels,
     * overlapping the column at z 7 to 9.
     */
    public static final VoxelShape SHAPE_NORTH = Shapes.or(
            Block.box(5.5, 1.0, 3.5, 10.5, 15.0, 9.22),
            SHAPE_COMMON
    );

    public static final VoxelShape SHAPE_SOUTH = Shapes.or(
            Block.box(5.5, 1.0, 6.78, 10.5, 15.0, 12.5),
            SHAPE_COMMON
    );

    public static final VoxelShape SHAPE_EAST = Shapes.or(
            Block.box(6.78, 1.0, 5.5, 12.5, 15.0, 10.5),
            SHAPE_COMMON
    );

    public static final VoxelShape SHAPE_WEST = Shapes.or(
            Block.box(3.5, 1.0, 5.5, 9.22, 15.0, 10.5),
            SHAPE_COMMON
    );

    static {
        // Static initializers run in text order, so this block sees the SHAPE_ fields already
        // built; placed above them, the switch would read null. The horizontal plane has four
        // directions, so the default branches only ever see west.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            VoxelShape shape = switch (facing) {
                case NORTH -> TrafficLightRequestButtonBlock.SHAPE_NORTH;
                case SOUTH -> TrafficLightRequestButtonBlock.SHAPE_SOUTH;
                case EAST -> TrafficLightRequestButtonBlock.SHAPE_EAST;
                default -> TrafficLightRequestButtonBlock.SHAPE_WEST;
            };
            // The housing box alone, without the pole column.
            VoxelShape housing = switch (facing) {
                case NORTH -> Block.box(5.5, 1.0, 3.5, 10.5, 15.0, 9.22);
                case SOUTH -> Block.box(5.5, 1.0, 6.78, 10.5, 15.0, 12.5);
                case EAST -> Block.box(6.78, 1.0, 5.5, 12.5, 15.0, 10.5);
                default -> Block.box(3.5, 1.0, 5.5, 9.22, 15.0, 10.5);
            };
            for (int sink = 0; sink <= 8; sink++) {
                int index = facing.get2DDataValue();
                // Each sink step lowers the box by one eighth of a block, so at sink 4 the housing
                // moves from pixels 1..15 to -7..7.
                VoxelShape sunkHousing = housing.move(0, -sink / 8.0, 0);
                HOUSING_SHAPES[sink][index] = sunkHousing;
                // Variant 0, no pole below: the moved column joined with the unmoved one reaches
                // down into the block below by the sink, from -8 to 16 pixels at sink 4.
                SUNK_SHAPES[sink][index][0] =
                        Shapes.or(shape.move(0, -sink / 8.0, 0), SHAPE_COMMON);
                // Variant 1: the pole below fills that gap, so only the unmoved column from 0 to
                // 16 pixels is kept.
                SUNK_SHAPES[sink][index][1] = Shapes.or(sunkHousing, SHAPE_COMMON);
            }
        }
    }

    @Override
    public boolean canAttach(BlockState pState, BlockPos pPos, Direction pDirection) {
        // Allow attaching on any direction except the facing (protruding) direction
        return pDirection != pState.getValue(FACING);
    }

    /**
     * Shared by both interaction entry points below; it is not an override itself.
     */
    public InteractionResult use(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHitResult) {
        // Holding a BlockItem item skips the press and returns PASS.
        if (pPlayer.getItemInHand(pHand).getItem() instanceof BlockItem) {
            // PASS lets the held block item go on to its own use, such as placing against this
            // block.
            return InteractionResult.PASS;
        } else {
            // Only presses on the button face, inside its height, count.
            if (pState.getValue(POWERED)) return InteractionResult.CONSUME;
            // Adds the sink back so hitY is measured in the unsunk housing's frame; at sink 4, a
            // hit 0.3 above the block's base gives 0.8, inside 0.0625 to 0.9375, the housing's 1
            // to 15 pixels.
            double hitY = pHitResult.getLocation().y - pPos.getY() + pState.getValue(SINK) / 8.0;
            if (pHitResult.getDirection() != pState.getValue(FACING) || hitY < 0.0625 || hitY > 0.9375) {
                // FAIL ends the interaction for hits on the sides or back, or above or below the
                // housing.
                return InteractionResult.FAIL;
            }
            // State, sound, tick and game event are only produced on the server; the client only
            // reports success.
            if (!pLevel.isClientSide) {
                // ACTIVATED records whether the block entity accepted the press.
                boolean accepted = pLevel.getBlockEntity(pPos) instanceof TrafficLightRequestButtonBlockEntity button
                        && button.activate();
                // Both flags are written in one setBlockAndUpdate, so neighbours see the pressed
                // state together with its result.
                pLevel.setBlockAndUpdate(pPos, pState.setValue(POWERED, true).setValue(ACTIVATED, accepted));
                // A null player makes the sound audible to every nearby player, the presser
                // included.
                pLevel.playSound(null, pPos, SoundEvents.METAL_PRESSURE_PLATE_CLICK_ON, SoundSource.BLOCKS, 0.3F, 0.9F);
                // After PRESS_DURATION, tick clears POWERED.
                pLevel.scheduleTick(pPos, this, PRESS_DURATION);
                pLevel.gameEvent(pPlayer, GameEvent.BLOCK_ACTIVATE, pPos);
            }

            // Gives SUCCESS on the client, which swings the arm, and CONSUME on the server.
            return InteractionResult.sidedSuccess(pLevel.isClientSide);
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack pStack, BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHitResult) {
        // Runs the same press logic with the real hand and passes its result through
        // PortingInteractions.forItem to get the item interaction result.
        return PortingInteractions.forItem(use(pState, pLevel, pPos, pPlayer, pHand, pHitResult));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, BlockHitResult pHitResult) {
        // Without an item, the press is treated as made with InteractionHand.MAIN_HAND.
        return use(pState, pLevel, pPos, pPlayer, InteractionHand.MAIN_HAND, pHitResult);
    }

    @Override
    public void tick(BlockState pState, ServerLevel pLevel, BlockPos pPos, RandomSource pRand) {
        // A tick that arrives when the button is no longer powered changes nothing.
        if (!pState.getValue(POWERED)) return;
        // Only POWERED is cleared; ACTIVATED stays as the press left it, and presses are handled
        // again from here.
        pLevel.setBlockAndUpdate(pPos, pState.setValue(POWERED, false));
        pLevel.playSound(null, pPos, SoundEvents.METAL_PRESSURE_PLATE_CLICK_OFF, SoundSource.BLOCKS, 0.3F, 0.75F);
        pLevel.gameEvent(null, GameEvent.BLOCK_DEACTIVATE, pPos);
    }

    @Override
    public BlockState updateShape(BlockState pState, Direction pFacing, BlockState pFacingState, LevelAccessor pLevel, BlockPos pCurrentPos, BlockPos pFacingPos) {
        if (pState.getValue(WATERLOGGED)) {
            // Keeps water in a waterlogged button spreading to neighbours, as with other
            // waterloggable blocks.
            pLevel.scheduleTick(pCurrentPos, Fluids.WATER, Fluids.WATER.getTickDelay(pLevel));
        }
        // The block below decides the sink and whether a lower pole is drawn.
        if (pFacing == Direction.DOWN) return supportedState(pState, pLevel, pCurrentPos);
        // Changes on the other five sides leave the state untouched.
        return pState;
    }

    @Override
    public FluidState getFluidState(BlockState pState) {
        // A waterlogged button reports a still water source, which is what lets it hold water.
        return pState.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(pState);
    }

    @Override
    public BlockState rotate(BlockState pState, Rotation pRotation) {
        // Rotation turns only FACING; sink and pole flags do not depend on direction.
        return pState.setValue(FACING, pRotation.rotate(pState.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState pState, Mirror pMirror) {
        // Mirroring becomes the rotation the mirror gives for the current facing.
        return pState.rotate(pMirror.getRotation(pState.getValue(FACING)));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext pContext) {
        // Faces the placing player.
        FluidState fluidstate = pContext.getLevel().getFluidState(pContext.getClickedPos());
        // Only source water counts; flowing water has another fluid type and leaves the button
        // dry.
        boolean waterlogged = fluidstate.getType() == Fluids.WATER;
        return supportedState(this.defaultBlockState(), pContext.getLevel(), pContext.getClickedPos())
                .setValue(FACING, pContext.getHorizontalDirection().getOpposite())
                .setValue(WATERLOGGED, waterlogged);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> pBuilder) {
        super.createBlockStateDefinition(pBuilder);
        // All six properties must be added here, or setValue on them in the default state would
        // throw.
        pBuilder.add(FACING, POWERED, ACTIVATED, WATERLOGGED, SINK, LOWER_POLE);
    }

    @Override
    public boolean isPathfindable(BlockState pState, PathComputationType pType) {
        // Mobs never plan paths through this block.
        return false;
    }

    @Override
    public RenderShape getRenderShape(BlockState pState) {
        // BaseEntityBlock renders as invisible by default, so MODEL is needed for the block model
        // to show.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pPos, BlockState pState) {
        return new TrafficLightRequestButtonBlockEntity(pPos, pState);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        if (pLevel.isClientSide) {
            // No ticker on the client; block entity ticking runs only on the server.
            return null;
        }
        // createTickerHelper returns the ticker only when the requested type is the registered
        // button block entity type, and null otherwise.
        return createTickerHelper(pBlockEntityType, ModBlockEntities.TRAFFIC_LIGHT_REQUEST_BUTTON_BLOCK_ENTITY.get(), (level, pos, state, blockEntity) ->
                TrafficLightRequestButtonBlockEntity.tick(level, pos, state, blockEntity));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The codec has no fields and always yields this block instance.
        return MapCodec.unit(this);
    }
}

/*
 * Places and shapes a traffic light whose state holds its model, horizontal facing, 45-degree turn
 * and waterlogging, while a TrafficLightBlockEntity, ticked through the registered ticker, runs
 * the light itself. Placement picks facing and diagonal from the player's yaw. Outline and
 * collision both come from getCachedShape, which builds each model, facing and diagonal
 * combination once. Redstone changes reach the block entity through neighborChanged, which starts
 * or stops its schedule only on a power edge. A wrench opens the configuration screen on the
 * client, and as an ITrafficPostLike the light joins and carries fixtures only on its bottom face.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.DiagonalVoxelShapes;
import com.brarofen.trafficengine.block.data.ITrafficPostLike;
import com.brarofen.trafficengine.block.data.TrafficLightModel;
import com.brarofen.trafficengine.block.data.TrafficLightTrigger;
import com.brarofen.trafficengine.block.entity.TrafficLightBlockEntity;
import com.brarofen.trafficengine.client.ClientWrapper;
import com.brarofen.trafficengine.registry.ModBlockEntities;
import com.brarofen.trafficengine.registry.ModItemTags;
import com.brarofen.trafficengine.util.PortingInteractions;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A single traffic light: a housing of MODEL lamps hanging from the top of the block on a short
 * pole, facing FACING, or turned 45 degrees clockwise when DIAGONAL. Mounts on posts below it.
 */
public class TrafficLightBlock extends BaseEntityBlock implements SimpleWaterloggedBlock, ITrafficPostLike {
    /**
     * Chooses the lamp count, which also sets the hitbox height through getHitboxBottom and
     * getHitboxTop.
     */
    public static final EnumProperty<TrafficLightModel> MODEL = EnumProperty.create("model", TrafficLightModel.class);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * When true the housing turns a further 45 degrees clockwise from FACING; rotating the block
     * keeps the flag.
     */
    public static final BooleanProperty DIAGONAL = BooleanProperty.create("diagonal");
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /** Lazily filled, indexed by model ordinal, 2D facing and diagonal flag. */
    private static final VoxelShape[][][] SHAPES = new VoxelShape[4][4][2];

    public TrafficLightBlock() {
        super(Properties.of()
                .mapColor(MapColor.METAL)
                .strength(1.5f)
                .sound(SoundType.METAL)
                .noOcclusion());
        // New lights carry three lamps, face north, stand straight and are dry; placement
        // overrides all of these but MODEL.
        registerDefaultState(stateDefinition.any()
                .setValue(MODEL, TrafficLightModel.THREE_LIGHTS)
                .setValue(FACING, Direction.NORTH)
                .setValue(DIAGONAL, false)
                .setValue(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The block has no fields to encode, so the codec always yields this instance.
        return MapCodec.unit(this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(MODEL, FACING, DIAGONAL, WATERLOGGED);
    }

    /**
     * The housing, built on the north side and turned to the facing, plus the pole from the
     * block's floor up to the housing (none once the housing reaches the floor).
     */
    public static VoxelShape getCachedShape(TrafficLightModel model, Direction facing, boolean diagonal) {
        // Model ordinals must stay below 4, the table's first size; get2DDataValue gives 0 to 3
        // for the horizontal facings FACING allows.
        VoxelShape shape = SHAPES[model.ordinal()][facing.get2DDataValue()][diagonal ? 1 : 0];
        // Built on the first request and stored, so later calls for the same combination return
        // the stored shape.
        if (shape == null) {
            // The housing spans x 4 to 12 and z 1 to 6 on the north side (from z 0.5 for
            // FOUR_LIGHTS), between the model's hitbox heights.
            VoxelShape body = box(4, model.getHitboxBottom(), model == TrafficLightModel.FOUR_LIGHTS ? .5 : 1,
                    12, model.getHitboxTop(), 6);
            // The diagonal turn comes before the facing rotation, so a diagonal light faces FACING
            // turned 45 degrees clockwise.
            if (diagonal) body = DiagonalVoxelShapes.rotateClockwise45(body);
            VoxelShape pole = model.getHitboxBottom() > 0 ? box(7, 0, 7, 9, model.getHitboxBottom(), 9) : Shapes.empty();
            shape = RailingGeometry.rotate(Shapes.or(body, pole), facing);
            SHAPES[model.ordinal()][facing.get2DDataValue()][diagonal ? 1 : 0] = shape;
        }
        return shape;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getCachedShape(state.getValue(MODEL), state.getValue(FACING), state.getValue(DIAGONAL));
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Entities collide with the same shape they see outlined, so the pole under the housing
        // also blocks movement.
        return getShape(state, level, pos, context);
    }

    @Override
    public VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // An empty occlusion shape keeps the faces of neighbouring blocks drawn behind the thin
        // housing.
        return Shapes.empty();
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock otherwise renders nothing from the block model, so without this the
        // light would be invisible.
        return RenderShape.MODEL;
    }

    /**
     * The lenses face the player. The player's yaw picks one of eight 45-degree sectors: even
     * sectors face straight, odd ones diagonal (the straight facing turned clockwise).
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Without a player, the yaw of the horizontal direction is used, and that always lands on
        // an even, straight sector.
        float yaw = context.getPlayer() == null ? context.getHorizontalDirection().toYRot() : context.getPlayer().getYRot();
        // Adding 22.5 centres each sector on a multiple of 45. Yaw 100 gives floor(122.5 / 45) =
        // 2, so the facing value is 2 / 2 + 2 = 3 (east), straight. Yaw 45 gives sector 1: north,
        // diagonal. Yaw -100 gives floor(-1.72) = -2, which floorMod turns into 6, a facing value
        // of 5. from2DDataValue wraps 4 and 5 to 0 and 1, so sectors 4-5 face south and 6-7 face
        // west.
        int sector = Math.floorMod((int) Math.floor((yaw + 22.5F) / 45.0F), 8);
        // Waterlogged only when placed into a water source; flowing water reports FLOWING_WATER,
        // not WATER.
        return defaultBlockState()
                .setValue(FACING, Direction.from2DDataValue(sector / 2 + 2))
                .setValue(DIAGONAL, (sector & 1) != 0)
                .setValue(WATERLOGGED, context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER);
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                  LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Any neighbour change while waterlogged schedules a water tick so the held water can
        // spread; the state itself never changes here.
        if (state.getValue(WATERLOGGED))
            level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        return state;
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        // A waterlogged light reports a still, non-falling water source.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns; DIAGONAL is relative to it, so a diagonal light stays diagonal after
        // rotation.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TrafficLightBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper returns a ticker only when type is the registered traffic light type,
        // and null otherwise.
        return createTickerHelper(type, ModBlockEntities.TRAFFIC_LIGHT_BLOCK_ENTITY.get(), TrafficLightBlockEntity::tick);
    }

    /** A redstone edge starts (looping) or stops the schedule of a REDSTONE-triggered face. */
    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        // Only the server reacts, and only when the traffic light block entity is present.
        if (level.isClientSide || !(level.getBlockEntity(pos) instanceof TrafficLightBlockEntity light)) return;
        boolean power = level.hasNeighborSignal(pos);
        // Faces whose trigger is not REDSTONE ignore power. Because the last level is stored,
        // repeated updates at the same level do nothing, and only a change from off to on or from
        // on to off gets past.
        if (light.getSchedule().getTrigger() != TrafficLightTrigger.REDSTONE || power == light.isPowered()) return;
        // The new level is stored before the schedule starts or stops, so the next update compares
        // against it.
        light.setPowered(power);
        if (power) light.startSchedule(true);
        else light.stopSchedule();
    }

    /** A wrench opens the face's configuration screen on the client; anything else passes. */
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Anything not tagged as a wrench passes, leaving other interactions to run.
        if (!player.getItemInHand(hand).is(ModItemTags.WRENCHES)) return InteractionResult.PASS;
        // A sneaking wrench user still gets success but no screen, and the server never opens one.
        if (level.isClientSide && !player.isShiftKeyDown()) ClientWrapper.showTrafficLightConfigScreen(level, pos, 0);
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Hands the shared use result to PortingInteractions.forItem, which turns it into an
        // item-use result.
        return PortingInteractions.forItem(use(state, level, pos, player, hand, hit));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Without an item, the main hand is checked, so only a wrench held there can open the
        // screen.
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    /** Fixtures attach only below, where the pole leaves the block. */
    @Override
    public boolean canAttach(BlockState state, BlockPos pos, Direction direction) {
        // Signs mount only through horizontal faces, so no sign ever mounts on a traffic light.
        return direction == Direction.DOWN;
    }

    /** The pole continues only downwards. */
    @Override
    public boolean canConnect(BlockState state, Direction direction) {
        // A street light directly below joins the light, because it asks about this face.
        return direction == Direction.DOWN;
    }
}

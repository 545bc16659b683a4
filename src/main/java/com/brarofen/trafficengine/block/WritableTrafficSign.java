package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.entity.WritableTrafficSignBlockEntity;
import com.brarofen.trafficengine.client.ClientWrapper;
import com.brarofen.trafficengine.registry.ModItemTags;
import com.brarofen.trafficengine.util.PortingInteractions;
import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.ItemInteractionResult;

public abstract class WritableTrafficSign extends BaseEntityBlock implements SimpleWaterloggedBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /**
     * Both shapes are 4-pixel-thick full-size panels centred on the block (6 to 10). SN runs along
     * X, EW runs along Z.
     */
    protected static final VoxelShape SHAPE_SN = box(0D, 0.0D, 6D, 16D, 16D, 10.0D);
    protected static final VoxelShape SHAPE_EW = box(6D, 0.0D, 0D, 10D, 16D, 16.0D);

    public WritableTrafficSign(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(WATERLOGGED, false));
    }

    public VoxelShape getShape(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        // NORTH and SOUTH share the X-aligned panel. Every other facing gets the
        // Z-aligned one.
        return pState.getValue(FACING) == Direction.NORTH || pState.getValue(FACING) == Direction.SOUTH
                ? SHAPE_SN : SHAPE_EW;
    }

    public BlockState rotate(BlockState pState, Rotation pRotation) {
        return pState.setValue(FACING, pRotation.rotate(pState.getValue(FACING)));
    }

    public BlockState mirror(BlockState pState, Mirror pMirror) {
        return pState.rotate(pMirror.getRotation(pState.getValue(FACING)));
    }

    public BlockState getStateForPlacement(BlockPlaceContext pContext) {
        FluidState fluidstate = pContext.getLevel().getFluidState(pContext.getClickedPos());
        // WATERLOGGED is set only when the fluid type equals WATER exactly.
        boolean water = fluidstate.getType() == Fluids.WATER;
        return defaultBlockState().setValue(FACING, pContext.getHorizontalDirection().getOpposite()).setValue(WATERLOGGED, water);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> pBuilder) {
        super.createBlockStateDefinition(pBuilder);
        pBuilder.add(FACING, WATERLOGGED);
    }

    public BlockState updateShape(BlockState pState, Direction pFacing, BlockState pFacingState, LevelAccessor pLevel, BlockPos pCurrentPos, BlockPos pFacingPos) {
        if (pState.getValue(WATERLOGGED)) {
            // While WATERLOGGED, every neighbour update schedules a WATER tick using that
            // fluid's own delay.
            pLevel.scheduleTick(pCurrentPos, Fluids.WATER, Fluids.WATER.getTickDelay(pLevel));
        }

        return super.updateShape(pState, pFacing, pFacingState, pLevel, pCurrentPos, pFacingPos);
    }

    public FluidState getFluidState(BlockState pState) {
        return pState.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(pState);
    }

    public boolean isPathfindable(BlockState pState, PathComputationType pType) {
        // Always false, for every state and type.
        return false;
    }

    /**
     * A player opens the text editor while not sneaking, either holding a
     * wrench or using the main hand with both hands empty.
     */
    protected static boolean wantsEditor(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Sneaking never opens the editor. The empty-hand route needs the main hand and both hands
        // to be empty.
        return !player.isShiftKeyDown()
                && (stack.is(ModItemTags.WRENCHES)
                || (hand == InteractionHand.MAIN_HAND && stack.isEmpty() && player.getOffhandItem().isEmpty()));
    }

    /**
     * A player may edit a sign when allowed to modify blocks, not spectating,
     * within 8 blocks of it and permitted to modify that position.
     */
    public static boolean mayEdit(Player player, BlockPos pos) {
        Level level = player.level();
        // 64.0 is 8 squared, the 8-block limit above, measured to the block centre (+0.5 on each
        // axis).
        return player.mayBuild()
                && !player.isSpectator()
                && level.isLoaded(pos)
                && level.isInWorldBounds(pos)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5,
                pos.getZ() + 0.5) <= 64.0
                && level.mayInteract(player, pos);
    }

    public InteractionResult use(BlockState state, Level level, BlockPos pos,
                             Player player, InteractionHand hand, BlockHitResult hit) {
        // PASS lets other handling of the click go on when the editor is not wanted.
        if (!wantsEditor(player, hand)) return InteractionResult.PASS;
        // A click that wants the editor but is not allowed, or finds no sign entity, is stopped
        // with FAIL.
        if (!mayEdit(player, pos) || !(level.getBlockEntity(pos) instanceof WritableTrafficSignBlockEntity sign))
            return InteractionResult.FAIL;
        if (level.isClientSide) ClientWrapper.showWritableSignScreen(sign);
        // The screen opens only on the client. sidedSuccess gives each side its result.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    public RenderShape getRenderShape(BlockState pState) {
        return RenderShape.MODEL;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The codec always yields this same block instance.
        return MapCodec.unit(this);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return PortingInteractions.forItem(use(state, level, pos, player, hand, hit));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // This route has no hand, so the main hand MAIN_HAND is passed. The empty-hand editor
        // path stays reachable.
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }
}

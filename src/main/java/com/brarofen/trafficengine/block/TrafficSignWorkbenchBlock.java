/*
 * A wooden workbench block that keeps one horizontal facing and, when used on the server, opens a
 * workbench menu. Placement sets FACING so the block faces the player, and rotate and mirror remap
 * it. Both interaction routes, with or without an item, lead into use. use asks the state for a
 * MenuProvider, and that provider's factory builds a TrafficSignWorkbenchMenu bound to this level
 * and position. The outline is one fixed box whatever the facing.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.client.screen.menu.TrafficSignWorkbenchMenu;
import com.brarofen.trafficengine.util.PortingInteractions;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.ItemInteractionResult;

public class TrafficSignWorkbenchBlock extends Block {

    /**
     * The vanilla horizontal facing property is reused, so only NORTH, SOUTH, EAST and WEST can
     * occur.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    /**
     * box works in pixels from 0 to 16. This outline covers the full footprint but only 14 of 16
     * pixels in height, which is 0.875 of a block.
     */
    private static final VoxelShape SHAPE = box(0, 0.0, 0, 16, 14, 16);

    public TrafficSignWorkbenchBlock() {
        // noOcclusion is set because the 14-pixel shape does not fill the cube, so neighbours must
        // not hide their faces against it.
        super(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F).noOcclusion().sound(SoundType.WOOD));
        // Every new workbench starts facing NORTH until placement sets FACING.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }


    public BlockState rotate(BlockState pState, Rotation pRotation) {
        return pState.setValue(FACING, pRotation.rotate(pState.getValue(FACING)));
    }

    public BlockState mirror(BlockState pState, Mirror pMirror) {
        // Mirroring is turned into a rotation worked out from the current facing, so it reuses
        // rotate rather than setting FACING directly.
        return pState.rotate(pMirror.getRotation(pState.getValue(FACING)));
    }

    public BlockState getStateForPlacement(BlockPlaceContext pContext) {
        // The player's look direction is reversed so the front faces them. A player looking NORTH
        // places a workbench facing SOUTH.
        return defaultBlockState().setValue(FACING, pContext.getHorizontalDirection().getOpposite());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> pBuilder) {
        super.createBlockStateDefinition(pBuilder);
        // FACING must be registered here, or the setValue calls in the constructor and in
        // placement would throw for an unknown property.
        pBuilder.add(FACING);
    }

    public VoxelShape getShape(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        return SHAPE;
    }

    public BlockState updateShape(BlockState pState, Direction pFacing, BlockState pFacingState, LevelAccessor pLevel, BlockPos pCurrentPos, BlockPos pFacingPos) {
        // An update from the DOWN side that leaves canSurvive false turns the block into
        // AIR's default state. Updates from any other side, or when canSurvive holds, go
        // to super.
        return pFacing == Direction.DOWN && !this.canSurvive(pState, pLevel, pCurrentPos) ? Blocks.AIR.defaultBlockState() : super.updateShape(pState, pFacing, pFacingState, pLevel, pCurrentPos, pFacingPos);
    }

    public InteractionResult use(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        // The client side returns SUCCESS without opening anything. Only the server opens the
        // menu.
        if (pLevel.isClientSide) {
            return InteractionResult.SUCCESS;
        } else {
            // The state's getMenuProvider call lands in this block's getMenuProvider below.
            pPlayer.openMenu(pState.getMenuProvider(pLevel, pPos));
            return InteractionResult.CONSUME;
        }
    }

    public MenuProvider getMenuProvider(BlockState pState, Level pLevel, BlockPos pPos) {
        // The lambda runs only when the menu is opened. ContainerLevelAccess.create ties the menu
        // to this level and position, and the title is an empty literal.
        return new SimpleMenuProvider((containerId, inv, player) -> new TrafficSignWorkbenchMenu(containerId, inv, ContainerLevelAccess.create(pLevel, pPos)),
                Component.literal(""));
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The held stack is ignored. The InteractionResult from use is only converted to an
        // ItemInteractionResult.
        return PortingInteractions.forItem(use(state, level, pos, player, hand, hit));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // This route has no hand parameter, so MAIN_HAND is passed.
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }
}

/*
 * A manhole variant with a cover plate that a wrench toggles open and shut through the OPEN state.
 * Collision adds, to the inherited base shape, a three-pixel wall on the side chosen by FACING,
 * and also the cover plate while closed. The outline shape only adds the plate. Item clicks and
 * empty-hand clicks both go through use, which flips OPEN, reschedules water when waterlogged and
 * plays a sound.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.registry.ModItemTags;
import com.brarofen.trafficengine.util.PortingInteractions;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.ItemInteractionResult;

public class ManholeCoverBlock extends ManholeBlock {
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    /**
     * Two-pixel plate at the top (y 14 to 16), inset one pixel from each side edge.
     */
    public static final VoxelShape SHAPE_COVER = Block.box(1D, 14D, 1D, 15D, 16D, 15D);
    /**
     * Each side box is three pixels thick and full height; this one spans x 0 to 3, the low-x
     * edge, and the other three sit on their matching edges.
     */
    protected static final VoxelShape EAST_AABB = Block.box(0D, 0D, 0D, 3D, 16D, 16D);
    protected static final VoxelShape WEST_AABB = Block.box(13D, 0D, 0D, 16D, 16D, 16D);
    protected static final VoxelShape SOUTH_AABB = Block.box(0D, 0D, 0D, 16D, 16D, 3D);
    protected static final VoxelShape NORTH_AABB = Block.box(0D, 0D, 13D, 16D, 16D, 16D);

    public ManholeCoverBlock() {
        // Covers start closed; the other properties keep whatever default stateDefinition.any()
        // picks.
        registerDefaultState(stateDefinition.any()
                .setValue(OPEN, false)
        );
    }

    @Override
    public VoxelShape getCollisionShape(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        VoxelShape shape = SHAPE_BASE;
        switch (pState.getValue(FACING)) {
            case NORTH:
                shape = Shapes.or(shape, NORTH_AABB);
                break;
            case SOUTH:
                shape = Shapes.or(shape, SOUTH_AABB);
                break;
            case WEST:
                shape = Shapes.or(shape, WEST_AABB);
                break;
            // Any facing other than the three above, including EAST, gets EAST_AABB.
            default:
                shape = Shapes.or(shape, EAST_AABB);
        }
        // An open cover drops the plate from collision, so the top no longer blocks entities.
        return pState.getValue(OPEN) ? shape : Shapes.or(shape, SHAPE_COVER);
    }

    @Override
    public VoxelShape getShape(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        // The outline leaves out the side wall, so it differs from the collision shape.
        return pState.getValue(OPEN) ? SHAPE_BASE : Shapes.or(SHAPE_BASE, SHAPE_COVER);
    }

    public InteractionResult use(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand,
            BlockHitResult pHit) {
        // Checks the selected hotbar stack, not the stack in pHand; anything outside the WRENCHES
        // tag returns PASS so other handling can run.
        if (!pPlayer.getInventory().getSelected().is(ModItemTags.WRENCHES)) {
            return InteractionResult.PASS;
        }
        BlockState state = pState.cycle(ManholeCoverBlock.OPEN);
        pLevel.setBlockAndUpdate(pPos, state);
        // A fresh water tick lets the fluid update after the state change.
        if (state.getValue(WATERLOGGED)) {
            pLevel.scheduleTick(pPos, Fluids.WATER, Fluids.WATER.getTickDelay(pLevel));
        }
        // A null player sends the sound to every nearby player, the user included; pitch 0.5
        // lowers it by an octave.
        pLevel.playSound(null, pPos, SoundEvents.GRINDSTONE_USE, SoundSource.BLOCKS, 1.0f, 0.5f);
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(pLevel.isClientSide);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> pBuilder) {
        // Keeps the parent's properties, which include the FACING and WATERLOGGED values read
        // above, and then adds OPEN.
        super.createBlockStateDefinition(pBuilder);
        pBuilder.add(OPEN);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        return PortingInteractions.forItem(use(state, level, pos, player, hand, hit));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Empty-hand clicks count as main-hand use, but they still act only if the selected slot
        // holds a wrench.
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }
}

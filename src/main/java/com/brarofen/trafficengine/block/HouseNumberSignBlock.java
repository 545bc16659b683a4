/*
 * Implements a small paintable house number plate that hangs on the back face of a wall block. Its
 * colour lives in a HouseNumberSignBlockEntity. A brush colour is applied through onSetColor, and
 * left-clicking with a brush resets it to NONE through attack and onRemoveColor. Placement chooses
 * a horizontal facing whose back block gives support, and updateShape turns the sign to air once
 * that support goes.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.IPaintableBlock;
import com.brarofen.trafficengine.block.entity.HouseNumberSignBlockEntity;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.item.BrushItem;
import com.brarofen.trafficengine.util.ColorValue;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.SupportType;

public class HouseNumberSignBlock extends WritableTrafficSign implements IPaintableBlock {

    @Override
    public ColorValue getDefaultColor() {
        return DEFAULT_PANEL_COLOR;
    }

    public static final ColorValue DEFAULT_PANEL_COLOR = ColorValue.fromInt(0xFFFFF4DB);

    /**
     * Each shape is a 10 by 6 by 1 pixel panel pressed against the side opposite FACING. For NORTH
     * it sits at z 15 to 16, against the block to the south that canSurvive checks.
     */
    public static final VoxelShape SHAPE_NORTH =
            Block.box(3, 5, 15, 13, 11, 16);

    public static final VoxelShape SHAPE_SOUTH =
            Block.box(3, 5, 0, 13, 11, 1);

    public static final VoxelShape SHAPE_WEST =
            Block.box(15, 5, 3, 16, 11, 13);

    public static final VoxelShape SHAPE_EAST =
            Block.box(0, 5, 3, 1, 11, 13);

    public HouseNumberSignBlock() {
        super(BlockBehaviour.Properties.of()
                .mapColor(MapColor.SNOW)
                .strength(0.2F)
                .sound(SoundType.BAMBOO));
    }

    @Override
    public VoxelShape getShape(BlockState pState, BlockGetter pLevel,
                                 BlockPos pPos, CollisionContext pContext) {
        // The default branch also covers any non-horizontal FACING value.
        switch (pState.getValue(FACING)) {
            case EAST -> { return SHAPE_EAST; }
            case SOUTH -> { return SHAPE_SOUTH; }
            case WEST -> { return SHAPE_WEST; }
            default -> { return SHAPE_NORTH; }
        }
    }

    @Override
    public VoxelShape getCollisionShape(BlockState pState, BlockGetter pLevel,
                                 BlockPos pPos, CollisionContext pContext) {
        // Collision uses the same thin panel as the outline shape.
        switch (pState.getValue(FACING)) {
            case EAST -> { return SHAPE_EAST; }
            case SOUTH -> { return SHAPE_SOUTH; }
            case WEST -> { return SHAPE_WEST; }
            default -> { return SHAPE_NORTH; }
        }
    }

    @Override
    public void attack(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer) {
        // Any left-click is routed to colour removal, which does nothing unless a brush is held.
        onRemoveColor(pState, pLevel, pPos, pPlayer);
    }

    @Override
    public void onRemoveColor(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer) {
        // Only the item in the player's selected hotbar slot is checked.
        ItemStack stack = pPlayer.getInventory().getSelected();
        Item item = stack.getItem();
        if (!(item instanceof BrushItem)) return;
        if (!(pLevel.getBlockEntity(pPos) instanceof HouseNumberSignBlockEntity signTile)) return;
        // An unpainted sign returns early, so no sound is played.
        if (signTile.getColor() == PaintColor.NONE) return;
        signTile.setColor(PaintColor.NONE);
        // A null player means every nearby player hears the sound, including the one who clicked.
        pLevel.playSound(null, pPos, SoundEvents.SLIME_BLOCK_PLACE, SoundSource.BLOCKS, 0.8f, 2.0f);
    }

    public void onSetColor(Level pLevel, BlockPos pPos, PaintColor color) {
        if (!(pLevel.getBlockEntity(pPos) instanceof HouseNumberSignBlockEntity signTile)) return;
        // Only the server changes the colour and plays the sound.
        if (pLevel.isClientSide) return;
        signTile.setColor(color);
        pLevel.playSound(null, pPos, SoundEvents.SLIME_BLOCK_PLACE, SoundSource.BLOCKS, 0.8f, 2.0f);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pPos, BlockState pState) {
        return new HouseNumberSignBlockEntity(pPos, pState);
    }

    @Override
    public BlockState updateShape(BlockState pState, Direction pFacing, BlockState pFacingState,
                                  LevelAccessor pLevel, BlockPos pCurrentPos, BlockPos pFacingPos) {

        // The sign is removed only when the changed neighbour is the supporting block behind it
        // and that block no longer holds it.
        if (pFacing.getOpposite() == pState.getValue(FACING)
                && !pState.canSurvive(pLevel, pCurrentPos)) {
            return Blocks.AIR.defaultBlockState();
        }
        if (pState.getValue(WATERLOGGED)) {
            // A waterlogged sign schedules a water tick so that the water around it keeps flowing.
            pLevel.scheduleTick(pCurrentPos, Fluids.WATER,
                    Fluids.WATER.getTickDelay(pLevel));
        }

        return super.updateShape(pState, pFacing, pFacingState, pLevel, pCurrentPos, pFacingPos);
    }

    @Override
    public boolean canSurvive(BlockState pState, LevelReader pLevel, BlockPos pPos) {
        Direction direction = pState.getValue(FACING);
        BlockPos blockpos = pPos.relative(direction.getOpposite());
        BlockState blockstate = pLevel.getBlockState(blockpos);
        // Support counts when the back block's face toward the sign is sturdy at its centre.
        // Failing that, it counts when the back block's top face is sturdy.
        return blockstate.isFaceSturdy(pLevel, blockpos, direction, SupportType.CENTER) ||
                blockstate.isFaceSturdy(pLevel, blockpos, Direction.UP);
    }

    //Hangs flat against a wall: tries the clicked side first, then the
    //horizontal directions the player is looking towards.
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext pContext) {
        // Unless replacingClickedOnBlock holds, clicking the front of another sign that faces the clicked side
        // gives null, so signs cannot be stacked face to face.
        if (!pContext.replacingClickedOnBlock()) {
            BlockState beyond = pContext.getLevel().getBlockState(
                    pContext.getClickedPos().relative(pContext.getClickedFace().getOpposite()));
            if (beyond.is(this) && beyond.getValue(FACING) == pContext.getClickedFace()) {
                return null;
            }
        }
        BlockState blockstate = this.defaultBlockState();
        LevelReader levelreader = pContext.getLevel();
        BlockPos blockpos = pContext.getClickedPos();
        // The fluid already at the target position decides WATERLOGGED, so placing the sign in
        // water keeps the water.
        FluidState placedOverFluid = pContext.getLevel().getFluidState(pContext.getClickedPos());
        Direction direction = pContext.getClickedFace();

        // When the click replaces a block such as grass, the clicked face belongs to that block,
        // so only look directions are tried.
        if (!pContext.replacingClickedOnBlock() && direction.getAxis().isHorizontal()) {
            BlockState onClickedFace = blockstate.setValue(FACING, direction);
            if (onClickedFace.canSurvive(levelreader, blockpos))
                return onClickedFace.setValue(WATERLOGGED, placedOverFluid.getType() == Fluids.WATER);
        }
        for (Direction lookDirection : pContext.getNearestLookingDirections()) {
            if (lookDirection.getAxis().isHorizontal()) {
                // The sign faces against the look direction. A player looking north gives FACING
                // SOUTH, so support is checked on the block to the north.
                blockstate = blockstate.setValue(FACING, lookDirection.getOpposite());

                if (blockstate.canSurvive(levelreader, blockpos)) {
                    return blockstate.setValue(WATERLOGGED, placedOverFluid.getType() == Fluids.WATER);
                }
            }
        }

        // Returning null cancels placement when no horizontal direction has support.
        return null;
    }
}

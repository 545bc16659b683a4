/*
 * An open manhole: a waterloggable block with a facing taken from the player's look at placement,
 * and an outline that is only a thin ring at the top, so the space inside stays open. The shape is
 * the same for every facing.
 */
package com.brarofen.trafficengine.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The open manhole: a 1-pixel frame at the top around the shaft, waterloggable.
 */
public class ManholeBlock extends WaterloggableBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * ONLY_FIRST keeps the outer box minus the inner one. The result is a ring 1 pixel wide and 2
     * pixels tall, from height 14 to 16, around an open middle.
     */
    public static final VoxelShape SHAPE_BASE = Shapes.join(Block.box(0, 14, 0, 16, 16, 16),
            Block.box(1, 14, 1, 15, 16, 15), BooleanOp.ONLY_FIRST);

    public ManholeBlock() {
        // noOcclusion lets the faces of neighbouring blocks show through the hole.
        super(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(2.0F).sound(SoundType.METAL).noOcclusion());
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The superclass's properties are kept, and FACING is added to them.
        super.createBlockStateDefinition(builder);
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The state from WaterloggableBlock is kept, with only the facing set, so its placement
        // values stay.
        return super.getStateForPlacement(context).setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The ring looks the same from every side, so one shape serves all facings.
        return SHAPE_BASE;
    }
}

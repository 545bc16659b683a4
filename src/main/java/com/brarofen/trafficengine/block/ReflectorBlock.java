/*
 * A small flat metal block that faces one of the four horizontal directions, can hold water, and
 * takes its default color from white paint. Placement faces it toward the player and sets the
 * water flag from the fluid already at that spot. The facing picks one of two footprints, which
 * rotating and mirroring keep in step. While the block holds water, it reports a water source and
 * schedules water ticks when neighbors change.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.ColorableBlock;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.util.ColorValue;

import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Implements SimpleWaterloggedBlock together with the WATERLOGGED property.
 */
public class ReflectorBlock extends ColorableBlock implements SimpleWaterloggedBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    /**
     * Box units are sixteenths of a block: 8 wide on x (4 to 12), 6 deep on z (5 to 11) and 2
     * high. SHAPE_EW is the same footprint with x and z swapped.
     */
    private static final VoxelShape SHAPE_SN = Block.box(4.0, 0.0, 5.0, 12.0, 2.0, 11.0);
    private static final VoxelShape SHAPE_EW = Block.box(5.0, 0.0, 4.0, 11.0, 2.0, 12.0);

    public ReflectorBlock() {
        // strength(2.0F) sets both hardness and blast resistance to 2.0.
        super(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(2.0F).sound(SoundType.METAL));
        // FACING and WATERLOGGED must already be registered by createBlockStateDefinition, or
        // setValue would throw here.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(WATERLOGGED, false));
    }

    public VoxelShape getShape(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        // Facings SOUTH and NORTH use SHAPE_SN. Every other facing uses SHAPE_EW.
        return pState.getValue(FACING) == Direction.SOUTH || pState.getValue(FACING) == Direction.NORTH ? SHAPE_SN : SHAPE_EW;
    }

    public BlockState rotate(BlockState pState, Rotation pRotation) {
        // A quarter turn, for example CLOCKWISE_90, turns NORTH into EAST, so the shape also
        // switches from SHAPE_SN to SHAPE_EW.
        return pState.setValue(FACING, pRotation.rotate(pState.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState pState, Mirror pMirror) {
        // The mirror is turned into a rotation for the current facing, so a facing the mirror
        // flips becomes a half turn. For example, LEFT_RIGHT on NORTH gives SOUTH.
        return pState.rotate(pMirror.getRotation(pState.getValue(FACING)));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext pContext) {
        FluidState fluidstate = pContext.getLevel().getFluidState(pContext.getClickedPos());
        // Only WATER at the placement position sets WATERLOGGED. Any other fluid leaves it
        // false.
        boolean water = fluidstate.getType() == Fluids.WATER;
        // The opposite of the player's horizontal direction makes the block face the player: a
        // player looking north places it facing SOUTH.
        return this.defaultBlockState().setValue(FACING, pContext.getHorizontalDirection().getOpposite()).setValue(WATERLOGGED, water);
    }

    @Override
    public BlockState updateShape(BlockState pState, Direction pFacing, BlockState pFacingState, LevelAccessor pLevel, BlockPos pCurrentPos, BlockPos pFacingPos) {
        if (pState.getValue(WATERLOGGED)) {
            // The tick lets water held in the block spread into space that a neighbor change has
            // freed.
            pLevel.scheduleTick(pCurrentPos, Fluids.WATER, Fluids.WATER.getTickDelay(pLevel));
        }

        return super.updateShape(pState, pFacing, pFacingState, pLevel, pCurrentPos, pFacingPos);
    }

    @Override
    public FluidState getFluidState(BlockState pState) {
        // getSource(false) gives a still source, not a falling one.
        return pState.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(pState);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> pBuilder) {
        // The parent's properties are kept, so this class only adds its own two.
        super.createBlockStateDefinition(pBuilder);
        pBuilder.add(FACING, WATERLOGGED);
    }

    public boolean isPathfindable(BlockState pState, PathComputationType pType) {
        // Returns false for every PathComputationType value and every state.
        return false;
    }

    @Override
    public ColorValue getDefaultColor() {
        // Used when no paint has been applied.
        return PaintColor.WHITE.getTextureColor();
    }


}

package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.TrafficSignShape;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A traffic sign with a second face on the back of its post, which has its own shape. */
public class DoubleSidedTrafficSignBlock extends TrafficSignBlock {
    public static final EnumProperty<TrafficSignShape> BACK_SHAPE = EnumProperty.create("back_shape", TrafficSignShape.class);

    public DoubleSidedTrafficSignBlock() {
        registerDefaultState(defaultBlockState().setValue(BACK_SHAPE, TrafficSignShape.MISC));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(BACK_SHAPE);
    }

    @Override
    protected VoxelShape buildShape(BlockState state) {
        VoxelShape front = super.buildShape(state);
        // A mounted sign shows only its front; the back lies against the support.
        if (state.getValue(POST_MOUNTED) || state.getValue(WALL_MOUNTED) || state.getValue(DIRECT_MOUNTED) > 0)
            return front;
        // The back face is the front face of the opposite facing, with the back shape.
        return Shapes.or(front, super.buildShape(state.setValue(SHAPE, state.getValue(BACK_SHAPE))
                .setValue(FACING, state.getValue(FACING).getOpposite()))).optimize();
    }
}

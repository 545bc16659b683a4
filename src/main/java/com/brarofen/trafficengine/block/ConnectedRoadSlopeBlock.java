package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.RoadType;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * A painted slope whose line marking is a stroke mesh, in one of the connected line styles.
 */
public class ConnectedRoadSlopeBlock extends PaintedAsphaltSlope {
    public ConnectedRoadSlopeBlock(RoadType roadType) {
        super(roadType);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(ConnectedRoadBlock.STYLE);
    }
}

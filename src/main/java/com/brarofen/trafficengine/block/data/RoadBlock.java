/*
 * Keeps the road surface type passed to the constructor and adds a horizontal FACING and a
 * BASE_PAINTED flag to the block state, defaulting to north and unpainted.
 */
package com.brarofen.trafficengine.block.data;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * Base of the painted and connected road blocks. FACING orients the marking, BASE_PAINTED tells
 * whether the road surface itself carries paint.
 */
public abstract class RoadBlock extends ColorableBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty BASE_PAINTED = BooleanProperty.create("base_painted");

    private final RoadType roadType;

    protected RoadBlock(BlockBehaviour.Properties properties, RoadType roadType) {
        super(properties);
        this.roadType = roadType;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(BASE_PAINTED, false));
    }

    /**
     * Fixed at construction, so every state of this block reports the same surface; the state
     * properties cannot change it.
     */
    public RoadType getDefaultRoadType() {
        return roadType;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, BASE_PAINTED);
    }
}

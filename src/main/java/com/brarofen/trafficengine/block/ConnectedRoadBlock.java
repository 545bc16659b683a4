/*
 * A road block whose state holds a line style, a stroke flag and four side flags. Each side flag
 * records whether RoadMarkingMesh.connectedRoad accepts the horizontal neighbour on that side.
 * reconnect recomputes all four from the level, while updateShape refreshes only the side that
 * changed, so the connections follow neighbours as they appear and vanish.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.ConnectedLineStyle;
import com.brarofen.trafficengine.block.data.RoadBlock;
import com.brarofen.trafficengine.block.data.RoadType;
import com.brarofen.trafficengine.item.RoadMarkingMesh;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.MapColor;

/**
 * A road whose line marking is a stroke mesh that joins the connected roads beside it. The four
 * side properties tell which neighbours are connected roads, so a change beside it redraws it.
 */
public class ConnectedRoadBlock extends RoadBlock {
    /**
     * Defaults to SOLID in the constructor.
     */
    public static final EnumProperty<ConnectedLineStyle> STYLE = EnumProperty.create("style", ConnectedLineStyle.class);
    /**
     * False means the automatic line position is 0.
     */
    public static final BooleanProperty STROKE = BooleanProperty.create("stroke");

    public ConnectedRoadBlock(RoadType roadType) {
        super(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F).requiresCorrectToolForDrops(), roadType);
        // A new state starts unconnected on all four sides until reconnect or a neighbour update
        // sets them.
        registerDefaultState(defaultBlockState().setValue(STYLE, ConnectedLineStyle.SOLID).setValue(STROKE, false)
                .setValue(BlockStateProperties.NORTH, false).setValue(BlockStateProperties.EAST, false)
                .setValue(BlockStateProperties.SOUTH, false).setValue(BlockStateProperties.WEST, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent's properties are added first and kept, then this block's six are added.
        super.createBlockStateDefinition(builder);
        builder.add(STYLE, STROKE, BlockStateProperties.NORTH, BlockStateProperties.EAST, BlockStateProperties.SOUTH,
                BlockStateProperties.WEST);
    }

    /**
     * The state with its four side connections read from the neighbours.
     */
    public static BlockState reconnect(BlockState state, Level level, BlockPos pos) {
        // Only the four horizontal sides are read; blocks above and below never count.
        for (Direction side : Direction.Plane.HORIZONTAL) state = connect(state, side, level.getBlockState(pos.relative(side)));
        return state;
    }

    private static BlockState connect(BlockState state, Direction side, BlockState neighbour) {
        // PROPERTY_BY_DIRECTION maps a side to the same NORTH, EAST, SOUTH and WEST properties
        // registered above.
        return state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(side), RoadMarkingMesh.connectedRoad(neighbour));
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level,
            BlockPos pos, BlockPos neighbourPos) {
        // Changes above or below leave the state as it is. A horizontal change rewrites only that
        // one side flag.
        return direction.getAxis().isHorizontal() ? connect(state, direction, neighbour) : state;
    }
}

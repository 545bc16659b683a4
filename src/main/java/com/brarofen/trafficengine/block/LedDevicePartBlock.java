/*
 * A part of an LED device. Its state holds the placement flags and its offset from the master, so
 * masterPos can find the master from the part alone. Each offset is stored plus one so a step of
 * -1 still fits: OFFSET 0 to 2 covers steps -1 to 1, and VERTICAL_OFFSET 0 to 3 covers heights -1
 * to 2.
 */
package com.brarofen.trafficengine.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A part of an LED device. It stores its offset from the master, each value plus one. */
public class LedDevicePartBlock extends Block {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty UPPER = BooleanProperty.create("upper");
    public static final BooleanProperty SIDE = BooleanProperty.create("side");
    public static final BooleanProperty CENTERED = BooleanProperty.create("centered");
    public static final BooleanProperty HANGING = BooleanProperty.create("hanging");
    /**
     * The same property object as the master's WALL_MOUNTED, so a value read from the master can
     * be set on a part directly.
     */
    public static final BooleanProperty WALL_MOUNTED = LedDeviceBlock.WALL_MOUNTED;
    public static final IntegerProperty ROW = IntegerProperty.create("row", 0, 3);
    /** The height above the master, plus one. */
    public static final IntegerProperty VERTICAL_OFFSET = IntegerProperty.create("vertical_offset", 0, 3);
    /** The signed step from the master along the width (east or south), plus one. */
    public static final IntegerProperty OFFSET = IntegerProperty.create("offset", 0, 2);

    public LedDevicePartBlock(Properties properties) {
        super(properties);
    }

    public static BlockPos masterPos(BlockPos part, BlockState state) {
        // A device facing north or south is wide along east; one facing east or west is wide along
        // south. This matches LedDeviceBlock.blueprintParts.
        Direction across = state.getValue(FACING).getAxis() == Direction.Axis.Z ? Direction.EAST : Direction.SOUTH;
        // The stored bias is removed and the offsets applied in reverse. For example, a part
        // facing north with VERTICAL_OFFSET 2 and OFFSET 0 sits one above the master and one step
        // west, so the master is one block down and one block east.
        return part.below(state.getValue(VERTICAL_OFFSET) - 1).relative(across, 1 - state.getValue(OFFSET));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, UPPER, SIDE, CENTERED, HANGING, WALL_MOUNTED, ROW, VERTICAL_OFFSET, OFFSET);
    }
}

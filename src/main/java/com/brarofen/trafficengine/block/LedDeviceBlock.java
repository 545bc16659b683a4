package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.LedDeviceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * The master block of an LED device. A display of size n is n blocks wide and n - 1 high (at least
 * one); the other blocks are LedDevicePartBlocks.
 */
public class LedDeviceBlock extends Block {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty WALL_MOUNTED = BooleanProperty.create("wall_mounted");
    public static final BooleanProperty POST_ABOVE = BooleanProperty.create("post_above");
    public static final BooleanProperty POST_MOUNTED = BooleanProperty.create("post_mounted");

    private final LedDeviceType deviceType;

    public LedDeviceBlock(LedDeviceType deviceType, Properties properties) {
        super(properties);
        this.deviceType = deviceType;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, WALL_MOUNTED, POST_ABOVE, POST_MOUNTED);
    }

    public LedDeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * The part positions of a device whose master stands at {@code master}, from the state alone.
     * A device on a post (not on a wall) and the large display are centred on the master, others
     * extend to the east or south of it; a hanging device extends downward.
     */
    public Collection<BlockPos> blueprintParts(BlockPos master, BlockState state) {
        int width = deviceType.getDisplaySize();
        int height = Math.max(1, width - 1);
        boolean centered = state.getValue(POST_MOUNTED) && !state.getValue(WALL_MOUNTED)
                || deviceType == LedDeviceType.LARGE_TRAFFIC_DISPLAY;
        int first = centered ? -(width - 1) / 2 : 0;
        int bottom = state.getValue(POST_ABOVE) ? 1 - height : 0;
        Direction across = state.getValue(FACING).getAxis() == Direction.Axis.Z ? Direction.EAST : Direction.SOUTH;
        List<BlockPos> parts = new ArrayList<>();
        for (int y = bottom; y < bottom + height; y++) {
            for (int offset = first; offset < first + width; offset++) {
                if (y != 0 || offset != 0) parts.add(master.above(y).relative(across, offset));
            }
        }
        return parts;
    }
}

// Stand-in for the host (Minecraft 1.21.1): how much of a face must be solid to hold something.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public enum SupportType {
    FULL {
        @Override public boolean isSupporting(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
            return Block.isFaceFull(state.getBlockSupportShape(level, pos), direction);
        }
    },
    CENTER {
        private final VoxelShape column = Block.box(7.0, 0.0, 7.0, 9.0, 10.0, 9.0);
        @Override public boolean isSupporting(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
            return !Shapes.joinIsNotEmpty(state.getBlockSupportShape(level, pos).getFaceShape(direction), column, BooleanOp.ONLY_SECOND);
        }
    },
    RIGID {
        private final VoxelShape ring = Shapes.join(Shapes.block(), Block.box(2.0, 0.0, 2.0, 14.0, 16.0, 14.0), BooleanOp.ONLY_FIRST);
        @Override public boolean isSupporting(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
            return !Shapes.joinIsNotEmpty(state.getBlockSupportShape(level, pos).getFaceShape(direction), ring, BooleanOp.ONLY_SECOND);
        }
    };

    public abstract boolean isSupporting(BlockState state, BlockGetter level, BlockPos pos, Direction direction);
}

/*
 * Gathers helpers shared by the railing blocks: telling which slope blocks carry a LAYERS height,
 * spotting a change in that height and passing it on to sloped railings, working out how far a
 * railing sinks over what is below it, and turning north-facing shapes to other facings.
 */
package com.brarofen.trafficengine.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Shared railing helpers: slope support checks and north-facing shapes rotated 90° per facing. */
public final class RailingGeometry {
	private RailingGeometry() {
	}

	public static boolean isLayeredSupport(BlockState state) {
		// Only these four slope block types count as layered supports.
		return state.getBlock() instanceof AsphaltSlope
			|| state.getBlock() instanceof PaintedAsphaltSlope
			|| state.getBlock() instanceof AsphaltCurbSlope
			|| state.getBlock() instanceof SidewalkSlopeBlock;
	}

	public static boolean layerHeightChanged(BlockState before, BlockState after) {
		boolean a = isLayeredSupport(before);
		boolean b = isLayeredSupport(after);
		// True when either side is a support and the support status or the LAYERS value differs; a
		// != b is tested first, so LAYERS is read only when both are supports.
		return (a || b) && (a != b
			|| before.getValue(BlockStateProperties.LAYERS) != after.getValue(BlockStateProperties.LAYERS));
	}

	/** A layered support's changed height reaches the sloped railings that read it as their support. */
	public static void supportChanged(Level level, BlockPos pos, BlockState before, BlockState after) {
		if (layerHeightChanged(before, after)) SlopedPedestrianRailingBlock.terrainChanged(level, pos);
	}

	/**
	 * A railing below passes on its own SINK; a layered support sinks by its missing layers, e.g.
	 * LAYERS 6 gives 8 - 6 = 2; anything else gives 0.
	 */
	public static int sinkFor(BlockState below) {
		if (below.getBlock() instanceof PedestrianRailingBlock) {
			return below.getValue(PedestrianRailingBlock.SINK);
		}
		return isLayeredSupport(below) && below.hasProperty(BlockStateProperties.LAYERS)
			? 8 - below.getValue(BlockStateProperties.LAYERS)
			: 0;
	}

	public static VoxelShape rotate(VoxelShape north, Direction facing) {
		// Quarter turns away from north; north and any non-horizontal facing take 0.
		int rotations = switch (facing) {
			case EAST -> 1;
			case SOUTH -> 2;
			case WEST -> 3;
			default -> 0;
		};
		VoxelShape result = north;
		for (int turn = 0; turn < rotations; turn++) {
			VoxelShape[] next = {Shapes.empty()};
			result.forAllBoxes((x0, y0, z0, x1, y1, z1) ->
				next[0] = Shapes.or(next[0], Shapes.box(1 - z1, y0, x0, 1 - z0, y1, x1)));
			// Merging boxes after every turn leaves fewer boxes for the next turn to walk.
			result = next[0].optimize();
		}
		return result;
	}
}

/*
 * Extends the vanilla fence with extra block-state bookkeeping. Placement and updateShape keep UP,
 * DOWN and SINK in step with the blocks above and below. Horizontal links come from the fence
 * logic and are then filtered by attachmentsAllowed. Outline and collision shapes are the fence
 * shapes shifted down by SINK, cached lazily per sink and connection mask. A wrench click in use
 * flips ATTACH_TO_BLOCKS and recomputes all four horizontal links in one pass.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.PaintableRailing;
import com.brarofen.trafficengine.registry.ModItemTags;
import com.brarofen.trafficengine.util.PortingInteractions;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Pavement guard railing built on the fence block.
 *
 * <p>On top of the fence connections it tracks railings directly above and
 * below ({@link #UP}, {@link #DOWN}), lowers its shapes by {@link #SINK}
 * taken from the block underneath, carries a {@link #GRAY} paint variant and
 * has a wrench-toggled {@link #ATTACH_TO_BLOCKS} switch that decides whether
 * it connects to blocks other than railings and railing gates.
 */
public final class PedestrianRailingBlock extends FenceBlock implements PaintableRailing {

	/**
	 * These reuse the vanilla up/down properties; here they are true only when another
	 * PedestrianRailingBlock sits directly above or below.
	 */
	public static final BooleanProperty UP = BlockStateProperties.UP;
	public static final BooleanProperty DOWN = BlockStateProperties.DOWN;

	/** Downward offset of the shapes in eighths of a block, taken from the block below. */
	public static final IntegerProperty SINK = IntegerProperty.create("sink", 0, 7);

	/** Shape caches per {@link #SINK}, indexed by the connection bitmask {@code 0..15}. */
	private static final VoxelShape[][] OUTLINES = new VoxelShape[8][16];
	/**
	 * Slot 0 of each cache stays empty, because sink 0 goes straight to the fence shapes.
	 */
	private static final VoxelShape[][] COLLISIONS = new VoxelShape[8][16];

	/**
	 * When false, horizontal links form only to other railings, sloped railings and railing gates;
	 * the wrench in use flips it.
	 */
	public static final BooleanProperty ATTACH_TO_BLOCKS = BooleanProperty.create("attach_to_blocks");

	/** Paint variant flag; gray by default. */
	public static final BooleanProperty GRAY = BooleanProperty.create("gray");

	public PedestrianRailingBlock() {
		super(Properties.of()
				.mapColor(MapColor.METAL)
				.strength(2f)
				.requiresCorrectToolForDrops()
				.sound(SoundType.METAL)
				.noOcclusion()
		);
		registerDefaultState(defaultBlockState().setValue(SINK, 0).setValue(GRAY, true).setValue(UP, false).setValue(DOWN, false).setValue(ATTACH_TO_BLOCKS, true));
	}

	/** Left-clicking hands over to the paint removal. */
	public void attack(final BlockState state, final Level world, final BlockPos pos, final Player player) {
		onRemoveColor(state, world, pos, player);
	}

	/** Normalises the paint variant on a scheduled tick. */
	public void tick(final BlockState state, final ServerLevel world, final BlockPos pos, final RandomSource random) {
		PaintableRailing.normalizePaintVariant(world, pos, state);
	}

	@Override
	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		builder.add(GRAY, UP, DOWN, SINK, ATTACH_TO_BLOCKS);
	}

	/** Adds {@link #SINK} and the vertical connections at placement time. */
	@Override
	public BlockState getStateForPlacement(final BlockPlaceContext context) {
		final BlockState base = super.getStateForPlacement(context);
		// A null fence result means nothing is placed, so the vertical pass is skipped.
		// ATTACH_TO_BLOCKS starts true here, so the fence's own links need no filtering.
		return base == null ? null : verticalConnections(base, context.getLevel(), context.getClickedPos());
	}

	private static BlockState verticalConnections(final BlockState state, final BlockGetter world, final BlockPos pos) {
		// SINK follows whatever block is below, not only railings. UP and DOWN need the exact
		// railing class, so sloped railings and gates do not count.
		return state
				.setValue(SINK, RailingGeometry.sinkFor(world.getBlockState(pos.below())))
				.setValue(UP, world.getBlockState(pos.above()).getBlock() instanceof PedestrianRailingBlock)
				.setValue(DOWN, world.getBlockState(pos.below()).getBlock() instanceof PedestrianRailingBlock);
	}

	/**
	 * Keeps the vertical links and {@link #SINK} current and drops horizontal
	 * connections that {@link #ATTACH_TO_BLOCKS} does not allow.
	 */
	@Override
	public BlockState updateShape(
		final BlockState state,
		final Direction facing,
		final BlockState neighbour,
		final LevelAccessor world,
		final BlockPos pos,
		final BlockPos neighbourPos
	) {
		// The fence logic runs first for every direction; the branches below only add to its
		// result or override it.
		final BlockState rawUpdated = super.updateShape(state, facing, neighbour, world, pos, neighbourPos);
		if (facing == Direction.UP) {
			return rawUpdated.setValue(UP, neighbour.getBlock() instanceof PedestrianRailingBlock);
		}
		if (facing == Direction.DOWN) {
			// A new block below changes both the link and the sink, and the sink in turn changes
			// the shapes returned further down.
			return rawUpdated.setValue(DOWN, neighbour.getBlock() instanceof PedestrianRailingBlock).setValue(SINK, RailingGeometry.sinkFor(neighbour));
		}
		if (attachmentsAllowed(state, neighbour)) {
			return rawUpdated;
		}
		// A disallowed neighbour loses its link even when the fence logic accepted it: with
		// attachments off, a stone block to the east leaves EAST false.
		return rawUpdated.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(facing), false);
	}

	private static boolean attachmentsAllowed(final BlockState state, final BlockState neighbour) {
		return state.getValue(ATTACH_TO_BLOCKS)
				|| neighbour.getBlock() instanceof PedestrianRailingBlock
				|| neighbour.getBlock() instanceof SlopedPedestrianRailingBlock
				|| neighbour.getBlock() instanceof PedestrianRailingGateBlock;
	}

	/**
	 * Sloped railings connect only from the side opposite their facing; sign
	 * posts only when upright.
	 */
	@Override
	public boolean connectsTo(final BlockState state, final boolean sturdy, final Direction direction) {
		// direction points from the neighbour back toward this railing. A sloped railing to the
		// east is asked with WEST, so it connects only when it faces EAST.
		if (state.getBlock() instanceof SlopedPedestrianRailingBlock) {
			return direction == state.getValue(SlopedPedestrianRailingBlock.FACING).getOpposite();
		}
		if (state.getBlock() instanceof TrafficSignPostBlock) {
			return state.getValue(TrafficSignPostBlock.AXIS) == Direction.Axis.Y;
		}
		return super.connectsTo(state, sturdy, direction);
	}

	/** Bitmask {@code 0..15} of the four horizontal connections. */
	private static int connectionIndex(final BlockState state) {
		// Example: links to north and south only give 1 | 4 = 5.
		return (state.getValue(NORTH) ? 1 : 0)
				| (state.getValue(EAST) ? 2 : 0)
				| (state.getValue(SOUTH) ? 4 : 0)
				| (state.getValue(WEST) ? 8 : 0);
	}

	@Override
	public VoxelShape getShape(final BlockState state, final BlockGetter world, final BlockPos pos, final CollisionContext context) {
		final int sink = state.getValue(SINK);
		// Unsunk railings use the fence shapes directly and never touch the caches.
		if (sink == 0) {
			return super.getShape(state, world, pos, context);
		}
		final int index = connectionIndex(state);
		VoxelShape shape = OUTLINES[sink][index];
		if (shape == null) {
			// Dividing by 8f converts to blocks, so sink 4 moves the shape down half a block. The
			// cache key holds only the sink and the four links, so it assumes the fence shape
			// varies with nothing else.
			shape = super.getShape(state, world, pos, context).move(0, -sink / 8f, 0);
			OUTLINES[sink][index] = shape;
		}
		return shape;
	}

	@Override
	public VoxelShape getCollisionShape(final BlockState state, final BlockGetter world, final BlockPos pos, final CollisionContext context) {
		final int sink = state.getValue(SINK);
		if (sink == 0) {
			return super.getCollisionShape(state, world, pos, context);
		}
		final int index = connectionIndex(state);
		VoxelShape shape = COLLISIONS[sink][index];
		if (shape == null) {
			// Shifted the same way as the outline, so collision and selection stay aligned.
			shape = super.getCollisionShape(state, world, pos, context).move(0, -sink / 8f, 0);
			COLLISIONS[sink][index] = shape;
		}
		return shape;
	}

	public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		final ItemStack stack = player.getItemInHand(hand);
		if (!stack.is(ModItemTags.WRENCHES)) return InteractionResult.PASS;
		// The permission checks run on both sides, so a denied player gets FAIL and the state is
		// left unchanged.
		if (!player.mayBuild() || !level.mayInteract(player, pos) || !player.mayUseItemAt(pos, hit.getDirection(), stack)) {
			return InteractionResult.FAIL;
		}
		if (!level.isClientSide) {
			BlockState changed = state.cycle(ATTACH_TO_BLOCKS);
			// updateShape runs only when a neighbour changes, so every horizontal link is
			// recomputed here; otherwise a toggle would show no effect until a neighbour updated.
			// Each neighbour is tested from its own side, with opposite pointing back toward this
			// block.
			for (Direction direction : Direction.Plane.HORIZONTAL) {
				BlockPos neighbourPos = pos.relative(direction);
				BlockState neighbour = level.getBlockState(neighbourPos);
				Direction opposite = direction.getOpposite();
				boolean connection = attachmentsAllowed(changed, neighbour)
						&& connectsTo(neighbour, neighbour.isFaceSturdy(level, neighbourPos, opposite), opposite);
				changed = changed.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(direction), connection);
			}
			// setBlockAndUpdate also runs the neighbours' shape updates, so adjacent railings
			// recheck their links to this one.
			level.setBlockAndUpdate(pos, changed);
			// The true flag shows the message above the hotbar rather than in chat.
			player.displayClientMessage(Component.translatable(changed.getValue(ATTACH_TO_BLOCKS)
					? "message.trafficengine.railing.attach_on"
					: "message.trafficengine.railing.attach_off"), true);
		}
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		return PortingInteractions.forItem(use(state, level, pos, player, hand, hit));
	}

	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
	}

	/**
	 * A codec with no fields that always yields this one block instance.
	 */
	public MapCodec<FenceBlock> codec() {
		return MapCodec.unit(this);
	}
}

/*
 * Makes a metal gate that stacks into vertical columns: gates of the same block and facing
 * directly above and below each other act as one stack that opens, closes and answers redstone
 * together. Placement copies the open, gray and powered values from an adjacent stack member, and
 * UP and DOWN record whether the gate joins its neighbors, which also selects the outline. A click
 * or a neighbor update measures the stack with stackBounds, then applyColumn writes the new value
 * to every member while a thread-local flag keeps the resulting neighbor updates from starting
 * another pass.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.PaintableRailing;
import com.brarofen.trafficengine.item.BrushItem;
import com.brarofen.trafficengine.registry.ModItemTags;
import com.brarofen.trafficengine.util.PortingInteractions;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class PedestrianRailingGateBlock extends FenceGateBlock implements PaintableRailing {
    /**
     * The same property instance that PedestrianRailingBlock uses, so both blocks carry one gray
     * flag.
     */
    public static final BooleanProperty GRAY = PedestrianRailingBlock.GRAY;
    /**
     * True when the block above is a joined gate; kept current by connections and updateShape.
     */
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final BooleanProperty DOWN = BlockStateProperties.DOWN;
	/**
	 * Caps a stack at 1024 blocks in stackBounds, so a column scan stays bounded even in a very
	 * tall build range.
	 */
	private static final int MAX_STACK_HEIGHT = 1024;
	/**
	 * True only while applyColumn writes a column; neighborChanged and the toggle in use return
	 * early while it is set, because each setBlockAndUpdate fires neighbor updates back into this
	 * block.
	 */
	private static final ThreadLocal<Boolean> UPDATING = ThreadLocal.withInitial(() -> false);
	/**
	 * Indexed [DOWN][OPEN][facing 2D value] and filled once in the static block, so getShape is a
	 * plain lookup.
	 */
	private static final VoxelShape[][][] OUTLINES = new VoxelShape[2][2][4];

	static {
        VoxelShape posts = Shapes.or(
            box(0.0, 0.0, 7.0, 2.0, 16.0, 9.0),
            box(14.0, 0.0, 7.0, 16.0, 16.0, 9.0)
        );
		for (int down = 0; down < 2; down++)
		for (int open = 0; open < 2; open++) {
			// A gate joined to one below fills down to y 0 so its bars meet the lower gate;
			// otherwise the panel starts 2.5 pixels up.
			double bottom = down == 1 ? 0 : 2.5;
			// Closed, the panel spans between the posts; open, it is a thin leaf beside the west
			// post reaching to z 20, 4 pixels past the block edge.
			VoxelShape north = Shapes.or(posts, open == 0
				? box(2.0, bottom, 7.35, 14.0, 16.0, 8.65)
				: box(1.35, bottom, 8.0, 2.65, 16.0, 20.0)).optimize();
			// Each shape is the north one rotated, and get2DDataValue gives every horizontal
			// direction its own slot from 0 to 3.
			for (Direction dir : Direction.Plane.HORIZONTAL)
				OUTLINES[down][open][dir.get2DDataValue()] = RailingGeometry.rotate(north, dir);
		}
	}

    public PedestrianRailingGateBlock() {
        super(WoodType.OAK, BlockBehaviour.Properties.of()
            .mapColor(MapColor.METAL)
            .strength(2f)
            .requiresCorrectToolForDrops()
            .sound(SoundType.METAL)
            .noOcclusion());
        // New gates start gray and unjoined; getStateForPlacement sets the real UP and DOWN.
        registerDefaultState(defaultBlockState().setValue(GRAY, true).setValue(UP, false).setValue(DOWN, false));
    }

    @Override
    public void attack(BlockState state, Level world, BlockPos pos, Player player) {
        // Left-clicking passes the gate's current state to PaintableRailing's onRemoveColor.
        onRemoveColor(state, world, pos, player);
    }

    @Override
    public void tick(BlockState state, ServerLevel world, BlockPos pos, RandomSource random) {
        // Scheduled ticks go to PaintableRailing.normalizePaintVariant.
        PaintableRailing.normalizePaintVariant(world, pos, state);
    }

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		// Adds the paint and joining properties to the vanilla fence gate ones; without them the
		// setValue calls in the constructor would throw.
		builder.add(GRAY, UP, DOWN);
	}

	@Override
	public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
		return OUTLINES[state.getValue(DOWN) ? 1 : 0][state.getValue(OPEN) ? 1 : 0][state.getValue(FACING).get2DDataValue()];
	}

	@Override
	public VoxelShape getOcclusionShape(BlockState state, BlockGetter world, BlockPos pos) {
		// Empty, so the gate never culls the faces of neighboring blocks.
		return Shapes.empty();
	}

	// ── Stacking helpers ─────────────────────────────────────────────────────

	static boolean joins(BlockState first, BlockState second) {
		// The block is compared first, so getValue(FACING) is read only from another gate; a gate
		// turned another way does not join, which splits a column into separate stacks.
		return second.getBlock() == first.getBlock() && second.getValue(FACING) == first.getValue(FACING);
	}

	private static BlockState connections(BlockState state, BlockGetter world, BlockPos pos) {
		return state.setValue(UP, joins(state, world.getBlockState(pos.above())))
			.setValue(DOWN, joins(state, world.getBlockState(pos.below())));
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		BlockState base = super.getStateForPlacement(context);
		if (base == null) {
			return null;
		}
		Level world = context.getLevel();
		BlockPos pos = context.getClickedPos();
		// Prefers the gate below as the source; the one above is used only when the one below does
		// not join.
		BlockState neighbor = world.getBlockState(pos.below());
		if (!joins(base, neighbor)) {
			neighbor = world.getBlockState(pos.above());
		}
		if (joins(base, neighbor)) {
			// Copying these keeps the new member in step with its stack, e.g. a gate placed on an
			// open, powered column is placed open and powered.
			base = base.setValue(OPEN, neighbor.getValue(OPEN))
				.setValue(GRAY, neighbor.getValue(GRAY))
				.setValue(POWERED, neighbor.getValue(POWERED));
		}
		return connections(base, world, pos);
	}

	@Override
	public BlockState updateShape(BlockState state, Direction side, BlockState other, LevelAccessor world, BlockPos pos, BlockPos from) {
		// super keeps the vanilla in-wall handling; only vertical neighbors change UP or DOWN, and
		// horizontal updates return that state unchanged.
		state = super.updateShape(state, side, other, world, pos, from);
		return side == Direction.UP ? state.setValue(UP, joins(state, other))
			: side == Direction.DOWN ? state.setValue(DOWN, joins(state, other))
			: state;
	}

	@Override
	public void onPlace(BlockState state, Level world, BlockPos pos, BlockState old, boolean moving) {
		super.onPlace(state, world, pos, old, moving);
		// Sync a newly placed gate with the current redstone signal of its stack.
		if (old.getBlock() != this) {
			// Runs only for a real placement, not for a state change of this same block such as
			// applyColumn's writes; this and pos fill the neighbor arguments, which
			// neighborChanged does not read.
			neighborChanged(state, world, pos, this, pos, moving);
		}
	}

	/**
	 * Returns the lowest and highest Y of the joined column through pos, bottom in the high 32
	 * bits and top in the low 32. Each scan stops at the first non-joining block, an unloaded
	 * chunk, the build limits, or once the span reaches MAX_STACK_HEIGHT.
	 */
	static long stackBounds(LevelReader world, BlockPos pos, BlockState state) {
		BlockPos.MutableBlockPos cursor = pos.mutable();
		int bottom = pos.getY();
		int top = bottom;
		// The downward scan runs first and its cap is measured from pos; the upward scan then gets
		// whatever span is left.
		while (bottom > world.getMinBuildHeight() && pos.getY() - bottom < MAX_STACK_HEIGHT - 1) {
			cursor.setY(bottom - 1);
			if (!world.hasChunkAt(cursor) || !joins(state, world.getBlockState(cursor))) {
				break;
			}
			bottom--;
		}
		while (top < world.getMaxBuildHeight() - 1 && top - bottom < MAX_STACK_HEIGHT - 1) {
			cursor.setY(top + 1);
			if (!world.hasChunkAt(cursor) || !joins(state, world.getBlockState(cursor))) {
				break;
			}
			top++;
		}
		// Masking top keeps a negative top from sign-extending over bottom; e.g. bottom -3 and top
		// 5 decode as (int) (bounds >> 32) = -3 and (int) bounds = 5.
		return (long) bottom << 32 | top & 0xFFFFFFFFL;
	}

	/**
	 * A signal reaching any member powers the whole column.
	 */
	private static boolean powered(Level world, BlockPos pos, long bounds) {
		BlockPos.MutableBlockPos cursor = pos.mutable();
		for (int y = (int) (bounds >> 32); y <= (int) bounds; y++) {
			cursor.setY(y);
			if (world.hasNeighborSignal(cursor)) {
				return true;
			}
		}
		return false;
	}

	/** Writes {@code property} on every block of the contiguous stack in one reentrancy-guarded pass. */
	private static void applyColumn(Level world, BlockPos pos, long bounds, BooleanProperty property, boolean value, boolean redstone) {
		// The flag is removed in finally, so an exception during the writes cannot leave it stuck
		// true for this thread.
		UPDATING.set(true);
		try {
			BlockPos.MutableBlockPos cursor = pos.mutable();
			for (int y = (int) (bounds >> 32); y <= (int) bounds; y++) {
				cursor.setY(y);
				BlockState before = world.getBlockState(cursor);
				BlockState after = before.setValue(property, value);
				// In a redstone pass OPEN follows the value too, so a powered column opens and an
				// unpowered one closes.
				if (redstone) {
					after = after.setValue(OPEN, value);
				}
				// Members already at the value are skipped, which avoids needless block updates.
				if (after != before) {
					world.setBlockAndUpdate(cursor, after);
				}
			}
		} finally {
			UPDATING.remove();
		}
	}

	// ── Player interactions ───────────────────────────────────────────────────

	public InteractionResult use(BlockState state, Level world, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		// Brushes pass through; painting is handled elsewhere.
		if (player.getItemInHand(hand).getItem() instanceof BrushItem) {
			return InteractionResult.PASS;
		}
		// Wrenches pass through as well.
		if (player.getItemInHand(hand).is(ModItemTags.WRENCHES)) {
			return InteractionResult.PASS;
		}

		if (!player.mayBuild() || !world.mayInteract(player, pos)) {
			return InteractionResult.FAIL;
		}

		// Only the server changes blocks; the client just reports success. The UPDATING check
		// keeps a click made during a column write from starting another one.
		if (!world.isClientSide && !UPDATING.get()) {
			long bounds = stackBounds(world, pos, state);
			BlockPos.MutableBlockPos cursor = pos.mutable();
			// Every member must be interactable for the player, otherwise the whole column stays
			// as it is.
			for (int y = (int) (bounds >> 32); y <= (int) bounds; y++) {
				cursor.setY(y);
				if (!world.mayInteract(player, cursor)) {
					return InteractionResult.FAIL;
				}
			}
			// The new value is the opposite of the clicked gate's, and applyColumn forces every
			// member to it, so a mixed column ends uniform.
			boolean open = !state.getValue(OPEN);
			applyColumn(world, pos, bounds, OPEN, open, false);
			// One sound and one game event at the clicked gate stand for the whole column.
			play(world, pos, open);
			world.gameEvent(player, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, pos);
		}

		// sidedSuccess gives SUCCESS on the client and CONSUME on the server.
		return InteractionResult.sidedSuccess(world.isClientSide);
	}

	// Brushes skip the default interaction; any other held item goes through use().
	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level world, BlockPos pos, Player player,
			InteractionHand hand, BlockHitResult hit) {
		if (stack.getItem() instanceof BrushItem) {
			return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
		}
		// Any other item, a wrench included, goes through use, and PortingInteractions.forItem
		// converts its result.
		return PortingInteractions.forItem(use(state, world, pos, player, hand, hit));
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player, BlockHitResult hit) {
		// An empty-handed click is treated as a main-hand click.
		return use(state, world, pos, player, InteractionHand.MAIN_HAND, hit);
	}

	@Override
	public void neighborChanged(BlockState state, Level world, BlockPos pos, Block neighbor, BlockPos from, boolean moving) {
		if (world.isClientSide || UPDATING.get()) {
			return;
		}

		// Power is judged over the whole column, so a signal at any member counts for this gate.
		long bounds = stackBounds(world, pos, state);
		boolean power = powered(world, pos, bounds);
		// Nothing to do when the column's power already matches this gate's POWERED; applyColumn
		// writes POWERED to every member, so one gate speaks for the stack.
		if (power == state.getValue(POWERED)) {
			return;
		}

		applyColumn(world, pos, bounds, POWERED, power, true);
		// Sound and event only when this gate actually flips, since it may already be open by hand
		// when power arrives.
		if (state.getValue(OPEN) != power) {
			play(world, pos, power);
			world.gameEvent(null, power ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, pos);
		}
	}

	private static void play(Level world, BlockPos pos, boolean open) {
		// A null player sends the sound to everyone nearby, the acting player included; the iron
		// trapdoor sounds play quieter and higher-pitched.
		world.playSound(null, pos, open ? SoundEvents.IRON_TRAPDOOR_OPEN : SoundEvents.IRON_TRAPDOOR_CLOSE,
			SoundSource.BLOCKS, 0.35f, 1.15f);
	}

	@Override
	public MapCodec<FenceGateBlock> codec() {
		// A unit codec that always yields this one instance, as the gate takes no constructor
		// arguments.
		return MapCodec.unit(this);
	}
}

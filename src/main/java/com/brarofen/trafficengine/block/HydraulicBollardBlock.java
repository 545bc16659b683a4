/*
 * Moves a retractable post between nine heights that are stored only in the block state. Redstone
 * edges in neighborChanged and wrench clicks in use change only the target (RAISED) and queue a
 * tick. tick then advances EXTENSION one step and queues itself again, so the state's own
 * EXTENSION value is the only record of progress. onPlace restarts that chain for a state placed
 * part way through its travel. Outline and collision shapes for every step are built once in the
 * static block and looked up by EXTENSION.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.registry.ModItemTags;
import com.brarofen.trafficengine.util.PortingInteractions;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A hydraulic bollard — a post that retracts into its base and rises again.
 *
 * <p>{@link #EXTENSION} holds the current height in nine steps. The collision
 * shape is the shaft alone; the outline is the base plus the shaft.
 *
 * <p>A redstone edge sets {@link #RAISED} (powered lowers it) and schedules a
 * tick; each tick moves one step toward the target and schedules the next, so
 * the travel is spread over several ticks. Wrenches toggle it.
 */
public final class HydraulicBollardBlock extends Block {

	public static final BooleanProperty RAISED = BooleanProperty.create("raised");
	public static final BooleanProperty POWERED = BooleanProperty.create("powered");
	/**
	 * Runs from 0, fully retracted, to 8, fully raised. The shape arrays and the 8s in tick and
	 * onPlace depend on these bounds, so changing the range means changing all of them.
	 */
	public static final IntegerProperty EXTENSION = IntegerProperty.create("extension", 0, 8);

	/**
	 * Coordinates are in sixteenths of a block: a 10 by 10 plate half a pixel thick, centred in
	 * the cell.
	 */
	private static final VoxelShape BASE = box(3, 0, 3, 13, 0.5, 13);

	//indexed by EXTENSION
	private static final VoxelShape[] OUTLINES = new VoxelShape[9];
	private static final VoxelShape[] COLLISIONS = new VoxelShape[9];

	static {
		OUTLINES[0] = BASE;
		// At step 0 there is nothing to collide with, so entities pass over the retracted bollard
		// while the thin base stays selectable.
		COLLISIONS[0] = Shapes.empty();
		for (int ext = 1; ext <= 8; ext++) {
			// The shaft grows 1.75 pixels per step above the base height: step 1 reaches 2.25 and
			// step 8 reaches 0.5 + 14 = 14.5 pixels.
			VoxelShape shaft = box(5, 0, 5, 11, 0.5 + ext * 1.75, 11);
			COLLISIONS[ext] = shaft;
			OUTLINES[ext] = Shapes.or(BASE, shaft).optimize();
		}
	}

	public HydraulicBollardBlock() {
		super(Properties.of()
				.mapColor(MapColor.METAL)
				.strength(3)
				.requiresCorrectToolForDrops()
				.sound(SoundType.METAL)
				.noOcclusion());
		registerDefaultState(defaultBlockState()
				.setValue(RAISED, true)
				.setValue(POWERED, false)
				.setValue(EXTENSION, 8)
		);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(RAISED, POWERED, EXTENSION);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		//a powered placement starts fully lowered
		boolean power = context.getLevel().hasNeighborSignal(context.getClickedPos());
		return defaultBlockState()
				.setValue(POWERED, power)
				.setValue(RAISED, !power)
				.setValue(EXTENSION, power ? 0 : 8);
	}

	public void neighborChanged(BlockState state, Level level, BlockPos pos, Block sourceBlock, BlockPos sourcePos, boolean movedByPiston) {
		if (level.isClientSide) return;
		boolean power = level.hasNeighborSignal(pos);
		if (power == state.getValue(POWERED)) return; //only edges move it
		// Only the target changes here; the queued tick walks EXTENSION one step every 2 game
		// ticks, so a full 8-step travel takes 16 ticks. POWERED is stored so that later updates
		// with an unchanged signal are ignored.
		level.setBlock(pos, state.setValue(POWERED, power).setValue(RAISED, !power), Block.UPDATE_ALL);
		level.scheduleTick(pos, this, 2);
	}

	public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		int extension = state.getValue(EXTENSION);
		int target = state.getValue(RAISED) ? 8 : 0;
		if (extension == target) return; //already at target
		// Integer.signum gives +1 or -1 toward the target: extension 3 while raised has target 8
		// and next 4; while lowered it has target 0 and next 2.
		int next = extension + Integer.signum(target - extension);
		level.setBlock(pos, state.setValue(EXTENSION, next), Block.UPDATE_ALL);
		// The step that lands on the target queues nothing, which ends the chain; the early return
		// above absorbs any extra tick that is still queued.
		if (next != target) level.scheduleTick(pos, this, 2);
	}

	//a state placed mid-travel resumes moving toward its target
	public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
		if (level.isClientSide) return;
		if (state.getValue(EXTENSION) != (state.getValue(RAISED) ? 8 : 0)) {
			level.scheduleTick(pos, this, 2);
		}
	}

	public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return OUTLINES[state.getValue(EXTENSION)];
	}

	public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return COLLISIONS[state.getValue(EXTENSION)];
	}

	public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		if (!player.getItemInHand(hand).is(ModItemTags.WRENCHES)) return InteractionResult.PASS;
		if (!level.isClientSide) {
			// A wrench flip changes RAISED but not POWERED, so the next redstone edge sets the
			// target from the signal again.
			level.setBlock(pos, state.cycle(RAISED), Block.UPDATE_ALL);
			level.scheduleTick(pos, this, 2);
			level.playSound(null, pos, SoundEvents.IRON_TRAPDOOR_OPEN, SoundSource.BLOCKS, 0.25f, 0.8f);
		}
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		// Both newer interaction entry points funnel into use, which holds the wrench logic.
		return PortingInteractions.forItem(use(state, level, pos, player, hand, hit));
	}

	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// This entry point receives no hand, so the wrench check looks at the main hand.
		return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
	}

	protected MapCodec<? extends Block> codec() {
		return MapCodec.unit(this);
	}
}

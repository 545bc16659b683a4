/*
 * Invisible filler blocks that form the arm of a boom barrier; each one locates a master
 * BoomBarrierBlock from its facing, its orientation and a distance stored in INDEX. masterPos
 * turns a part's state into the master's position, and the arm behaviour starts from it. Shapes
 * are read against the master's state, and breaking a part calls the master's removeArm. Replacing
 * a part with another block schedules a tick on the master, and clicks are forwarded to the
 * master's use. A part has a shape only while it lies within the master's length and its
 * orientation matches the OPEN flag.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.util.PortingInteractions;
import com.mojang.serialization.MapCodec;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.ItemInteractionResult;

public class BoomBarrierPartBlock extends Block
{
	/**
	 * Shares the master's facing property, so part and master read and rotate the same values.
	 */
	public static final DirectionProperty FACING = BoomBarrierBlock.FACING;
	public static final BooleanProperty VERTICAL = BooleanProperty.create("vertical");
	/**
	 * Distance in blocks from the master; the property range keeps it between 1 and 16, so a part
	 * never resolves to its own position.
	 */
	public static final IntegerProperty INDEX = IntegerProperty.create("index", 1, 16);
	/**
	 * Indexed by horizontal direction, then 0 for a horizontal and 1 for a vertical part, then 1
	 * for the terminal (last) part of the arm and 0 otherwise.
	 */
	private static final VoxelShape[][][] SHAPES = new VoxelShape[4][2][2];

	static
	{
		for (Direction direction : Direction.Plane.HORIZONTAL)
		{
			for (int end = 0; end < 2; end++)
			{
				// The terminal segment is cut short: horizontal terminal boxes span 9.5 of the 16
				// units along the arm, and vertical ones stop at height 14 instead of 16.
				boolean terminal = end == 1;
				VoxelShape horizontal = switch (direction)
				{
					case NORTH -> box(10.75D, 11.5D, terminal ? 6.5D : 0.0D, 13.25D, 13.5D, 16.0D);
					case SOUTH -> box(2.75D, 11.5D, 0.0D, 5.25D, 13.5D, terminal ? 9.5D : 16.0D);
					case WEST -> box(terminal ? 6.5D : 0.0D, 11.5D, 2.75D, 16.0D, 13.5D, 5.25D);
					default -> box(0.0D, 11.5D, 10.75D, terminal ? 9.5D : 16.0D, 13.5D, 13.25D);
				};
				VoxelShape vertical = switch (direction)
				{
					case NORTH -> box(10.75D, 0.0D, 7.0D, 13.25D, terminal ? 14.0D : 16.0D, 9.0D);
					case SOUTH -> box(2.75D, 0.0D, 7.0D, 5.25D, terminal ? 14.0D : 16.0D, 9.0D);
					case WEST -> box(7.0D, 0.0D, 2.75D, 9.0D, terminal ? 14.0D : 16.0D, 5.25D);
					default -> box(7.0D, 0.0D, 10.75D, 9.0D, terminal ? 14.0D : 16.0D, 13.25D);
				};
				// get2DDataValue yields 0 to 3 for the four directions in HORIZONTAL, so every
				// first-level slot gets filled.
				SHAPES[direction.get2DDataValue()][0][end] = horizontal;
				SHAPES[direction.get2DDataValue()][1][end] = vertical;
			}
		}
	}

	public static BlockPos masterPos(BlockPos pos, BlockState state)
	{
		// Vertical parts sit straight above the master and horizontal ones lie along FACING. For
		// example, a horizontal NORTH part with INDEX 3 finds its master 3 blocks south, and a
		// vertical part with INDEX 2 finds it 2 blocks below.
		return state.getValue(VERTICAL) ? pos.below(state.getValue(INDEX)) : pos.relative(state.getValue(FACING).getOpposite(), state.getValue(INDEX));
	}

	public BoomBarrierPartBlock()
	{
		// dynamicShape is needed because getShape depends on the master's state, not only this
		// block's. PushReaction.BLOCK stops pistons from moving a part away from its master, and
		// noLootTable makes a broken part drop nothing itself.
		super(BlockBehaviour.Properties.of().strength(3.0F).sound(SoundType.METAL).noOcclusion().dynamicShape().noLootTable().pushReaction(PushReaction.BLOCK));
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(VERTICAL, false).setValue(INDEX, 1).setValue(BoomBarrierBlock.OPEN, false));
	}

	@Override
	public RenderShape getRenderShape(BlockState state)
	{
		return RenderShape.INVISIBLE;
	}

	@Override
	public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
	{
		// Vertical parts take up space only while OPEN is true, and horizontal ones only while it
		// is false.
		if (state.getValue(VERTICAL) != state.getValue(BoomBarrierBlock.OPEN))
			return Shapes.empty();
		BlockPos masterPos = masterPos(pos, state);
		// Only a full Level level is checked with isLoaded. Other views are read directly.
		if (level instanceof Level world && !world.isLoaded(masterPos))
			return Shapes.empty();
		BlockState masterState = level.getBlockState(masterPos);
		// A part whose master is gone, or whose INDEX lies past the master's current length, stays
		// empty.
		if (!(masterState.getBlock() instanceof BoomBarrierBlock) || state.getValue(INDEX) > BoomBarrierBlock.length(masterState))
			return Shapes.empty();
		// With a master length of 4, INDEX 4 picks the shortened terminal box and INDEX 3 picks
		// the full-length one.
		return SHAPES[state.getValue(FACING).get2DDataValue()][state.getValue(VERTICAL) ? 1 : 0][state.getValue(INDEX) == BoomBarrierBlock.length(masterState) ? 1 : 0];
	}

	@Override
	public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player)
	{
		if (!level.isClientSide)
		{
			BlockPos masterPos = masterPos(pos, state);
			BlockState masterState = level.getBlockState(masterPos);
			// INDEX - 1 turns the 1-based distance into 0 to 15 for removeArm. This runs only on
			// the server, and super is still called afterwards on both sides.
			if (masterState.getBlock() instanceof BoomBarrierBlock)
				BoomBarrierBlock.removeArm(level, masterPos, masterState, player, InteractionHand.MAIN_HAND, state.getValue(INDEX) - 1, true);
		}
		return super.playerWillDestroy(level, pos, state, player);
	}

	@Override
	public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston)
	{
		super.onRemove(state, level, pos, newState, movedByPiston);
		// newState.is(this) skips changes of this part's own state, such as OPEN toggling. Only a
		// replacement by another block, within the master's length, schedules the master a tick
		// one game tick later.
		if (!level.isClientSide && !newState.is(this))
		{
			BlockPos masterPos = masterPos(pos, state);
			BlockState masterState = level.getBlockState(masterPos);
			if (masterState.getBlock() instanceof BoomBarrierBlock && state.getValue(INDEX) <= BoomBarrierBlock.length(masterState))
				level.scheduleTick(masterPos, masterState.getBlock(), 1);
		}
	}

	public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult result)
	{
		BlockPos masterPos = masterPos(pos, state);
		BlockState masterState = level.getBlockState(masterPos);
		// Clicks on any part act as clicks on the master at its own position; with no master
		// found, the interaction passes.
		return masterState.getBlock() instanceof BoomBarrierBlock barrier ? barrier.use(masterState, level, masterPos, player, hand, result) : InteractionResult.PASS;
	}

	@Override
	public BlockState rotate(BlockState state, Rotation rotation)
	{
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	public BlockState mirror(BlockState state, Mirror mirror)
	{
		// Mirroring is applied as the rotation the mirror gives for the current facing.
		return state.rotate(mirror.getRotation(state.getValue(FACING)));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
	{
		builder.add(FACING, VERTICAL, INDEX, BoomBarrierBlock.OPEN);
	}

	@Override
	protected MapCodec<? extends Block> codec()
	{
		// The block has no configurable fields, so its codec is a unit of this instance.
		return MapCodec.unit(this);
	}

	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult result)
	{
		// Item use goes through the same forwarding as use, with the result converted by
		// PortingInteractions.forItem.
		return PortingInteractions.forItem(use(state, level, pos, player, hand, result));
	}
}

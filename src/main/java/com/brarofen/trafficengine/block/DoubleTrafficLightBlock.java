package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.TrafficLightModel;
import com.brarofen.trafficengine.block.data.TrafficLightTrigger;
import com.brarofen.trafficengine.block.entity.DoubleTrafficLightBlockEntity;
import com.brarofen.trafficengine.block.entity.TrafficLightBlockEntity;
import com.brarofen.trafficengine.client.ClientWrapper;
import com.brarofen.trafficengine.registry.ModBlockEntities;
import com.brarofen.trafficengine.registry.ModItemTags;
import com.brarofen.trafficengine.util.SignalFaces;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Two traffic lights back to back in one block, each face with its own model.
 *
 * <p>{@link #FACING} is the front face; {@link #BACK_MODEL} is the model of
 * the opposite face. Both faces are held by the shared
 * {@link DoubleTrafficLightBlockEntity}. Attaches only vertically.
 */
public final class DoubleTrafficLightBlock extends TrafficLightBlock {

	public static final EnumProperty<TrafficLightModel> BACK_MODEL = EnumProperty.create("back_model", TrafficLightModel.class);

	/**
	 * Lazily filled cache, indexed by front model ordinal, back model ordinal, horizontal
	 * direction (get2DDataValue, 0..3) and diagonal flag (0 or 1). A model enum with more than
	 * four constants would index past the arrays and throw.
	 */
	private static final VoxelShape[][][][] SHAPES = new VoxelShape[4][4][4][2];

	public DoubleTrafficLightBlock() {
		registerDefaultState(defaultBlockState().setValue(BACK_MODEL, TrafficLightModel.THREE_LIGHTS));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		builder.add(BACK_MODEL);
	}

	@Override
	public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
		final TrafficLightModel front = state.getValue(MODEL);
		final TrafficLightModel back = state.getValue(BACK_MODEL);
		final Direction dir = state.getValue(FACING);
		int diagonal = state.getValue(DIAGONAL) ? 1 : 0;

		VoxelShape voxelShape = SHAPES[front.ordinal()][back.ordinal()][dir.get2DDataValue()][diagonal];
		if (voxelShape == null) {
			// The back model is built facing the opposite way, so the two faces sit back to back.
			// The union is optimised once and then reused for every state with the same four keys.
			voxelShape = Shapes.or(getCachedShape(front, dir, diagonal == 1),
							getCachedShape(back, dir.getOpposite(), diagonal == 1))
					.optimize();
			SHAPES[front.ordinal()][back.ordinal()][dir.get2DDataValue()][diagonal] = voxelShape;
		}

		return voxelShape;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new DoubleTrafficLightBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(final Level level, final BlockState state, final BlockEntityType<T> type) {
		// A ticker is returned only when the entity type matches the registered traffic light
		// type; both faces are then ticked through tickBoth.
		return createTickerHelper(type, ModBlockEntities.TRAFFIC_LIGHT_BLOCK_ENTITY.get(),
				(tickLevel, pos, tickState, blockEntity) -> DoubleTrafficLightBlockEntity.tickBoth(tickLevel, pos, tickState, blockEntity)
		);
	}

	@Override
	public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		if (player.getItemInHand(hand).is(ModItemTags.WRENCHES)) {
			// The screen opens only on the client and not while sneaking. The face under the hit
			// point decides which face is edited. Either way the wrench use is consumed and never
			// reaches the single-light handling.
			if (level.isClientSide && !player.isShiftKeyDown()) {
				ClientWrapper.showTrafficLightConfigScreen(level, pos, SignalFaces.hit(state, pos, hit.getLocation()));
			}
			return InteractionResult.sidedSuccess(level.isClientSide);
		}
		return super.use(state, level, pos, player, hand, hit);
	}

	/**
	 * Drives every redstone-triggered face from the block's overall neighbour
	 * signal: a face's schedule starts when the signal turns on and stops when
	 * it turns off.
	 *
	 * @param state     the traffic light block state
	 * @param level     the level instance
	 * @param pos       the position of the traffic light
	 * @param block     the neighbouring block that changed
	 * @param fromPos   the position of the changed neighbour
	 * @param isMoving  whether the neighbour block is moving
	 */
	@Override
	public void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
		if (level.isClientSide) return;
		if (!(level.getBlockEntity(pos) instanceof DoubleTrafficLightBlockEntity light)) return;

		boolean power = level.hasNeighborSignal(pos);

		// Faces 0 and 1 each keep their own powered flag, so only a change of signal starts or
		// stops a schedule. Repeated updates at the same signal level do nothing, and faces with
		// another trigger are left alone.
		for (int face = 0; face < 2; face++) {
			TrafficLightBlockEntity te = light.face(face);
			if (te.getSchedule().getTrigger() != TrafficLightTrigger.REDSTONE) continue;
			if (power && !te.isPowered()) {
				te.setPowered(true);
				te.startSchedule(true);
			} else if (!power && te.isPowered()) {
				te.setPowered(false);
				te.stopSchedule();
			}
		}
	}

	@Override
	public boolean canAttach(BlockState state, BlockPos pos, Direction direction) {
		// Only up and down allow attachment; horizontal sides never do.
		return direction.getAxis().isVertical();
	}

}

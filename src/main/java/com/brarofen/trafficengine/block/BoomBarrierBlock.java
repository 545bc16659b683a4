/*
 * A boom barrier post that builds and keeps an arm of BoomBarrierPartBlocks. Placement counts how
 * many blocks are free both ahead and above, up to 16, and stores that count as LENGTH. onPlace
 * then fills both rows with parts copying FACING and OPEN, each with its index and orientation.
 * Using the post flips OPEN, rewrites the parts still present and plays a trapdoor sound. Removing
 * the post clears the arm, and tick breaks the whole barrier as soon as any part is missing. All
 * world edits run only on the server.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.registry.ModBlocks;
import com.brarofen.trafficengine.util.PortingInteractions;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The post of a boom barrier. Its arm is made of BoomBarrierPartBlocks: a row of LENGTH parts along
 * FACING, solid while closed, and a column of LENGTH parts above the post, solid while OPEN.
 */
public class BoomBarrierBlock extends Block {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    /**
     * The 1 to 16 range matches the placement limit of 16. A length of 0 cannot be stored, which
     * is why placement refuses a barrier with no free space.
     */
    public static final IntegerProperty LENGTH = IntegerProperty.create("length", 1, 16);
    /**
     * A centred post 8 pixels wide and a full block tall.
     */
    private static final VoxelShape SHAPE = box(4, 0, 4, 12, 16, 12);

    public BoomBarrierBlock() {
        // PushReaction.BLOCK stops pistons moving the post, so part positions, which are computed
        // from the post, stay valid.
        super(BlockBehaviour.Properties.of().strength(3.0F).sound(SoundType.METAL).noOcclusion()
                .pushReaction(PushReaction.BLOCK));
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(OPEN, false)
                .setValue(LENGTH, 1));
    }

    public static int length(BlockState state) {
        return state.getValue(LENGTH);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN, LENGTH);
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns; OPEN and LENGTH carry over.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is applied as the rotation it implies for the current facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /**
     * The arm points where the player looks and is as long as the free space both ahead and above
     * allows, up to 16 blocks. No state when not even one block is free.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getHorizontalDirection();
        BlockPos pos = context.getClickedPos();
        int length = 0;
        // Both the spot ahead and the spot above must be free at each step. For example, with open
        // ground ahead but a ceiling three blocks up, steps 1 and 2 pass, step 3 fails above, and
        // the length is 2.
        while (length < 16 && free(context, pos.relative(facing, length + 1)) && free(context, pos.above(length + 1)))
            length++;
        // Returning null means no block is placed.
        return length == 0 ? null : defaultBlockState().setValue(FACING, facing).setValue(LENGTH, length);
    }

    private static boolean free(BlockPlaceContext context, BlockPos pos) {
        // A spot counts as free when the block there may be replaced in this placement context,
        // such as air.
        return context.getLevel().getBlockState(pos).canBeReplaced(context);
    }

    private static BlockPos[] partPositions(BlockPos master, BlockState state, int index) {
        // For index i, slot 0 is the i-th block ahead along FACING and slot 1 is the i-th block
        // above. updateArm relies on this order, mapping slot 1 to the vertical parts.
        return new BlockPos[]{master.relative(state.getValue(FACING), index), master.above(index)};
    }

    private static BlockState part(BlockState master, int index, boolean vertical) {
        // Each part copies FACING and OPEN from the post's state and gets its own index and column
        // flag.
        return ModBlocks.BOOM_BARRIER_PART.get().defaultBlockState().setValue(BoomBarrierPartBlock.FACING, master.getValue(FACING))
                .setValue(BoomBarrierPartBlock.VERTICAL, vertical).setValue(BoomBarrierPartBlock.INDEX, index)
                .setValue(OPEN, master.getValue(OPEN));
    }

    /** Places the arm, or with {@code place} false sets the parts still there to match the master. */
    private static void updateArm(Level level, BlockPos master, BlockState state, boolean place) {
        // Indices start at 1 because index 0 would be the post itself.
        for (int index = 1; index <= length(state); index++) {
            BlockPos[] positions = partPositions(master, state, index);
            for (int vertical = 0; vertical < 2; vertical++) {
                // With place true, every position is overwritten. Otherwise only spots still
                // holding a part are rewritten, so a gap in the arm is not refilled by a toggle.
                if (place || level.getBlockState(positions[vertical]).getBlock() instanceof BoomBarrierPartBlock)
                    level.setBlock(positions[vertical], part(state, index, vertical == 1), Block.UPDATE_ALL);
            }
        }
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // The arm is built only when the post first appears. A change between the post's own
        // states, such as toggling OPEN, does not rebuild it.
        if (!level.isClientSide && !oldState.is(this))
            updateArm(level, pos, state, true);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        // The post is already going, so only the parts are cleared, starting at index 1, with no
        // player and without breaking the post again.
        if (!level.isClientSide && !newState.is(this))
            removeArm(level, pos, state, null, InteractionHand.MAIN_HAND, 0, false);
    }

    /**
     * Removes the parts from the 0-based {@code from} outward. With {@code breakMaster} the post is
     * broken too, dropping itself unless the player is in creative mode, and its removal takes the
     * rest of the arm with it.
     */
    public static boolean removeArm(Level level, BlockPos master, BlockState state, Player player,
                                    InteractionHand hand, int from, boolean breakMaster) {
        boolean removed = false;
        // Starts at from + 1, so from 0 clears the whole arm and from 2 keeps parts 1 and 2.
        for (int index = from + 1; index <= length(state); index++) {
            for (BlockPos part : partPositions(master, state, index)) {
                // Only part blocks are removed, so other blocks that moved into those spots stay.
                if (level.getBlockState(part).getBlock() instanceof BoomBarrierPartBlock)
                    removed |= level.removeBlock(part, false);
            }
        }
        // The post is broken only if it is still this block. It drops itself unless a creative
        // player breaks it; a null player always drops. Its onRemove then clears the parts below
        // from as well.
        if (breakMaster && level.getBlockState(master).is(state.getBlock()))
            removed |= level.destroyBlock(master, player == null || !player.isCreative(), player);
        // True if at least one block was removed.
        return removed;
    }

    /** The re-check a replaced part schedules: a barrier missing any part of its arm breaks. */
    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Both columns are checked index by index from the post outward.
        for (int index = 1; index <= length(state); index++) {
            for (BlockPos part : partPositions(pos, state, index)) {
                if (!(level.getBlockState(part).getBlock() instanceof BoomBarrierPartBlock)) {
                    // Starting at index - 1 clears the first gap and everything beyond, then
                    // breaks the post, whose removal clears the rest. For example, with length 4
                    // and part 3 above missing, parts 3 and 4 go first, then the post, then parts
                    // 1 and 2.
                    removeArm(level, pos, state, null, InteractionHand.MAIN_HAND, index - 1, true);
                    return;
                }
            }
        }
    }

    /** Opens or closes the barrier and its whole arm. */
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                 BlockHitResult hit) {
        if (!level.isClientSide) {
            // Flips OPEN between true and false.
            BlockState next = state.cycle(OPEN);
            // The post stays the same block, so onPlace does not rebuild the arm. updateArm below
            // only updates the parts already there.
            level.setBlock(pos, next, Block.UPDATE_ALL);
            updateArm(level, pos, next, false);
            // The open sound plays when the new state is open, the close sound otherwise.
            level.playSound(null, pos, next.getValue(OPEN) ? SoundEvents.IRON_TRAPDOOR_OPEN : SoundEvents.IRON_TRAPDOOR_CLOSE,
                    SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        // The client gets success, so the hand swings, and the server consumes the interaction.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // With any item in hand the same toggle runs, and its result is converted for item use.
        return PortingInteractions.forItem(use(state, level, pos, player, hand, hit));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // An empty-hand use toggles the barrier as if with the main hand.
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }
}

/*
 * A small bucket block holds up to eight units of one paint color. Dye adds a unit and sets the
 * color kept in its block entity, and a brush takes a unit out and is refilled to its maximum in
 * that color. The fill level, facing and waterlogging live in the block state, while the color
 * lives in the block entity, so use reads both and writes level changes with setBlockAndUpdate.
 * Interactions with and without an item both go through use, which refuses to do anything while
 * the bucket is waterlogged.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.ColorableBlock;
import com.brarofen.trafficengine.block.data.IColorBlockEntity;
import com.brarofen.trafficengine.block.entity.ColoredBlockEntity;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.item.BrushItem;
import com.brarofen.trafficengine.util.ItemData;
import com.brarofen.trafficengine.util.PortingInteractions;

import net.minecraft.ChatFormatting;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.ItemInteractionResult;

public class PaintBucketBlock extends ColorableBlock implements SimpleWaterloggedBlock {

    /**
     * Upper bound of the fill level: PAINT is built with it as its maximum, and the dye branch of
     * use stops adding at this value.
     */
    public static final int MAX_PAINT = 8;
    public static final IntegerProperty PAINT = IntegerProperty.create("paint", 0, MAX_PAINT);
    public static final DirectionProperty DIRECTION = HorizontalDirectionalBlock.FACING;
    /**
     * Spans pixels 4 to 12 on x and z and 0 to 10 on y, an 8x10x8 bucket centred in the cell;
     * getShape returns it whatever the state.
     */
    private static final VoxelShape PAINT_BUCKET = Block.box(4, 0, 4, 12, 10, 12);
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public PaintBucketBlock() {
        super(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(2.0F).noOcclusion()
                .sound(SoundType.LANTERN)
        );

        // The registered default is an empty, north-facing, dry bucket; getStateForPlacement
        // replaces the facing and waterlogging from the placement context.
        this.registerDefaultState(
                this.defaultBlockState()
                        .setValue(PAINT, 0)
                        .setValue(DIRECTION, Direction.NORTH)
                        .setValue(WATERLOGGED, false)
        );
    }

    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return PAINT_BUCKET;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder
    ) {
        // The parent's properties go in first, then the three used here; setValue on a property
        // the definition does not contain fails.
        super.createBlockStateDefinition(builder);
        builder.add(
                PAINT, DIRECTION, WATERLOGGED
        );
    }

    @Override
    public boolean canSurvive(BlockState pState, LevelReader pLevel, BlockPos pPos
    ) {
        // The block below must give sturdy centre support on its top face, or the bucket cannot
        // stay in place.
        return canSupportCenter(pLevel, pPos.below(), Direction.UP);
    }

    public BlockState rotate(BlockState pState, Rotation pRotation
    ) {
        // Only the facing turns; the paint level and waterlogging are carried over unchanged.
        return pState.setValue(DIRECTION, pRotation.rotate(pState.getValue(DIRECTION)));
    }

    @Override
    public BlockState mirror(BlockState pState, Mirror pMirror
    ) {
        // A mirror becomes the rotation it implies for the current facing, which is then applied
        // through rotate.
        return pState.rotate(pMirror.getRotation(pState.getValue(DIRECTION)));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext pContext
    ) {
        // The facing comes from the placer's horizontal direction, and a placed bucket always
        // starts empty.
        BlockPos blockpos = pContext.getClickedPos();
        FluidState fluidstate = pContext.getLevel().getFluidState(blockpos);
        // WATERLOGGED is true only when the placement position already holds WATER fluid.
        return this.defaultBlockState().setValue(PAINT, 0).setValue(DIRECTION, pContext.getHorizontalDirection())
                .setValue(WATERLOGGED, fluidstate.getType() == Fluids.WATER);
    }

    /**
     * Checks run in a fixed order: waterlogged refusal, then block entity presence, then a branch
     * on the held item type. Any case that no branch accepts falls through to FAIL.
     */
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult result){
        if (state.getValue(WATERLOGGED)) {
            player.displayClientMessage(Component.translatable("block.trafficengine.paint_bucket.message.underwater").withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        // Without a ColoredBlockEntity there is no stored color to read or write, so the
        // interaction stops here.
        if (!(level.getBlockEntity(pos) instanceof ColoredBlockEntity)) {
            return InteractionResult.FAIL;
        }

        IColorBlockEntity blockEntity = (IColorBlockEntity) level.getBlockEntity(pos);
        ItemStack stack = player.getItemInHand(hand);

        if (stack.getItem() instanceof BrushItem item) {

            // Brush branch: the bucket must hold at least one unit before the brush can take
            // paint.
            int paint = state.getValue(PAINT);
            if (paint <= 0) {
                if (!level.isClientSide()) {
                    player.displayClientMessage(Component.translatable("block.trafficengine.paint_bucket.message.empty").withStyle(ChatFormatting.RED), true);
                }
                return InteractionResult.FAIL;
            }
            // A brush with no item data first gets the tag returned by BrushItem.checkNbt, so the
            // getInt reads below have a tag to read.
            if (!ItemData.has(stack)) {
                ItemData.set(stack, BrushItem.checkNbt(stack));
            }
            // A refill happens when the brush is below its maximum, or when it is full but holds a
            // different color index than the bucket. For example, a full brush whose color index
            // equals the bucket's fails both tests and falls through to FAIL, so no unit is spent.
            if ((ItemData.get(stack).getInt("paint") < item.getMaxPaint() && paint > 0)
                    || (ItemData.get(stack).getInt("paint") == item.getMaxPaint() && ItemData.get(stack).getInt("color") != blockEntity.getColor().getIndex())) {
                if (!level.isClientSide()) {
                    if (!player.isCreative()) {
                        // Creative players refill without lowering the bucket. In every case the
                        // brush is set to its full amount and to the bucket's color, however much
                        // it held before.
                        level.setBlockAndUpdate(pos, state.setValue(PAINT, state.getValue(PAINT) - 1));
                    }
                    ItemData.edit(stack, tag -> {
                        tag.putInt("paint", item.getMaxPaint());
                        tag.putInt("color", blockEntity.getColor().getIndex());
                    });
                    level.playSound(null, pos, SoundEvents.BUCKET_EMPTY_LAVA, SoundSource.BLOCKS, 0.8f, 1.0f);
                }
                return InteractionResult.SUCCESS;
            }
        } else if (stack.getItem() instanceof DyeItem dye) {
            // Dye branch: a bucket that holds paint accepts only the dye matching its stored
            // color. An empty bucket, with PAINT at 0, accepts any dye, and that dye becomes its
            // color.
            if (state.getValue(PaintBucketBlock.PAINT) > 0 && !blockEntity.getColor().equals(PaintColor.getByDye(dye))) {
                if (!level.isClientSide()) {
                    player.displayClientMessage(Component.translatable("block.trafficengine.paint_bucket.message.wrong_color").withStyle(ChatFormatting.RED), true);
                }
                return InteractionResult.FAIL;
            }
            if (state.getValue(PAINT) >= MAX_PAINT) {
                if (!level.isClientSide()) {
                    player.displayClientMessage(Component.translatable("block.trafficengine.paint_bucket.message.full").withStyle(ChatFormatting.YELLOW), true);
                }
                return InteractionResult.FAIL;
            }
            if (state.getValue(PAINT) < MAX_PAINT) {
                // The color and the level are written outside the client-side check, while the dye
                // is used up and the sound played only on the server. Example: PAINT 3 with a
                // matching dye becomes 4, and one dye leaves a survival player's stack.
                blockEntity.setColor(PaintColor.getByDye(dye));
                level.setBlockAndUpdate(pos, state.setValue(PAINT, state.getValue(PAINT) + 1));
                if (!level.isClientSide()) {
                    if (!player.isCreative()) {
                        player.getItemInHand(hand).shrink(1);
                    }
                    level.playSound(null, pos, SoundEvents.BUCKET_FILL_LAVA, SoundSource.BLOCKS, 0.8f, 0.9f);
                }
                return InteractionResult.SUCCESS;
            }
        }

        // Reached when a brush does not qualify for a refill, or when the held item is neither a
        // brush nor a dye.
        return InteractionResult.FAIL;
    }

    @Override
    public BlockState updateShape(BlockState pState, Direction pFacing, BlockState pFacingState, LevelAccessor pLevel, BlockPos pCurrentPos, BlockPos pFacingPos
    ) {
        // A waterlogged bucket schedules a water tick on each neighbour change, so the water in
        // this cell keeps flowing.
        if (pState.getValue(WATERLOGGED)) {
            pLevel.scheduleTick(pCurrentPos, Fluids.WATER, Fluids.WATER.getTickDelay(pLevel));
        }

        return super.updateShape(pState, pFacing, pFacingState, pLevel, pCurrentPos, pFacingPos);
    }

    @Override
    public FluidState getFluidState(BlockState pState
    ) {
        // Reports a still water source while waterlogged, which is what lets water exist in this
        // cell.
        return pState.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(pState);
    }

    /**
     * Both color hooks do nothing to the bucket. Removing color leaves it unchanged, and
     * onSetColor reports SUCCESS without any change; the color changes only through dye in use.
     */
    @Override
    public void onRemoveColor(BlockState state, Level level, BlockPos pos, Player player) {

    }

    @Override
    public InteractionResult onSetColor(UseOnContext context) {
        return InteractionResult.SUCCESS;
    }

    // Item interaction delegates to the shared use handler.
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        return PortingInteractions.forItem(use(state, level, pos, player, hand, hit));
    }

    /**
     * Routes to use with the main hand, so the brush and dye branches see the main-hand stack.
     */
    protected InteractionResult useWithoutItem(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, BlockHitResult pHit) {
        return this.use(pState, pLevel, pPos, pPlayer, InteractionHand.MAIN_HAND, pHit);
    }
}

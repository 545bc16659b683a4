/*
 * A street lamp block with a horizontal facing, a lit flag and a waterlogged flag, backed by a
 * StreetLampBlockEntity that holds its color and its on and off times. Players recolor it with a
 * dye, which is used up unless they are in creative mode, or with a brush through onSetColor. A
 * left-click calls onRemoveColor, and a wrench toggles LIT unless the entity has a schedule. The
 * light level follows LIT, so every path that flips LIT also switches the glow. On the server a
 * ticker hands control to the entity every 50 game ticks.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.IPaintableBlock;
import com.brarofen.trafficengine.block.data.ITrafficPostLike;
import com.brarofen.trafficengine.block.data.StreetLampShapes;
import com.brarofen.trafficengine.block.entity.StreetLampBlockEntity;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.item.BrushItem;
import com.brarofen.trafficengine.registry.ModItemTags;
import com.brarofen.trafficengine.util.PortingInteractions;
import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.pathfinder.PathComputationType;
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
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.ItemInteractionResult;

/**
 * The lampType enum chooses the outline shape. Everything else is shared by all four lamp
 * variants.
 */
public class StreetLampBaseBlock extends BaseEntityBlock implements SimpleWaterloggedBlock, ITrafficPostLike, IPaintableBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty LIT      = RedstoneTorchBlock.LIT;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /**
     * Block.box works in sixteenths of a block, so this is a post 2 pixels square, centred between
     * 7 and 9, and 11 pixels tall.
     */
    public static final VoxelShape SHAPE_COMMON = Block.box(7, 0, 7, 9, 11, 9);


    /**
     * Set once by the constructor and read only by getShape.
     */
    private LampType lampType;

    /**
     * The lamp head can be NORMAL, DOUBLE, SMALL_DOUBLE or SINGLE_LIGHT
     */
    public StreetLampBaseBlock(LampType type) {
        // The lightLevel lambda runs for each state, so unlit states give 0 and lit states give
        // 15.
        super(BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(2f)
                .requiresCorrectToolForDrops()
                .sound(SoundType.METAL)
                .lightLevel(state -> state.getValue(LIT) ? 15 : 0) // turn on the lamp light
        );
        this.lampType = type;

        // Default state is dry, facing NORTH and unlit, so the light level from the
        // constructor starts at 0.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(WATERLOGGED, false)
                .setValue(FACING, Direction.NORTH)
                .setValue(LIT, false)
        );
    }

    //region --------------------------- Shape ----------------------------------------------------
    public VoxelShape getOcclusionShape(BlockState pState, BlockGetter pLevel, BlockPos pPos) {
        // Occlusion uses only the thin post for every facing and type, while getShape returns the
        // full outline for each lamp type.
        return SHAPE_COMMON;
    }

    public VoxelShape getShape(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        Direction facing = pState.getValue(FACING);
        // This switch expression has no default, so the compiler demands a case for every
        // LampType, and a new enum value will not build until it is mapped here.
        return switch (lampType) {
            case NORMAL       -> StreetLampShapes.NORMAL.get(facing);
            case DOUBLE       -> StreetLampShapes.DOUBLE.get(facing);
            case SMALL_DOUBLE -> StreetLampShapes.SMALL_DOUBLE.get(facing);
            case SINGLE_LIGHT -> StreetLampShapes.STREET_LIGHT.get(facing);
        };
    }

    //endregion
    //region --------------------------- Events ----------------------------------------------------

    public void attack(BlockState state, Level level, BlockPos pos, Player player) {
        // A left-click strips the paint whatever the player is holding.
        onRemoveColor(state, level, pos, player);
    }

    @Override
    public InteractionResult onSetColor(UseOnContext pContext) {
        // Without a lamp entity at the position this returns PASS. With one, both sides return
        // CONSUME, but only the server changes the color and plays the sound.
        if (pContext.getLevel().getBlockEntity(pContext.getClickedPos()) instanceof StreetLampBlockEntity streetLampEntity) {
            if (!pContext.getLevel().isClientSide) {
                streetLampEntity.setColor(BrushItem.getColor(pContext.getItemInHand()));
                pContext.getLevel().playSound(
                        null,
                        pContext.getClickedPos(),
                        SoundEvents.SLIME_BLOCK_PLACE,
                        SoundSource.BLOCKS,
                        0.8f,2f);
            }
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }


    public InteractionResult use(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        ItemStack itemStack = pPlayer.getItemInHand(pHand);

        // Set color with dye
        if (itemStack.getItem() instanceof DyeItem dyeItem && pLevel.getBlockEntity(pPos) instanceof StreetLampBlockEntity streetLampEntity) {
            var color = PaintColor.getByDye(dyeItem);
            // Dyeing to the color the lamp already has succeeds at once, with no dye used and no
            // sound.
            if (streetLampEntity.getColor() == color) {
                return InteractionResult.SUCCESS;
            }

            if (!pLevel.isClientSide) {
                streetLampEntity.setColor(color);

                // At most one dye is used per actual color change, and none when isCreative is
                // true.
                if (!pPlayer.isCreative()) itemStack.shrink(1);
                pLevel.playSound(
                        null,
                        pPos,
                        SoundEvents.SLIME_BLOCK_PLACE,
                        SoundSource.BLOCKS,
                        0.8f,
                        2f);
            }

            // sidedSuccess gives SUCCESS on the client, so the hand swings, and CONSUME on the
            // server.
            return InteractionResult.sidedSuccess(pLevel.isClientSide);

        } else if (itemStack.is(ModItemTags.WRENCHES)) {
            // Only the server decides whether to toggle. The client just plays a quiet click for
            // the acting player.
            if (!pLevel.isClientSide) {
                // check if scheduled then we dont turn the state we just error message
                BlockEntity be = pLevel.getBlockEntity(pPos);
                // Unequal on and off times mean a schedule is active, so a manual toggle is
                // refused; with on 100 and off 200 the player gets the message, with both 0 the
                // lamp toggles.
                if (be instanceof StreetLampBlockEntity streetLampEntity && streetLampEntity.getOnTime() != streetLampEntity.getOffTime()) {
                    if (!pLevel.isClientSide) {
                        pPlayer.displayClientMessage(Component.translatable("block.trafficengine.street_lamp.use.error_scheduled"), true);
                        return InteractionResult.FAIL;
                    }
                } else {
                    // setBlockAndUpdate sends the flipped LIT to clients and neighbours, and the
                    // light level follows from the constructor's lambda.
                    pLevel.setBlockAndUpdate(pPos, pState.setValue(LIT, !pState.getValue(LIT)));
                }
            }
            else {
                pLevel.playSound(pPlayer,
                        pPos,
                        SoundEvents.COMPARATOR_CLICK,
                        SoundSource.BLOCKS,
                        0.3f,
                        0.5f);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }



    /**
     * Will keep the block logged if it is submerged in water (like all the other blocks have)
     */
    @Override
    public BlockState updateShape(BlockState pState, Direction pFacing, BlockState pFacingState, LevelAccessor pLevel, BlockPos pCurrentPos, BlockPos pFacingPos) {
        // Scheduling a water tick lets nearby water flow again after a neighbour change. The state
        // itself stays as it was.
        if (pState.getValue(WATERLOGGED)) {
            pLevel.scheduleTick(pCurrentPos, Fluids.WATER, Fluids.WATER.getTickDelay(pLevel));
        }

        return super.updateShape(pState, pFacing, pFacingState, pLevel, pCurrentPos, pFacingPos);
    }

    @Override
    public FluidState getFluidState(BlockState pState) {
        // A waterlogged lamp reports a still water source, which is what lets buckets and flow
        // treat it as water.
        return pState.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(pState);
    }

    public BlockState rotate(BlockState pState, Rotation pRotation) {
        // Only FACING turns. LIT and WATERLOGGED carry over unchanged.
        return pState.setValue(FACING, pRotation.rotate(pState.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState pState, Mirror pMirror) {
        // The mirror becomes a rotation that depends on the current facing: LEFT_RIGHT turns a
        // NORTH lamp 180 degrees to SOUTH, while FRONT_BACK leaves it NORTH and turns an EAST lamp
        // to WEST.
        return pState.rotate(pMirror.getRotation(pState.getValue(FACING)));
    }


    //endregion
    //region --------------------------- Direction and Block state ----------------------------------------------------

    /**
     * How to make the block face the player
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext pContext) {
        // Waterlogged only when the fluid type at the placement position is exactly WATER.
        FluidState fluidstate = pContext.getLevel().getFluidState(pContext.getClickedPos());
        boolean water = fluidstate.getType() == Fluids.WATER;
        // The opposite of the player's horizontal direction makes the lamp face the player, so a
        // player looking north places it facing south. New lamps always start unlit.
        return this.defaultBlockState()
                .setValue(FACING, pContext.getHorizontalDirection().getOpposite())
                .setValue(WATERLOGGED, water)
                .setValue(LIT, false);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> pBuilder) {
        // FACING, LIT and WATERLOGGED must be registered here before the constructor's
        // registerDefaultState and lightLevel lambda can read them.
        super.createBlockStateDefinition(pBuilder);
        pBuilder.add(FACING,LIT,WATERLOGGED);
    }

    public boolean isPathfindable(BlockState pState, PathComputationType pType) {
        // Mobs never plan paths through the lamp, for any computation type.
        return false;
    }

    /**
     * Each value picks a table in StreetLampShapes inside getShape, and SINGLE_LIGHT uses the
     * STREET_LIGHT table.
     */
    public enum LampType {
        NORMAL,
        DOUBLE,
        SMALL_DOUBLE,
        SINGLE_LIGHT
    }

    //endregion
    //region --------------------------- Block Entity Util Methods ----------------------------------------------------
    public RenderShape getRenderShape(BlockState pState) {
        // BaseEntityBlock renders nothing by default, so MODEL is needed for the block model to
        // show.
        return RenderShape.MODEL;
    }

    /** Create the Block Entity */
    public BlockEntity newBlockEntity(BlockPos pPos, BlockState pState) {
        // Each lamp position gets its own entity, which holds the color and schedule that use()
        // and the ticker read.
        return new StreetLampBlockEntity(pPos, pState);
    }

    /**
     * Server only: ticks the lamp every 50 game ticks.
     */
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Only the server gets a ticker; the client gets null. The lambda casts to
        // StreetLampBlockEntity, so the block type must pair with that entity. Because the test is
        // on shared game time, every lamp ticks on the same tick, at 100, 150, 200 and so on.
        return !level.isClientSide ? (tickLevel, pos, tickState, blockEntity) -> { //SERVER
            if (tickLevel.getGameTime() % 50 == 0)
                ((StreetLampBlockEntity) blockEntity).tick(tickLevel,pos,tickState);

        } : null; // CLIENT
    }
    //endregion

    @Override
    public boolean canAttach(BlockState pState, BlockPos pPos, Direction pDirection) {
        return false;
    }

    @Override
    public boolean canConnect(BlockState pState, Direction pDirection) {
        // Connects on side DOWN only; canAttach above refuses every side.
        return pDirection == Direction.DOWN;
    }

    protected MapCodec<? extends BaseEntityBlock> codec() {
        // A unit codec encodes no fields and decodes to this same instance, so lampType never
        // passes through the codec.
        return MapCodec.unit(this);
    }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Both interaction hooks route to use(); the item-less one always passes hand MAIN_HAND.
        return PortingInteractions.forItem(use(state, level, pos, player, hand, hit));
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }
}

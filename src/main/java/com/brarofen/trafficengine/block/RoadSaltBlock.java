/*
 * Defines a thin, non-solid salt layer that must rest on a block with a sturdy top face, and a
 * server-side ticker that makes it act on the area around it. On a random chance set by config and
 * the salt's quality, the ticker shuffles the positions near the salt and handles the first one it
 * can affect. Snow or ice there is melted and may wear the salt down to a worse quality. If damage
 * is enabled, dirt, small flowers, crops or saplings there are harmed instead. At most one block
 * changes per successful tick, and the salt's QUALITY state decides both how often it acts and how
 * quickly it wears.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.entity.EmptyBlockEntity;
import com.brarofen.trafficengine.config.ModCommonConfig;
import com.brarofen.trafficengine.data.IterableEnum;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.entity.BlockEntityTicker;

public class RoadSaltBlock extends BaseEntityBlock {
    /**
     * Stored in each block state under the name "quality"; the three values are the enum's
     * serialized names.
     */
    public static final EnumProperty<RoadSaltBlock.RoadSaltQuality> QUALITY = EnumProperty.create("quality", RoadSaltBlock.RoadSaltQuality.class);

    public RoadSaltBlock() {
        super(BlockBehaviour.Properties.of().instabreak().noOcclusion().noCollission().pushReaction(PushReaction.DESTROY).noLootTable().sound(SoundType.GRAVEL));
        // New salt starts FRESH, whose index 0 gives the shortest wait between actions and the
        // slowest wear.
        this.registerDefaultState(this.stateDefinition.any().setValue(QUALITY, RoadSaltQuality.FRESH));
    }

    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A full-width slab one pixel high, so the salt looks and selects like a thin layer.
        return Block.box(0.0, 0.0, 0.0, 16.0, 1, 16.0);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> pBuilder) {
        super.createBlockStateDefinition(pBuilder);
        // Without this line, QUALITY would not exist on the state and the setValue calls would
        // fail.
        pBuilder.add(QUALITY);
    }


    public BlockState updateShape(BlockState pState, Direction pFacing, BlockState pFacingState, LevelAccessor pLevel, BlockPos pCurrentPos, BlockPos pFacingPos) {
        // Only a change below is checked, because support comes only from the block underneath;
        // without it the salt turns to air.
        return pFacing == Direction.DOWN && !this.canSurvive(pState, pLevel, pCurrentPos) ? Blocks.AIR.defaultBlockState() : pState;
    }

    public boolean canSurvive(BlockState state, LevelReader levelReader, BlockPos pos) {
        BlockPos blockpos = pos.below();
        BlockState blockstate = levelReader.getBlockState(blockpos);
        return this.canSurviveOn(levelReader, blockpos, blockstate);
    }

    private boolean canSurviveOn(BlockGetter reader, BlockPos pos, BlockState state) {
        // Any block with a sturdy top face can hold the salt, whatever its type.
        return state.isFaceSturdy(reader, pos, Direction.UP);
    }

    public boolean canBeReplaced(BlockState pState, Fluid pFluid) {
        // Any fluid may flow into the salt's space and replace it.
        return true;
    }

    public boolean canBeReplaced(BlockState pState, BlockPlaceContext pUseContext) {
        // Any block placed here replaces the salt, as with tall grass.
        return true;
    }

    public RenderShape getRenderShape(BlockState pState) {
        return RenderShape.MODEL;
    }

    public BlockEntity newBlockEntity(BlockPos pPos, BlockState pState) {
        // The block entity is needed only so that getTicker is called for this block.
        return new EmptyBlockEntity(pPos, pState);
    }

    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // Clients get no ticker, so every world change happens only on the server.
        return !pLevel.isClientSide ? (level,pos, state, blockEntity) -> {
            int randomTickSpeed = level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING).get();
            // Chance per tick is 1 in SPEED*3*(index+1)/randomTickSpeed, using integer division and
            // at least 1. Example: 10*3*1/3 gives 1 in 10, and a speed of 100 acts every tick. A
            // random tick speed of 0 stops the salt.
            if (randomTickSpeed > 0 && level.getRandom().nextInt(Math.max(1, ModCommonConfig.ROAD_SALT_SPEED.get()*3*(pState.getValue(QUALITY).getIndex() + 1) / randomTickSpeed)) == 0) {
                List<BlockPos> blocks = new ArrayList<>();
                // Covers a box RANGE out on every side but only one block above. For RANGE 2 that
                // is 5 by 4 by 5, or 100 positions.
                BlockPos.betweenClosed(pos.offset(-ModCommonConfig.ROAD_SALT_RANGE.get(), -ModCommonConfig.ROAD_SALT_RANGE.get(), -ModCommonConfig.ROAD_SALT_RANGE.get()), pos.offset(ModCommonConfig.ROAD_SALT_RANGE.get(), 1, ModCommonConfig.ROAD_SALT_RANGE.get())).iterator().forEachRemaining(position -> {
                    // BlockPos.betweenClosed reuses one mutable position, so each entry is copied
                    // before being stored.
                    blocks.add(new BlockPos(position));
                });
                Collections.shuffle(blocks);

                // Act on the first block in range, in shuffled order, that the salt can affect
                Iterator<BlockPos> iterator = blocks.iterator();
                do {
                    BlockPos blockpos = iterator.next();
                    // Keeps a diamond inside the box. With RANGE 2, a corner at (2,1,2) has
                    // distance 5 and is skipped.
                    if (blockpos.distManhattan(pos) <= ModCommonConfig.ROAD_SALT_RANGE.get()) {
                        // Snow and ice are checked first, so a position holding them is always
                        // melted rather than damaged.
                        if (level.getBlockState(blockpos).is(Blocks.SNOW) || level.getBlockState(blockpos).is(Blocks.ICE)) {
                            Block.dropResources(level.getBlockState(blockpos), level, blockpos);
                            level.removeBlock(blockpos, false);
                            // The salt wears with a chance of 1 in PRESERVATION*(index+1). With
                            // PRESERVATION 4, FRESH wears at 1 in 4 and MUDDY at 1 in 8.
                            if (ModCommonConfig.ROAD_SALT_PRESERVATION.get() >= 0 && level.getRandom().nextInt((ModCommonConfig.ROAD_SALT_PRESERVATION.get()) * (pState.getValue(QUALITY).getIndex() + 1)) == 0) {
                                var quality = level.getBlockState(pos).getValue(QUALITY).next();
                                // A next quality with index 0 means the salt is used up, so it is
                                // removed instead of reset.
                                if (quality.getIndex() == 0)
                                    level.removeBlock(pos, false);
                                else
                                    level.setBlockAndUpdate(pos, pState.setValue(QUALITY, quality));
                            }
                            // Returning here limits each successful tick to one change.
                            return;
                        }
                        if (ModCommonConfig.ROAD_SALT_DAMAGE.get()) {
                            // Coarse dirt is left out, so already damaged ground is not picked
                            // again.
                            if (level.getBlockState(blockpos).is(BlockTags.DIRT) && !level.getBlockState(blockpos).is(Blocks.COARSE_DIRT)) {
                                level.setBlockAndUpdate(blockpos, Blocks.COARSE_DIRT.defaultBlockState());
                                return;
                            }
                            if (level.getBlockState(blockpos).is(BlockTags.SMALL_FLOWERS) || level.getBlockState(blockpos).is(BlockTags.CROPS)) {
                                level.removeBlock(blockpos, false);
                                return;
                            }
                            if (!level.getBlockState(blockpos).is(Blocks.DEAD_BUSH) && level.getBlockState(blockpos).is(BlockTags.SAPLINGS)) {
                                level.setBlockAndUpdate(blockpos, Blocks.DEAD_BUSH.defaultBlockState());
                                return;
                            }
                        }
                    }
                } while (iterator.hasNext());
            }
        } : null;
    }

    /**
     * Index drives the tick and wear odds, and the name is the value shown in block states.
     */
    public enum RoadSaltQuality implements StringRepresentable, IterableEnum<RoadSaltQuality> {
        FRESH(0, "fresh"),
        MUDDY(1, "muddy"),
        DILUTED(2, "diluted");

        private final int index;
        private final String name;

        RoadSaltQuality(int index, String name) {
            this.index = index;
            this.name = name;
        }

        public int getIndex() {
            return this.index;
        }

        public String getName() {
            return this.name;
        }

        public String getSerializedName() {
            return this.name;
        }

        @Override
        public RoadSaltQuality[] getValues() {
            // Gives IterableEnum the full list of values, in declaration order, to move through.
            return values();
        }
    }

    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The codec has no fields and always yields this same block instance.
        return MapCodec.unit(this);
    }
}

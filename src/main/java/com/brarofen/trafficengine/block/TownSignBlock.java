/*
 * Adds a VARIANT property and a TownSignBlockEntity to the writable sign behaviour it inherits,
 * extending the parent's constructor and state definition instead of replacing them.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.TownSignVariant;
import com.brarofen.trafficengine.block.entity.TownSignBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.MapColor;

/** A two-faced town entry sign; VARIANT chooses which faces show text. */
public class TownSignBlock extends WritableTrafficSign {
    public enum ETownSignSide {
        FRONT,
        BACK
    }

    /**
     * Kept in the block state rather than the block entity, so changing it is a block state
     * change.
     */
    public static final EnumProperty<TownSignVariant> VARIANT = EnumProperty.create("variant", TownSignVariant.class);

    public TownSignBlock() {
        super(BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_YELLOW)
                .strength(1.0F)
                .sound(SoundType.METAL)
                .noOcclusion());
        // Starts from the default the parent left, so only VARIANT is added to it; new signs show
        // FRONT.
        registerDefaultState(defaultBlockState().setValue(VARIANT, TownSignVariant.FRONT));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Keeps the parent's properties in the definition, or their default values could not be
        // set.
        super.createBlockStateDefinition(builder);
        builder.add(VARIANT);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed town sign gets its own TownSignBlockEntity.
        return new TownSignBlockEntity(pos, state);
    }
}

package com.brarofen.trafficengine.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A FACING-aware speed bump whose shape follows the road axis it spans.
 *
 * <p>Caller passes both an NS shape (where {@code FACING.getAxis() == Z})
 * and an EW shape (where {@code FACING.getAxis() == X}). The outline and
 * collision shapes swap based on the FACING property so the hitbox always
 * lines up with the visible mesh.
 */
public class CustomSpeedBumpBlock extends HorizontalDirectionalBlock {

    /** Shape used when the FACING axis is X. */
    private final VoxelShape shapeEW;
    /** Shape used when the FACING axis is Z. */
    private final VoxelShape shapeNS;

    /** Construct with a per-axis-orientation shape pair. */
    public CustomSpeedBumpBlock(BlockBehaviour.Properties properties,
                                 VoxelShape shapeNS,
                                 VoxelShape shapeEW) {
        super(properties);
        // Sets a default FACING because both shape methods read FACING on every state, including
        // ones not made by placement.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        this.shapeNS = shapeNS;
        this.shapeEW = shapeEW;
    }

    /** Pick the per-FACING outline shape so the hitbox matches the mesh. */
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction dir = state.getValue(FACING);
        // Both facings along Z use shapeNS; both facings along X use shapeEW.
        return dir.getAxis() == Direction.Axis.Z ? shapeNS : shapeEW;
    }

    /**
     * The collision shape uses the same axis rule as the outline above. Change both together or
     * the hitbox and collision will disagree.
     */
    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(FACING).getAxis() == Direction.Axis.Z
                ? shapeNS : shapeEW;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // FACING comes straight from the context's getHorizontalDirection with no reversal, unlike
        // DelineatorBlock.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be registered here, or the default state and both shape lookups on
        // FACING would fail.
        builder.add(FACING);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        // The codec carries no fields. It always yields this same instance, so the shape pair is
        // never serialized.
        return MapCodec.unit(this);
    }
}

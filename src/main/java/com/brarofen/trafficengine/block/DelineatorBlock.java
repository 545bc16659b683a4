package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.IPaintableBlock;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.item.BrushItem;
import com.brarofen.trafficengine.registry.ModBlocks;

import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Delineator: a fixed body plus a tinted reflector. Paint changes only the
 * reflector color. A white reflector is left untinted. Painting works via
 * {@link BrushItem} ({@link #onSetColor}); removing the color resets the
 * reflector to white.
 */
public class DelineatorBlock extends WaterloggableBlock implements IPaintableBlock {

    /**
     * Shares the FACING property object of HorizontalDirectionalBlock instead of declaring its own.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final EnumProperty<DyeColor> REFLECTOR_COLOR =
            EnumProperty.create("reflector_color", DyeColor.class);

    /* Outline shape of the full-height delineator. */
    public static final VoxelShape SHAPE_COMMON = Block.box(6, 0, 6, 10, 16, 10);
    /* Outline shape of the short delineator. */
    public static final VoxelShape SHAPE_SMALL  = Block.box(6, 0, 6, 10, 11, 10);
    /* Culling shape of the full-height delineator. */
    public static final VoxelShape OCCLUSION_COMMON = Block.box(6, 0, 6, 10, 16, 10);
    /* Culling shape of the short delineator. */
    public static final VoxelShape OCCLUSION_SMALL  = Block.box(6, 0, 6, 10, 11, 10);

    private final boolean small;

    /** Creates one full-height or short-height delineator block variant. */
    public DelineatorBlock(boolean small) {
        super(BlockBehaviour.Properties.of()
                .mapColor(MapColor.SNOW)
                .sound(SoundType.BAMBOO)
                .instabreak());
        this.small = small;
        BlockState initial = this.stateDefinition.any().setValue(WATERLOGGED, false).setValue(FACING, Direction.NORTH);
        // Legacy leaves REFLECTOR_COLOR out of its state definition, so the property must be
        // checked before it is set.
        if (initial.hasProperty(REFLECTOR_COLOR)) {
            initial = initial.setValue(REFLECTOR_COLOR, DyeColor.WHITE);
        }
        this.registerDefaultState(initial);
    }

    /* The short model uses the shorter culling shape. */
    public VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // The culling box covers the same 6..10 in X and Z as the outline.
        // Neither shape depends on state.
        return isSmall() ? OCCLUSION_SMALL : OCCLUSION_COMMON;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return isSmall() ? SHAPE_SMALL : SHAPE_COMMON;
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        FluidState fluid = ctx.getLevel().getFluidState(ctx.getClickedPos());
        // Only a fluid whose type is exactly WATER waterlogs the placed state.
        boolean isWater = fluid.getType() == Fluids.WATER;
        // FACING is the reverse of the context's getHorizontalDirection.
        return this.defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite())
                .setValue(WATERLOGGED, isWater);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING);
        // This is an overridable hook so Legacy can drop REFLECTOR_COLOR while keeping WATERLOGGED
        // and FACING.
        this.addReflectorColor(builder);
    }

    protected void addReflectorColor(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(REFLECTOR_COLOR);
    }

    public static int reflectorTint(BlockState state, int tintIndex) {
        // Only tint index 0 is tinted. Every other index gets opaque white, which leaves it
        // unchanged.
        if (tintIndex != 0) return 0xFFFFFFFF;
        // There is no property check here, so states without REFLECTOR_COLOR must not reach this
        // method.
        DyeColor dye = state.getValue(REFLECTOR_COLOR);
        if (dye == DyeColor.WHITE) return 0xFFFFFFFF;
        // The dye's getId id is used as the PaintColor index, the inverse of the byId
        // mapping in onSetColor.
        return PaintColor.getByIndex(dye.getId()).getTextureARGB();
    }

    private BlockState paintedState(BlockState current, DyeColor dye) {
        if (current.hasProperty(REFLECTOR_COLOR)) {
            return current.setValue(REFLECTOR_COLOR, dye);
        }
        // States without a reflector color are swapped for the paintable block.
        Block canonical = small
                ? ModBlocks.SMALL_WHITE_DELINEATOR.get()
                : ModBlocks.WHITE_DELINEATOR.get();
        // FACING and WATERLOGGED carry over from the old state. The replacement block is expected
        // to have REFLECTOR_COLOR.
        return canonical.defaultBlockState()
                .setValue(FACING, current.getValue(FACING))
                .setValue(WATERLOGGED, current.getValue(WATERLOGGED))
                .setValue(REFLECTOR_COLOR, dye);
    }

    private boolean paint(Level level, BlockPos pos, BlockState current, DyeColor dye) {
        BlockState next = paintedState(current, dye);
        // Setting an unchanged value returns the same state instance, so repainting with the
        // current color reports failure.
        if (next == current) return false;
        // The client reports success without touching the world. Only the server sets the block
        // and plays the sound.
        if (level.isClientSide) return true;
        // The sound plays only when the block set succeeds.
        if (!level.setBlockAndUpdate(pos, next)) return false;
        level.playSound(null, pos, SoundEvents.SLIME_BLOCK_PLACE, SoundSource.BLOCKS, 0.8F, 1.0F);
        return true;
    }

    @Override
    public InteractionResult onSetColor(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        PaintColor color = BrushItem.getColor(ctx.getItemInHand());
        DyeColor dye;
        if (color == PaintColor.NONE) {
            dye = DyeColor.WHITE;
        } else {
            dye = DyeColor.byId(color.getIndex());
        }
        // paint returning true maps to SUCCESS, and anything else to FAIL.
        return paint(level, pos, level.getBlockState(pos), dye) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
    }

    @Override
    public void onRemoveColor(BlockState state, Level level, BlockPos pos, Player player) {
        // The result of paint is ignored here.
        paint(level, pos, state, DyeColor.WHITE);
    }

    public boolean isPathfindable(BlockState state, PathComputationType type) {
        // Returns false for every PathComputationType type.
        return false;
    }

    @Override
    public BlockState updateShape(BlockState state, Direction facing, BlockState facingState,
                               LevelAccessor level, BlockPos currentPos, BlockPos facingPos) {
        // Losing support below replaces the block with the default state of AIR. All other
        // updates go to super.
        if (facing == Direction.DOWN
                && !this.canSurvive(state, level, currentPos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, facing, facingState, level, currentPos, facingPos);
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Support means the block below has a sturdy upward face.
        return canSupportCenter(level, pos.below(), Direction.UP);
    }

    public boolean isSmall() { return small; }

    /** Delineator variant whose state has no reflector color property. */
    public static final class Legacy extends DelineatorBlock {
        public Legacy(boolean small) {
            // Runs the parent constructor, where the property check skips REFLECTOR_COLOR.
            super(small);
        }

        @Override
        protected void addReflectorColor(StateDefinition.Builder<Block, BlockState> builder) {
            // Do not add REFLECTOR_COLOR to the legacy state definition.
        }
    }
}

/*
 * Defines a six-block curved pole whose parts are placed, checked and removed together around a
 * master part 0. Placement first checks all six positions. It then writes them with a thread-local
 * EDITING flag set, so the removal and re-check hooks stay quiet, and rolls the writes back on
 * failure. Afterwards, each neighbour change schedules a tick in which a part confirms that the
 * master and every loaded sibling still match, and tears the assembly down otherwise. Parts 0 and
 * 3 carry saddles whose SIGN_MOUNTS bits record attached curved signs; sign positions queued per
 * level are drained after each level tick, at most 64 at a time, and prompt the saddle to recount.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.ITrafficPostLike;
import com.brarofen.trafficengine.blueprint.BlueprintPlacement;
import com.brarofen.trafficengine.util.LoadedRoadData;
import com.mojang.serialization.MapCodec;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;

import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A curved traffic pole made of six blocks. Part 0 is the master block; the other parts are
 * placed relative to it along FACING and upward.
 */
public final class CurvedTrafficPoleBlock extends Block implements SimpleWaterloggedBlock, ITrafficPostLike {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Index into OFFSETS and BOXES; its range of 0 to 5 matches the six rows of each.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 5);
    /**
     * Set only on parts 4 and 5 when the block below needs a socket; it adds the lower stub to the
     * shape.
     */
    public static final BooleanProperty LAMP_SUPPORT = BooleanProperty.create("lamp_support");
    /**
     * Set only on parts 4 and 5 when the block above needs a socket; it adds the upper stub to the
     * shape.
     */
    public static final BooleanProperty TOP_SUPPORT = BooleanProperty.create("top_support");
    /** One bit per horizontal side (counted clockwise from {@code FACING}) holding a sign mounted on the saddle. */
    public static final IntegerProperty SIGN_MOUNTS = IntegerProperty.create("sign_mounts", 0, 15);
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /**
     * Per part, {blocks up, negated blocks along FACING} from the master; part 5 is {1, -3}, so it
     * sits one block up and three blocks forward.
     */
    private static final int[][] OFFSETS = {
            {0, 0}, {1, 0}, {0, -1}, {1, -1}, {1, -2}, {1, -3}
    };

    /**
     * Per-part boxes in pixel units (0 to 16), modelled for one facing and rotated later; the last
     * box of part 5 is the downward stub and is left out of its base shape.
     */
    private static final double[][][] BOXES = {
            {{7, 0, 6.4286096, 9, 4.9341457, 9},
                    {7, 4.4301897, 4.7294774, 9, 9.6610565, 8.3640755},
                    {7, 8.7077482, 1.952676,
                            9, 13.992044, 6.4876592},
                    {7, 12.6753271, 0, 9, 16, 3.4580852},
                    {7, 15.239602, 0, 9, 16, 0.6494574}},
            {{7, 0, 0, 9, 0.760398, 3.4580852},
                    {7, 0, 0, 9, 1.7652172, 0.6494574}},
            {{7, 12.6753271, 15.3505426, 9, 16, 16},
                    {7, 15.239602, 14.1912852, 9, 16, 16}},
            {{7, 0, 15.3505426, 9, 0.760398, 16},
                    {7, 0, 14.1912852, 9, 1.7652172, 16},
                    {7, 0.1759083, 9.582974, 9, 4.8459464, 15.4054092},
                    {7, 3.064595, 4.3044434, 9, 7.1265156, 10.4922524},
                    {7, 5.2197019, 0, 9, 8.5274977, 4.9078184}},
            {{7, 5.2197019, 14.5623983, 9, 8.5274977, 16},
                    {7, 6.5501958, 8.5835921, 9, 9, 14.8628602},
                    {7, 7, 0, 9, 9, 8.5835921}},
            {{7, 7, 9, 9, 9, 16}, {7, 7, 7, 9, 9, 9},
                    {7, 7, 0, 9, 9, 7},
                    {7, 0, 7, 9, 7, 9}}
    };

    // Small centre cube used for breaking, not the full pole body.
    private static final VoxelShape BREAK_SHAPE = box(7, 7, 7, 9, 9, 9);

    /**
     * Returns the shared centre cube whatever the part or facing.
     */
    public static VoxelShape destructionShape() {
        return BREAK_SHAPE;
    }

    /**
     * Indexed by part, support bits (1 lower, 2 upper) and 2D facing value; only the rows for
     * parts 4 and 5 are filled.
     */
    private static final VoxelShape[][][] MOUNTED_SHAPES = new VoxelShape[OFFSETS.length][4][4];
    /**
     * Base shape for each part and 2D facing value.
     */
    private static final VoxelShape[][] SHAPES = new VoxelShape[OFFSETS.length][4];
    /**
     * Saddle shapes by variant (0 for part 0, 1 for part 3), SIGN_MOUNTS mask and facing; mask 0
     * is never filled, because getShape falls back to SHAPES when no bit is set.
     */
    private static final VoxelShape[][][] SIGN_SHAPES = new VoxelShape[2][16][4];
    /**
     * Brace geometry per variant and relative side, using the same bit positions as SIGN_MOUNTS.
     */
    private static final VoxelShape[][] SIGN_BRACES = {
            { // Saddle of part 0, one brace per side.
                    Shapes.or(box(7.2866, 7.175787, 4.624995, 8.7134, 8.002244, 5.082738),
                            box(7.51, 7.362244, 3.9, 8.49, 8.28, 4.624995)),
                    Shapes.or(box(9.23, 7.36644, 5.268807, 9.719203, 8.63356, 6.896341),
                            box(9.719203, 7.68, 5.916341, 12.1, 8.32, 8.43)),
                    Shapes.or(box(7.2866, 8.076638, 7.075018, 8.7134, 8.824213, 7.83778),
                            box(7.51, 7.72, 7.83778, 8.49, 8.716638, 12.1)),
                    Shapes.or(box(6.242128, 7.36644, 5.268807, 6.77, 8.63356, 6.922225),
                            box(3.9, 7.68, 5.942225, 6.242128, 8.32, 8.43))
            },
            { // Saddle of part 3, braces only on the two side faces.
                    Shapes.empty(),
                    Shapes.or(box(9.23, 4.080521, 7.407769, 9.620643, 5.54458, 8.592231),
                            box(9.620643, 4.90458, 7.51, 12.1, 8.28, 8.49)),
                    Shapes.empty(),
                    Shapes.or(box(6.399217, 4.080521, 7.407769, 6.77, 5.522349, 8.592231),
                            box(3.9, 4.882349, 7.51, 6.399217, 8.28, 8.49))
            }
    };

    // Band around each saddle (index 0 for part 0, 1 for part 3), rotated by FACING.
    private static final VoxelShape[] SIGN_BANDS = {
            box(6.77, 7.099947, 4.75856, 9.23, 8.900053, 7.399196),
            box(6.77, 3.467109, 7.090643, 9.23, 6.10747, 8.909357)
    };

    /**
     * Caps how many queued sign positions one level handles per tick, so large batches spread over
     * later ticks.
     */
    private static final int SIGN_MOUNTS_PER_TICK = 64;
    /**
     * Pending sign positions per level; the concurrent collections let adds and the tick-time
     * drain work without extra locking.
     */
    private static final ConcurrentHashMap<ServerLevel, Queue<BlockPos>> PENDING_SIGN_MOUNTS = new ConcurrentHashMap<>();

    static {
        // Registered once, when the class initialises. The listener runs after each server level
        // tick, and the unload hook drops that level's queue so no positions outlive it.
        TickEvent.SERVER_LEVEL_POST.register(level -> processSignMounts((ServerLevel) level));
        LifecycleEvent.SERVER_LEVEL_UNLOAD.register(PENDING_SIGN_MOUNTS::remove);

        // Builds every shape table once; each entry is rotated to all four horizontal facings and
        // stored by 2D data value.
        for (int i = 0; i < BOXES.length; i++) {
            VoxelShape shape = Shapes.empty();
            // Part 5 leaves out its last box, the stub below, which comes back only through the
            // lamp-support variants.
            int boxCount = BOXES[i].length - (i == 5 ? 1 : 0);
            for (int j = 0; j < boxCount; j++) {
                double[] b = BOXES[i][j];
                shape = Shapes.or(shape, box(b[0], b[1], b[2], b[3], b[4], b[5]));
            }
            shape = shape.optimize();
            for (Direction direction : Direction.Plane.HORIZONTAL)
                SHAPES[i][direction.get2DDataValue()] = RailingGeometry.rotate(shape, direction);
            // Saddle parts 0 and 3 get a band plus one brace per set mount bit, for masks 1 to 15.
            if (hasSignSaddle(i)) {
                int variant = i == 0 ? 0 : 1;
                VoxelShape saddle = Shapes.or(shape, SIGN_BANDS[variant]);
                for (int mounts = 1; mounts < 16; mounts++) {
                    // Bits 0 and 2 are the faces along FACING, which part 3 does not accept, so
                    // any mask using them is skipped; e.g. 0b1010 is built but 0b0011 is not.
                    if (i == 3 && (mounts & 0b0101) != 0)
                        continue; // the side saddle carries only two connector arms
                    VoxelShape signShape = saddle;
                    for (int side = 0; side < 4; side++)
                        if ((mounts & 1 << side) != 0)
                            signShape = Shapes.or(signShape, SIGN_BRACES[variant][side]);
                    signShape = signShape.optimize();
                    for (Direction direction : Direction.Plane.HORIZONTAL)
                        SIGN_SHAPES[variant][mounts][direction.get2DDataValue()] =
                                RailingGeometry.rotate(signShape, direction);
                }
            }
            // Only parts 4 and 5 get the support variants.
            if (i != 4 && i != 5)
                continue;
            // floorSupport uses the same two-bit code that getShape builds: 1 adds the lower stub
            // from y 0 to 7, 2 adds the upper stub from y 8.96 to 16, and 3 adds both.
            for (int floorSupport = 0; floorSupport < 4; floorSupport++) {
                VoxelShape supportedShape = shape;
                if ((floorSupport & 1) != 0)
                    supportedShape = Shapes.or(supportedShape, box(7, 0, 7, 9, 7, 9));
                if ((floorSupport & 2) != 0)
                    supportedShape = Shapes.or(supportedShape, box(7, 8.96, 7, 9, 16, 9));
                supportedShape = supportedShape.optimize();
                for (Direction direction : Direction.Plane.HORIZONTAL)
                    MOUNTED_SHAPES[i][floorSupport][direction.get2DDataValue()] =
                            RailingGeometry.rotate(supportedShape, direction);
            }
        }
    }

    /**
     * A metal pole that needs the correct tool to drop; PushReaction.BLOCK keeps pistons from
     * moving any part away from the rest of the assembly.
     */
    public CurvedTrafficPoleBlock() {
        super(Properties.of()
                .mapColor(MapColor.METAL)
                .strength(2.5F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.METAL)
                .noOcclusion()
                .pushReaction(PushReaction.BLOCK));

        // The default state is a dry master facing north with no supports or mounts; placement
        // sets FACING and PART for each position.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PART, 0)
                .setValue(WATERLOGGED, false)
                .setValue(LAMP_SUPPORT, false)
                .setValue(TOP_SUPPORT, false)
                .setValue(SIGN_MOUNTS, 0));
    }

    /**
     * Always six, the number of OFFSETS rows.
     */
    public static int partCount() {
        return OFFSETS.length;
    }

    /**
     * Steps -OFFSETS[part][1] blocks along facing, then OFFSETS[part][0] blocks up; e.g. a master
     * at (0,64,0) facing north puts part 4 {1,-2} at (0,65,-2).
     */
    public static BlockPos partPos(BlockPos masterPos, Direction facing, int part) {
        return masterPos.relative(facing, -OFFSETS[part][1]).above(OFFSETS[part][0]);
    }

    /**
     * Inverse of partPos: steps back against FACING and then down; part 4 at (0,65,-2) facing
     * north gives (0,64,0).
     */
    public static BlockPos masterPos(BlockPos partPos, BlockState state) {
        int[] offset = OFFSETS[state.getValue(PART)];
        return partPos.relative(state.getValue(FACING), offset[1]).below(offset[0]);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        int part = state.getValue(PART);
        int facing = state.getValue(FACING).get2DDataValue();
        // A saddle part with at least one mount uses SIGN_SHAPES; otherwise the plain or support
        // shape is chosen below.
        if (hasSignSaddle(part)) {
            int mounts = state.getValue(SIGN_MOUNTS);
            // Masking keeps part 3 on the masks built for it; e.g. a stored 0b0111 becomes 0b0010,
            // while 0b0101 becomes 0 and falls through to SHAPES.
            if (part == 3)
                mounts &= 0b1010; // part 3 only has shapes for its two side faces
            if (mounts != 0)
                return SIGN_SHAPES[part == 0 ? 0 : 1][mounts][facing];
        }
        if (part != 4 && part != 5)
            return SHAPES[part][facing];

        // LAMP_SUPPORT contributes 1 and TOP_SUPPORT 2, so with both set row 3 is selected.
        int support = (state.getValue(LAMP_SUPPORT) ? 1 : 0) | (state.getValue(TOP_SUPPORT) ? 2 : 0);
        return MOUNTED_SHAPES[part][support][facing];
    }

    @Override
    public VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // An empty occlusion shape means the pole never hides neighbouring faces.
        return Shapes.empty();
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        // Waterlogged parts report a still water source; other parts defer to the base block.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // These six properties give 4 x 6 x 2 x 2 x 2 x 16 = 3072 states.
        builder.add(FACING, PART, WATERLOGGED, LAMP_SUPPORT, TOP_SUPPORT, SIGN_MOUNTS);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The player's horizontal facing becomes FACING; returning null cancels placement when any
        // of the six positions is unusable.
        Direction facing = context.getHorizontalDirection();
        return canPlaceAssembly(context, facing) ? defaultBlockState().setValue(FACING, facing) : null;
    }

    /**
     * Walks the six positions in part order and returns false at the first one that is unloaded,
     * outside the world or border, not buildable by the player, holding a block entity, not
     * replaceable, or blocked by an entity.
     */
    public boolean canPlaceAssembly(BlockPlaceContext context, Direction facing) {
        Level level = context.getLevel();
        BlockPos masterPos = context.getClickedPos();
        Player player = context.getPlayer();

        for (int part = 0; part < OFFSETS.length; part++) {
            BlockPos pos = partPos(masterPos, facing, part);
            if (!level.isLoaded(pos) || !level.isInWorldBounds(pos) || !level.getWorldBorder().isWithinBounds(pos))
                return false;
            // Without a player, the permission checks are skipped and obstruction uses an empty
            // collision context.
            if (player != null && (!player.mayBuild() || !level.mayInteract(player, pos)))
                return false;

            BlockState old = level.getBlockState(pos);
            if (old.hasBlockEntity() || !old.canBeReplaced(BlockPlaceContext.at(context, pos, context.getClickedFace())))
                return false;

            // The obstruction test uses the exact state the part would get, so its support stubs
            // count.
            BlockState placed = stateFor(level, pos, facing, part);
            if (!level.isUnobstructed(placed, pos, player == null ? CollisionContext.empty() : CollisionContext.of(player)))
                return false;
        }
        return true;
    }

    /**
     * Waterlogs a part when water already stands there, and sets the support flags only for parts
     * 4 and 5, from the blocks directly below and above.
     */
    private BlockState stateFor(Level level, BlockPos pos, Direction facing, int part) {
        return defaultBlockState()
                .setValue(FACING, facing)
                .setValue(PART, part)
                .setValue(WATERLOGGED, level.getFluidState(pos).getType() == Fluids.WATER)
                .setValue(LAMP_SUPPORT, (part == 4 || part == 5)
                        && needsLowerSocket(level.getBlockState(pos.below())))
                .setValue(TOP_SUPPORT, (part == 4 || part == 5)
                        && needsUpperSocket(level.getBlockState(pos.above())));
    }

    /**
     * Takes FACING from the state chosen at placement and runs the checks again before writing
     * anything.
     */
    public boolean placeAssembly(BlockPlaceContext context, BlockState clickedState) {
        Direction facing = clickedState.getValue(FACING);
        if (!canPlaceAssembly(context, facing))
            return false;

        Level level = context.getLevel();
        BlockPos masterPos = context.getClickedPos();
        // Old states are kept so that a failed write can be undone.
        BlockState[] old = new BlockState[OFFSETS.length];
        int changed = 0;
        boolean success = false;
        // EDITING stops onRemove from tearing parts down and updateShape from scheduling checks
        // while the parts overwrite each other's positions.
        EDITING.set(true);
        try {
            for (int part = 0; part < OFFSETS.length; part++) {
                BlockPos pos = partPos(masterPos, facing, part);
                old[part] = level.getBlockState(pos);
                BlockState placed = stateFor(level, pos, facing, part);
                // Writes without neighbour updates; those are sent only once all six parts stand.
                if (!level.setBlock(pos, placed, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE))
                    return false;
                changed++;
            }
            success = true;
        } finally {
            // On failure, changed counts the parts written, and they are restored newest first;
            // e.g. a failure at part 3 restores parts 2, 1 and 0.
            if (!success)
                for (int part = changed - 1; part >= 0; part--)
                    level.setBlock(partPos(masterPos, facing, part), old[part], Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            EDITING.remove();
        }

        // Once the whole assembly exists, each part updates its neighbours' shapes and notifies
        // them.
        for (int part = 0; part < OFFSETS.length; part++) {
            BlockPos pos = partPos(masterPos, facing, part);
            BlockState state = level.getBlockState(pos);
            state.updateNeighbourShapes(level, pos, Block.UPDATE_CLIENTS);
            level.updateNeighborsAt(pos, this);
        }
        return true;
    }

    /**
     * A position belongs to this assembly only if it holds this block with the same FACING and the
     * expected PART.
     */
    private boolean matches(BlockState state, Direction facing, int part) {
        return state.is(this) && state.getValue(FACING) == facing && state.getValue(PART) == part;
    }

    /**
     * Per-thread flag for assembly edits in progress; remove() resets it to false on the thread
     * that set it.
     */
    private static final ThreadLocal<Boolean> EDITING = ThreadLocal.withInitial(() -> false);

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        super.onRemove(state, level, pos, newState, moved);
        // Skipped on the client, when the new state is this block (a property change such as
        // SIGN_MOUNTS), during an assembly edit, and while a blueprint is being written.
        if (level.isClientSide || newState.is(this) || EDITING.get() || BlueprintPlacement.writing())
            return;

        BlockPos masterPos = masterPos(pos, state);
        Direction facing = state.getValue(FACING);
        // A non-master part hands removal to the master and destroys it with drops; the master's
        // own onRemove then clears the remaining parts.
        if (state.getValue(PART) != 0) {
            if (!level.isLoaded(masterPos))
                return;
            BlockState master = level.getBlockState(masterPos);
            if (matches(master, facing, 0))
                level.destroyBlock(masterPos, true);
            return;
        }

        // With EDITING set, each child's onRemove returns early instead of looking back up to the
        // master.
        EDITING.set(true);
        try {
            for (int part = 1; part < OFFSETS.length; part++) {
                BlockPos child = partPos(masterPos, facing, part);
                if (!level.isLoaded(child))
                    continue;
                BlockState childState = level.getBlockState(child);
                // Matching children become their fluid's block, water for a waterlogged part and
                // air otherwise, without drops of their own.
                if (matches(childState, facing, part))
                    level.setBlock(child, childState.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
            }
        } finally {
            EDITING.remove();
        }
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // In creative, breaking a non-master part first removes the master without drops, so the
        // later onRemove finds no matching master to destroy with drops.
        if (!level.isClientSide && player.isCreative() && state.getValue(PART) != 0) {
            BlockPos master = masterPos(pos, state);
            if (level.isLoaded(master) && matches(level.getBlockState(master), state.getValue(FACING), 0))
                level.destroyBlock(master, false);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Keeps the water in a waterlogged part flowing.
        if (state.getValue(WATERLOGGED))
            level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        // On the server, any neighbour change outside an assembly edit queues a check tick one
        // game tick later.
        if (!level.isClientSide() && !EDITING.get())
            level.scheduleTick(pos, this, 1);

        // Parts 4 and 5 recompute a socket flag when the neighbour below or above changes.
        if (state.getValue(PART) == 4 || state.getValue(PART) == 5) {
            if (direction == Direction.DOWN)
                return state.setValue(LAMP_SUPPORT, needsLowerSocket(neighborState));
            if (direction == Direction.UP)
                return state.setValue(TOP_SUPPORT, needsUpperSocket(neighborState));
        }
        return state;
    }

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Checks the assembly from this part's point of view, then refreshes the saddle mounts.
        BlockPos master = masterPos(pos, state);
        Direction facing = state.getValue(FACING);
        if (!level.isLoaded(master))
            return; // the master's chunk is not loaded, so nothing can be checked

        // If the master is missing or different, only this part is removed, leaving its water if
        // it had any.
        if (!matches(level.getBlockState(master), facing, 0)) {
            level.setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
            return;
        }

        // Any loaded position not holding its expected part destroys the master with drops, which
        // clears the rest; unloaded positions are skipped rather than treated as broken.
        for (int part = 0; part < OFFSETS.length; part++) {
            BlockPos child = partPos(master, facing, part);
            if (!level.isLoaded(child))
                continue;

            BlockState childState = level.getBlockState(child);
            if (!matches(childState, facing, part)) {
                level.destroyBlock(master, true);
                return;
            }
        }
        // A surviving saddle recounts its signs; UPDATE_CLIENTS only sends the change, and
        // onRemove ignores it because the block stays the same.
        if (hasSignSaddle(state.getValue(PART))) {
            int mounts = findSignMounts(state, level, pos);
            if (state.getValue(SIGN_MOUNTS) != mounts)
                level.setBlock(pos, state.setValue(SIGN_MOUNTS, mounts), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation turns only FACING; SIGN_MOUNTS is stored relative to FACING, so its bits need
        // no change.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        if (mirror == Mirror.NONE)
            return state;
        // Front and back bits 0 and 2 stay, and the side bits 1 and 3 swap, so 0b0010 becomes
        // 0b1000 and 0b0011 becomes 0b1001.
        int mounts = state.getValue(SIGN_MOUNTS);
        int mirrored = mounts & 0b0101 | (mounts & 0b0010) << 2 | (mounts & 0b1000) >> 2;
        // FACING is then turned by the rotation that the mirror implies for it.
        return state.rotate(mirror.getRotation(state.getValue(FACING))).setValue(SIGN_MOUNTS, mirrored);
    }

    public static boolean isMountingPost(BlockState state, Direction face) {
        // Sign posts accept every face; of the pole, only parts 0, 4 and 5 accept any face, and
        // parts 1, 2 and 3 never do.
        if (state.getBlock() instanceof TrafficSignPostBlock)
            return true;
        if (!(state.getBlock() instanceof CurvedTrafficPoleBlock))
            return false;
        int part = state.getValue(PART);
        return (face == Direction.UP && (part == 4 || part == 5))
                || (face == Direction.DOWN && (part == 0 || part == 4 || part == 5))
                || (part == 0 && face.getAxis().isHorizontal())
                || ((part == 4 || part == 5) && face.getAxis().isHorizontal());
    }

    /** Horizontal faces only; part 3 accepts just the faces across its {@code FACING} axis. */
    public static boolean isTrafficSignMount(BlockState state, Direction face) {
        // For part 3 facing north, the accepted east and west faces map to mount bits 0b0010 and
        // 0b1000, the only bits getShape keeps for it.
        if (!face.getAxis().isHorizontal())
            return false;
        if (state.getBlock() instanceof CurvedTrafficPoleBlock && state.getValue(PART) == 3)
            return face.getAxis() != state.getValue(FACING).getAxis();
        return isMountingPost(state, face);
    }

    /**
     * Parts 0 and 3 are the only parts with saddle bands.
     */
    private static boolean hasSignSaddle(int part) {
        return part == 0 || part == 3;
    }

    /** Whether a sign on this face of the support is mounted on one of the pole's saddle bands. */
    static boolean usesSignBand(BlockState state, Direction face) {
        // True on every horizontal face of part 0 and on the two side faces of part 3.
        return state.getBlock() instanceof CurvedTrafficPoleBlock
                && hasSignSaddle(state.getValue(PART))
                && isTrafficSignMount(state, face);
    }

    /**
     * The bit index is the face's 2D value minus FACING's, wrapped to 0 to 3; facing north (2)
     * with face south (0) gives (0 - 2) & 3 = 2, so bit 0b0100.
     */
    private static int mountBit(Direction postFacing, Direction face) {
        return 1 << (face.get2DDataValue() - postFacing.get2DDataValue() & 3);
    }

    /**
     * Rebuilds the mask from neighbouring signs; a face counts when the block there has
     * CURVED_MOUNT, is post-mounted and faces away from the pole along that face.
     */
    private static int findSignMounts(BlockState post, ServerLevel level, BlockPos postPos) {
        Direction facing = post.getValue(FACING);
        int previous = post.getValue(SIGN_MOUNTS);
        int mounts = 0;
        for (Direction face : Direction.Plane.HORIZONTAL) {
            if (!usesSignBand(post, face))
                continue;
            int bit = mountBit(facing, face);
            BlockPos signPos = postPos.relative(face);
            LevelChunk chunk = LoadedRoadData.chunk(level, signPos);
            if (chunk == null) {
                mounts |= previous & bit; // keep the old bit while the neighbour is not loaded
                continue;
            }
            BlockState sign = chunk.getBlockState(signPos);
            if (sign.hasProperty(TrafficSignBlock.CURVED_MOUNT)
                    && sign.getValue(TrafficSignBlock.POST_MOUNTED)
                    && sign.getValue(TrafficSignBlock.FACING) == face)
                mounts |= bit;
        }
        return mounts;
    }

    /**
     * Stores an immutable copy, so a mutable position the caller reuses cannot shift the queued
     * entry.
     */
    public static void queueSignMount(ServerLevel level, BlockPos signPos) {
        PENDING_SIGN_MOUNTS.computeIfAbsent(level, ignored -> new ConcurrentLinkedQueue<>())
                .add(signPos.immutable());
    }

    /**
     * Returns at once for a level with no queue, and stops early once the queue runs empty.
     */
    private static void processSignMounts(ServerLevel level) {
        Queue<BlockPos> pending = PENDING_SIGN_MOUNTS.get(level);
        if (pending == null)
            return;
        // Entries beyond the 64th wait for the next tick, in arrival order.
        for (int served = 0; served < SIGN_MOUNTS_PER_TICK; served++) {
            BlockPos signPos = pending.poll();
            if (signPos == null)
                return;
            BlockState sign = LoadedRoadData.blockState(level, signPos);
            if (!(sign.getBlock() instanceof TrafficSignBlock) || !sign.getValue(TrafficSignBlock.POST_MOUNTED))
                continue; // no longer a post-mounted sign
            Direction support = sign.getValue(TrafficSignBlock.FACING);
            // The supporting block sits behind the sign, opposite its FACING.
            BlockPos postPos = signPos.relative(support.getOpposite());
            LevelChunk postChunk = LoadedRoadData.chunk(level, postPos);
            if (postChunk == null)
                continue; // the supporting block is not loaded
            BlockState post = postChunk.getBlockState(postPos);
            // A different state instance means the sign's hardware must be rewritten to suit its
            // post.
            BlockState normalized = TrafficSignBlock.withPostHardware(sign, post);
            if (normalized != sign)
                level.setBlock(signPos, normalized, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            // Let the saddle recount its mounts when this sign's bit is not set yet.
            if (normalized.hasProperty(TrafficSignBlock.CURVED_MOUNT)
                    && usesSignBand(post, support)
                    && (post.getValue(SIGN_MOUNTS) & mountBit(post.getValue(FACING), support)) == 0)
                level.scheduleTick(postPos, post.getBlock(), 1);
        }
    }

    /**
     * Decides whether the block above a part 4 or 5 needs the upper stub; compact warning lights
     * never do, and any block not matched here falls back to the lower-socket rules.
     */
    private static boolean needsUpperSocket(BlockState neighbor) {
        if (neighbor.getBlock() instanceof WarningLightBlock && neighbor.getValue(WarningLightBlock.COMPACT))
            return false;
        if (neighbor.getBlock() instanceof ChevronPanelBlock)
            return true;
        if (neighbor.getBlock() instanceof LedDeviceBlock)
            return !neighbor.getValue(LedDeviceBlock.WALL_MOUNTED)
                    && !neighbor.getValue(LedDeviceBlock.POST_ABOVE);
        return needsLowerSocket(neighbor);
    }

    /**
     * Signs need a socket only when free-standing, neither post- nor wall-mounted, and LED devices
     * only when not wall-mounted and with POST_ABOVE set.
     */
    private static boolean needsLowerSocket(BlockState neighbor) {
        if (neighbor.getBlock() instanceof WarningLightBlock && neighbor.getValue(WarningLightBlock.COMPACT))
            return false;
        if (neighbor.getBlock() instanceof TrafficLightBlock || neighbor.getBlock() instanceof TrafficSignPostBlock)
            return true;
        if (neighbor.getBlock() instanceof RoadInformationSignBlock)
            return !(neighbor.getValue(RoadInformationSignBlock.POST_MOUNTED)
                    || neighbor.getValue(RoadInformationSignBlock.WALL_MOUNTED));
        if (neighbor.getBlock() instanceof TrafficSignBlock)
            return !(neighbor.getValue(TrafficSignBlock.POST_MOUNTED)
                    || neighbor.getValue(TrafficSignBlock.WALL_MOUNTED));
        return neighbor.getBlock() instanceof LedDeviceBlock
                && !neighbor.getValue(LedDeviceBlock.WALL_MOUNTED)
                && neighbor.getValue(LedDeviceBlock.POST_ABOVE);
    }

    /** Accepts the same faces as {@link #isMountingPost} does for this pole. */
    @Override
    public boolean canConnect(BlockState state, Direction face) {
        // Parts 1, 2 and 3 connect on no face, part 0 on down and horizontal faces, and parts 4
        // and 5 on every face.
        int part = state.getValue(PART);
        return (face == Direction.UP && (part == 4 || part == 5))
                || (face == Direction.DOWN && (part == 0 || part == 4 || part == 5))
                || (part == 0 && face.getAxis().isHorizontal())
                || ((part == 4 || part == 5) && face.getAxis().isHorizontal());
    }

    @Override
    public boolean canAttach(BlockState state, BlockPos target, Direction face) {
        // The target position is not consulted; only the face decides.
        return canConnect(state, face);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        // A unit codec holds no fields and always yields this block instance.
        return MapCodec.unit(this);
    }
}

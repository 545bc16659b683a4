/*
 * Implements a road sign block in four kinds that can stand on its own carrier pole, sit on the
 * side of a post, lie flat on a wall, or hang below a curved pole. Placement and each neighbor
 * update set a facing, an optional diagonal, and flags for those mounting modes. getShape reads
 * these flags from a shape table that the constructor builds once. A wrench opens the sign's edit
 * screen on the client.
 */
package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.data.DiagonalVoxelShapes;
import com.brarofen.trafficengine.block.data.ITrafficPostLike;
import com.brarofen.trafficengine.block.entity.RoadInformationSignBlockEntity;
import com.brarofen.trafficengine.client.ClientWrapper;
import com.brarofen.trafficengine.registry.ModItemTags;

import java.util.HashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class RoadInformationSignBlock extends WritableTrafficSign implements ITrafficPostLike {
    /**
     * Kind sets plate width, height and thickness, row and text limits, and whether hanging and
     * upper connections change the shape; VARIABLE_SPEED ignores both.
     */
    public enum Kind {
        HIGHWAY,
        DIRECTION,
        VARIABLE_SPEED,
        LARGE
    }

    /**
     * True only for an upright, non-hanging sign whose block above is an ITrafficPostLike that
     * accepts a connection from below.
     */
    public static final BooleanProperty UP = BooleanProperty.create("upper_connection");
    public static final BooleanProperty POST_MOUNTED = BooleanProperty.create("post_mounted");
    public static final BooleanProperty WALL_MOUNTED = BooleanProperty.create("wall_mounted");
    public static final BooleanProperty DIAGONAL = BooleanProperty.create("diagonal");
    public static final BooleanProperty HANGING = BooleanProperty.create("hanging");

    private final Kind kind;
    /**
     * Indexed as [2D facing][POST_MOUNTED][UP][WALL_MOUNTED][DIAGONAL][HANGING], the same order
     * getShape reads the state in.
     */
    private final VoxelShape[][][][][][] shapes = new VoxelShape[4][2][2][2][2][2];

    public RoadInformationSignBlock(Kind kind) {
        super(BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(1.2F)
                .sound(SoundType.METAL)
                .noOcclusion());
        this.kind = kind;
        registerDefaultState(defaultBlockState()
                .setValue(UP, false)
                .setValue(POST_MOUNTED, false)
                .setValue(WALL_MOUNTED, false)
                .setValue(DIAGONAL, false)
                .setValue(HANGING, false));
        // Many flag combinations collapse to the same shape, so each distinct normalized key is
        // built and rotated once and then shared across table slots.
        HashMap<Integer, VoxelShape[]> unique = new HashMap<>();
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            for (int mounted = 0; mounted < 2; mounted++) {
                for (int up = 0; up < 2; up++) {
                    for (int wall = 0; wall < 2; wall++) {
                        for (int hanging = 0; hanging < 2; hanging++) {
                            boolean w = wall == 1;
                            // Normalization: wall mounting overrides post mounting, and either one
                            // overrides hanging and the upper connection. VARIABLE_SPEED never
                            // hangs or connects upward, so those flags on it map to the plain
                            // shape.
                            boolean m = !w && mounted == 1;
                            boolean h = !w && !m && kind != Kind.VARIABLE_SPEED && hanging == 1;
                            boolean u = !w && !m && !h && kind != Kind.VARIABLE_SPEED && up == 1;
                            // For example, EAST (data value 3), not wall mounted, post mounted
                            // gives 3*16 + 4 = 52, whatever the up and hanging bits are.
                            int key = facing.get2DDataValue() * 16
                                    + (w ? 8 : 0)
                                    + (m ? 4 : 0)
                                    + (h ? 2 : 0)
                                    + (u ? 1 : 0);
                            VoxelShape[] pair = unique.get(key);
                            if (pair == null) {
                                VoxelShape shape = createShape(kind, facing, m, u, w, h);
                                // Slot 0 serves DIAGONAL=false; slot 1 holds the
                                // DiagonalVoxelShapes.rotateClockwise45 result used when
                                // DIAGONAL=true.
                                pair = new VoxelShape[]{
                                        shape,
                                        DiagonalVoxelShapes.rotateClockwise45(shape, 0.5, 0.5, 1.0)
                                };
                                unique.put(key, pair);
                            }
                            shapes[facing.get2DDataValue()][mounted][up][wall][0][hanging] = pair[0];
                            shapes[facing.get2DDataValue()][mounted][up][wall][1][hanging] = pair[1];
                        }
                    }
                }
            }
        }
    }

    /**
     * Plate thickness in pixels, used as back minus front of the plate box.
     */
    public static double plateThickness(Kind kind) {
        return kind == Kind.VARIABLE_SPEED ? 1.0 : 0.5;
    }

    public static double frontDepth(boolean mounted) {
        // An unmounted plate starts at z=4. A post-mounted one starts at z=22, which is past the
        // block's back edge, in the post block behind it (for NORTH, the clicked post lies at +z).
        return mounted ? 22.0 : 4.0;
    }

    public static double frontDepth(boolean mounted, boolean wallMounted) {
        // Always uses VARIABLE_SPEED's 1-pixel plate, so it returns 15 whenever wallMounted is
        // true.
        return wallMounted ? 16.0 - plateThickness(Kind.VARIABLE_SPEED) : frontDepth(mounted);
    }

    public static double frontDepth(Kind kind, boolean mounted, boolean wallMounted) {
        // A wall plate ends flush at z=16; for example, a HIGHWAY plate of 0.5 px starts at 15.5.
        return wallMounted ? 16.0 - plateThickness(kind) : frontDepth(mounted);
    }

    public static double topHeight(Kind kind, boolean mounted) {
        // Heights in pixels above the block floor; 48 means a LARGE sign reaches three blocks
        // tall.
        return kind == Kind.LARGE ? mounted ? 32 : 48
                : kind == Kind.HIGHWAY ? mounted ? 20 : 24
                : kind == Kind.DIRECTION ? 14.0
                : 16.0;
    }

    public static double topHeight(Kind kind, boolean mounted, boolean hanging) {
        // Hanging, unmounted signs report 16 because their shape is shifted so its top meets the
        // block's top.
        return hanging && !mounted ? 16.0 : topHeight(kind, mounted);
    }

    private static VoxelShape createShape(Kind kind, Direction facing, boolean mounted, boolean upper,
            boolean wallMounted, boolean hanging) {
        if (wallMounted) {
            // Widths match widthInBlocks: LARGE spans -24..40 (64 px, four blocks) and HIGHWAY or
            // DIRECTION spans -8..24 (two blocks), centered on the block.
            double left = kind == Kind.LARGE ? -24 : kind == Kind.VARIABLE_SPEED ? 0 : -8;
            double right = kind == Kind.LARGE ? 40 : kind == Kind.VARIABLE_SPEED ? 16 : 24;
            return box(facing, left, kind == Kind.DIRECTION ? 2 : 0,
                    frontDepth(kind, false, true), right, topHeight(kind, false), 16);
        }
        return createShape(kind, facing, mounted, upper, hanging && !mounted);
    }

    private static VoxelShape createShape(Kind kind, Direction facing, boolean mounted, boolean upper,
            boolean hanging) {
        double minX = kind == Kind.LARGE ? -24 : kind == Kind.VARIABLE_SPEED ? 0 : -8;
        double maxX = kind == Kind.LARGE ? 40 : kind == Kind.VARIABLE_SPEED ? 16 : 24;
        // Post-mounted LARGE and HIGHWAY plates drop below the floor (-16 and -4); DIRECTION
        // plates start 2 px up.
        double minY = kind == Kind.LARGE && mounted ? -16
                : kind == Kind.DIRECTION ? 2
                : kind == Kind.HIGHWAY && mounted ? -4 : 0;
        double top = topHeight(kind, mounted);
        double front = frontDepth(mounted);
        // For example, unmounted HIGHWAY: front 4, back 4.5, so the plate fills z 4..4.5 for
        // NORTH.
        double back = front + plateThickness(kind);
        VoxelShape shape = box(facing, minX, minY, front, maxX, top, back);
        if (mounted && kind == Kind.VARIABLE_SPEED && back < 23) {
            shape = Shapes.or(shape, box(facing, 7, 7, back, 9, 9, 23));
        }
        if (!mounted) {
            // Height of the 2x2 central carrier pole: it runs the full plate height when hanging
            // and stops at 16 when connected upward. Otherwise it uses a kind-specific height, for
            // example 19.23 for HIGHWAY.
            double carrierTop = hanging ? top : upper ? 16
                    : kind == Kind.DIRECTION ? 8.75
                    : kind == Kind.HIGHWAY ? 19.23
                    : kind == Kind.LARGE ? 37.71
                    : top;
            shape = Shapes.or(shape, box(facing, 7, 0, 7, 9, carrierTop, 9));
            if (kind == Kind.LARGE && upper) {
                // An upward-connected LARGE sign also gets the pole section from 32 to 48.
                shape = Shapes.or(shape, box(facing, 7, 32, 7, 9, 48, 9));
            }
            if (kind == Kind.VARIABLE_SPEED) {
                // Two short arms join the variable-speed plate's back face (z=5) to the pole at z
                // 7..9.
                shape = Shapes.or(shape,
                        box(facing, 7, 3, back, 9, 5, 9),
                        box(facing, 7, 11, back, 9, 13, 9));
            }
        }
        // Hanging shapes move down by (16 - top)/16 blocks. For an unmounted HIGHWAY with top 24,
        // that is -0.5, so the shape spans y -8..16 and hangs from the pole above.
        return shape.move(0.0, hanging ? (16.0 - top) / 16.0 : 0.0, 0.0).optimize();
    }

    /**
     * Coordinates are written as for NORTH and turned about the block center. For example, z
     * 4..4.5 becomes x 11.5..12 for EAST and z 11.5..12 for SOUTH.
     */
    private static VoxelShape box(Direction facing, double x1, double y1, double z1, double x2, double y2, double z2) {
        return switch (facing) {
            case SOUTH -> Block.box(16 - x2, y1, 16 - z2, 16 - x1, y2, 16 - z1);
            case WEST -> Block.box(z1, y1, 16 - x2, z2, y2, 16 - x1);
            case EAST -> Block.box(16 - z2, y1, x1, 16 - z1, y2, x2);
            default -> Block.box(x1, y1, z1, x2, y2, z2);
        };
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(UP, POST_MOUNTED, WALL_MOUNTED, DIAGONAL, HANGING);
    }

    private static boolean upperConnection(BlockState neighbor) {
        // A sign above counts as connecting when it accepts DOWN; canConnect below gives this for
        // an upright sign, so upright signs stack.
        return neighbor.getBlock() instanceof ITrafficPostLike post && post.canConnect(neighbor, Direction.DOWN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        if (kind != Kind.VARIABLE_SPEED && context.getPlayer() != null) {
            // Maps the player's yaw to one of eight 45-degree sectors. For example, yaw 100 gives
            // floor(122.5/45)=2, so EAST with no diagonal. Yaw -30 gives floor(-0.17)=-1 and
            // floorMod gives 7, so WEST diagonal.
            int sector = Math.floorMod((int) Math.floor((context.getPlayer().getYRot() + 22.5F) / 45.0F), 8);
            state = withSector(state, sector);
        }
        Direction face = context.getClickedFace();
        if (face.getAxis().isHorizontal()) {
            // The block clicked is the one behind the new sign; its type decides between post
            // mounting and wall mounting.
            boolean sideOfPost = CurvedTrafficPoleBlock.isMountingPost(
                    context.getLevel().getBlockState(context.getClickedPos().relative(face.getOpposite())), face);
            if (sideOfPost) {
                // Side mounting faces away from the clicked face and clears the yaw-based
                // diagonal.
                state = state.setValue(FACING, face).setValue(POST_MOUNTED, true).setValue(DIAGONAL, false);
            } else if (kind == Kind.VARIABLE_SPEED || context.getLevel().getBlockState(
                    context.getClickedPos().relative(face.getOpposite())).isFaceSturdy(
                    context.getLevel(), context.getClickedPos().relative(face.getOpposite()), face)) {
                // VARIABLE_SPEED wall mounts on any horizontal click, even on a non-sturdy face.
                // Other kinds keep their yaw-based placement unless the face is sturdy.
                state = state.setValue(FACING, face).setValue(WALL_MOUNTED, true)
                        .setValue(POST_MOUNTED, false).setValue(DIAGONAL, false);
            }
        }
        // The block above is checked again here, since the sign has no neighbor update yet at
        // placement.
        return connections(state, context.getLevel().getBlockState(context.getClickedPos().above()));
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level,
            BlockPos pos, BlockPos neighborPos) {
        // Every neighbor change, from any direction, rereads the block above, so HANGING and UP
        // follow pole edits.
        return connections(super.updateShape(state, direction, neighbor, level, pos, neighborPos),
                level.getBlockState(pos.above()));
    }

    private static BlockState connections(BlockState state, BlockState above) {
        boolean upright = !state.getValue(POST_MOUNTED) && !state.getValue(WALL_MOUNTED);
        // Only parts 4 and 5 of a curved pole carry a hanging sign; any other part leaves the sign
        // standing.
        boolean hanging = upright && above.getBlock() instanceof CurvedTrafficPoleBlock
                && (above.getValue(CurvedTrafficPoleBlock.PART) == 4
                || above.getValue(CurvedTrafficPoleBlock.PART) == 5);
        return state.setValue(HANGING, hanging)
                .setValue(UP, upright && !hanging && upperConnection(above));
    }

    private static BlockState withSector(BlockState state, int sector) {
        // Sector pairs map to facings (0-1 NORTH, 2-3 EAST, 4-5 SOUTH, 6-7 WEST), and odd sectors
        // set DIAGONAL. Masking with 7 also folds the negative sectors from mirror; for example,
        // -3 becomes 5.
        Direction facing = switch ((sector & 7) / 2) {
            case 1 -> Direction.EAST;
            case 2 -> Direction.SOUTH;
            case 3 -> Direction.WEST;
            default -> Direction.NORTH;
        };
        return state.setValue(FACING, facing).setValue(DIAGONAL, (sector & 1) != 0);
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        if (mirror == Mirror.NONE) {
            return state;
        }
        int baseSector = switch (state.getValue(FACING)) {
            case EAST -> 2;
            case SOUTH -> 4;
            case WEST -> 6;
            default -> 0;
        };
        int sector = baseSector + (state.getValue(DIAGONAL) ? 1 : 0);
        // LEFT_RIGHT reflects across the east-west axis and FRONT_BACK across north-south. For
        // example, EAST diagonal (3) becomes 1 (NORTH diagonal) under LEFT_RIGHT and -3, that is 5
        // (SOUTH diagonal), under FRONT_BACK.
        return withSector(state, mirror == Mirror.LEFT_RIGHT ? 4 - sector : -sector);
    }

    public Kind kind() {
        return kind;
    }

    public static int rowCapacity(Kind kind) {
        // Text rows the sign offers: four for LARGE, three for HIGHWAY, two otherwise.
        return kind == Kind.LARGE ? 4 : kind == Kind.HIGHWAY ? 3 : 2;
    }

    public static int maxTextSize(Kind kind) {
        return kind == Kind.LARGE ? 400 : 200;
    }

    public static int widthInBlocks(Kind kind) {
        return kind == Kind.LARGE ? 4 : 2;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RoadInformationSignBlockEntity(pos, state);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Each combination of the six flags has a prebuilt entry, so no shape is computed here.
        return shapes[state.getValue(FACING).get2DDataValue()][state.getValue(POST_MOUNTED) ? 1 : 0]
                [state.getValue(UP) ? 1 : 0][state.getValue(WALL_MOUNTED) ? 1 : 0]
                [state.getValue(DIAGONAL) ? 1 : 0][state.getValue(HANGING) ? 1 : 0];
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        if (player.getItemInHand(hand).is(ModItemTags.WRENCHES)) {
            // The edit screen opens only on the client, and only when the block entity here is a
            // road information sign.
            if (level.isClientSide && level.getBlockEntity(pos) instanceof RoadInformationSignBlockEntity sign) {
                ClientWrapper.showRoadInformationSignScreen(sign);
            }
            // A wrench always consumes the click on both sides, so no item use follows; other
            // items pass through.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    @Override
    public boolean canAttach(BlockState state, BlockPos pos, Direction direction) {
        // Post or wall mounted signs accept no attachments; only upright signs do.
        return !state.getValue(POST_MOUNTED) && !state.getValue(WALL_MOUNTED);
    }

    @Override
    public boolean canConnect(BlockState state, Direction direction) {
        // Connections are only vertical and only for upright signs, which lets upperConnection
        // chain signs upward.
        return !state.getValue(POST_MOUNTED) && !state.getValue(WALL_MOUNTED)
                && (direction == Direction.UP || direction == Direction.DOWN);
    }
}

// Stand-in for the host (Minecraft 1.21.1): a level keeping block states and block entities by position, with the game's setBlock flags, neighbour updates, ticks and time.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps blocks in chunks created on demand in its own map, with no chunk loading. It records
 * sounds, level events and game events in a log rather than passing them on to players and
 * listeners as Minecraft does, and a level event keeps only its type, not its data.
 */
public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    private static final Direction[] UPDATE_SHAPE_ORDER = {Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP};
    private static final Direction[] NEIGHBOUR_UPDATE_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final GameRules gameRules;
    private final WorldBorder worldBorder = new WorldBorder();
    protected long gameTime;
    protected long dayTime;
    private final List<Logged> hostLog = new ArrayList<>();

    public record Logged(String kind, BlockPos pos, Object value) {}

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, RegistryAccess registryAccess, GameRules gameRules) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.registryAccess = registryAccess;
        this.gameRules = gameRules;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    @Override
    public boolean isClientSide() { return isClientSide; }

    @Override
    public RegistryAccess registryAccess() { return registryAccess; }

    @Override
    public RandomSource getRandom() { return random; }

    public GameRules getGameRules() { return gameRules; }

    public WorldBorder getWorldBorder() { return worldBorder; }

    @Override
    public long getGameTime() { return gameTime; }

    @Override
    public long getDayTime() { return dayTime; }

    /**
     * Worked out from day time alone on each call, whereas Minecraft keeps a value updated each
     * tick that also darkens for rain and thunder. At day time 6000 the fraction is 0, daylight is
     * 1.0 and the result is 0.
     */
    public int getSkyDarken() {
        double time = Mth.frac(dayTime / 24000.0 - 0.25);
        double timeOfDay = (time * 2.0 + (0.5 - Math.cos(time * Math.PI) / 2.0)) / 3.0;
        double daylight = 0.5 + 2.0 * Mth.clamp(Math.cos(timeOfDay * Math.PI * 2.0), -0.25, 0.25);
        return (int) ((1.0 - daylight) * 11.0);
    }

    /**
     * Fixed to the overworld range whatever the dimension, where Minecraft takes it from the
     * dimension type.
     */
    @Override
    public int getHeight() { return 384; }

    @Override
    public int getMinBuildHeight() { return -64; }

    @Override
    public float getShade(Direction direction, boolean shade) {
        return 1.0F;
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && pos.getX() >= -30000000 && pos.getZ() >= -30000000 && pos.getX() < 30000000 && pos.getZ() < 30000000;
    }

    /**
     * Only checks bounds, so any in-bounds position counts as loaded, and hasChunk is always true.
     */
    public boolean isLoaded(BlockPos pos) {
        return isInWorldBounds(pos);
    }

    public boolean hasChunk(int x, int z) {
        return true;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk(this, new ChunkPos(x, z)));
    }

    public Iterable<LevelChunk> hostChunks() { return new ArrayList<>(chunks.values()); }

    public abstract net.minecraft.world.level.chunk.ChunkSource getChunkSource();

    public abstract List<? extends Player> players();

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return net.minecraft.world.level.block.Blocks.VOID_AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        return getChunkAt(pos).getBlockEntity(pos);
    }

    public void removeBlockEntity(BlockPos pos) {
        if (!isOutsideBuildHeight(pos)) getChunkAt(pos).removeBlockEntity(pos);
    }

    public void blockEntityChanged(BlockPos pos) {
        getChunkAt(pos).setUnsaved(true);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /**
     * No light, comparator-output or indirect neighbour-shape updates happen here, unlike
     * Minecraft.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        if (old == null) return false;
        BlockState now = getBlockState(pos);
        if (now == state) {
            if ((flags & Block.UPDATE_CLIENTS) != 0 && (!isClientSide || (flags & Block.UPDATE_INVISIBLE) == 0)) {
                sendBlockUpdated(pos, old, state, flags);
            }
            if ((flags & Block.UPDATE_NEIGHBORS) != 0) blockUpdated(pos, old.getBlock());
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
                updateNeighbourShapes(pos, state, flags & -34, recursionLeft - 1);
            }
        }
        return true;
    }

    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction direction : UPDATE_SHAPE_ORDER) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighbor = getBlockState(neighborPos);
            BlockState updated = neighbor.updateShape(direction.getOpposite(), state, this, neighborPos, pos);
            if (updated != neighbor) {
                if (updated.isAir()) {
                    if (!isClientSide) destroyBlock(neighborPos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
                } else {
                    setBlock(neighborPos, updated, flags & -33, recursionLeft);
                }
            }
        }
    }

    @Override
    public void blockUpdated(BlockPos pos, Block block) {
        if (!isClientSide) updateNeighborsAt(pos, block);
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Each neighbour is told at once and recursively here, while Minecraft's server queues
        // these updates in a collecting updater.
        for (Direction direction : NEIGHBOUR_UPDATE_ORDER) neighborChanged(pos.relative(direction), block, pos);
    }

    public void neighborChanged(BlockPos pos, Block block, BlockPos fromPos) {
        if (isClientSide) return;
        getBlockState(pos).handleNeighborChanged(this, pos, block, fromPos, false);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3 | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    /**
     * dropBlock is ignored, so nothing drops.
     */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = getFluidState(pos);
        levelEvent(null, 2001, pos, Block.getId(state));
        boolean removed = setBlock(pos, fluid.createLegacyBlock(), 3, recursionLeft);
        if (removed) gameEvent(entity, GameEvent.BLOCK_DESTROY, pos);
        return removed;
    }

    /**
     * Empty, so no client is told of changes.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void setBlocksDirty(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    /**
     * Only players block placement here, while Minecraft tests every entity that blocks building.
     */
    @Override
    public boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext context) {
        VoxelShape shape = state.getCollisionShape(this, pos, context);
        if (shape.isEmpty()) return true;
        for (Player player : players()) {
            if (player.isRemoved() || player.isSpectator()) continue;
            AABB box = player.getBoundingBox();
            for (AABB part : shape.toAabbs()) {
                if (part.move(pos).intersects(box)) return false;
            }
        }
        return true;
    }

    public <T extends BlockEntity> BlockEntityTicker<T> hostTicker(BlockState state, net.minecraft.world.level.block.entity.BlockEntityType<T> type) {
        return state.getBlock() instanceof EntityBlock entityBlock ? entityBlock.getTicker(this, state, type) : null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        List<BlockEntity> entities = new ArrayList<>();
        for (LevelChunk chunk : chunks.values()) entities.addAll(chunk.getBlockEntities().values());
        for (BlockEntity entity : entities) {
            if (entity.isRemoved()) continue;
            BlockPos pos = entity.getBlockPos();
            BlockState state = getBlockState(pos);
            if (!entity.getType().isValid(state)) continue;
            BlockEntityTicker ticker = hostTicker(state, entity.getType());
            if (ticker != null) ticker.tick(this, pos, state, entity);
        }
    }

    /**
     * Scheduled block and fluid ticks are dropped.
     */
    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
    }

    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
    }

    @Override
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        hostLog.add(new Logged("sound", pos.immutable(), sound));
    }

    @Override
    public void levelEvent(Player player, int type, BlockPos pos, int data) {
        hostLog.add(new Logged("levelEvent", pos.immutable(), type));
    }

    @Override
    public void gameEvent(Entity entity, Holder<GameEvent> event, BlockPos pos) {
        hostLog.add(new Logged("gameEvent", pos.immutable(), event.value()));
    }

    @Override
    public void close() {
    }
}

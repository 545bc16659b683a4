/*
 * Stores a road information sign's four row slots of destination, distance and arrow, plus route,
 * theme, speed, enabled flag and design, and decides whether it visually joins its neighbours.
 * Edits arrive through configure and saved data through loadAdditional. Both clean strings and
 * clamp numbers to the same limits, and both constrain the design to the kind's row capacity and
 * text size. The join mask is computed lazily into horizontalConnections, where -1 means unknown.
 * Changes of level, block state, removal, theme or frame reset it. On the client they also reset
 * loaded neighbours and refresh the joined meshes. The front light position is cached per block
 * state.
 */
package com.brarofen.trafficengine.block.entity;

import com.brarofen.trafficengine.block.RoadInformationSignBlock;
import com.brarofen.trafficengine.block.data.RoadSignLightPosition;
import com.brarofen.trafficengine.client.model.RoadStrokeModels;
import com.brarofen.trafficengine.data.RoadSignDesign;
import com.brarofen.trafficengine.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** Stores the editable content for one physical road information sign. */
public class RoadInformationSignBlockEntity extends SyncedBlockEntity {
    /**
     * There are always four slots, whatever rowCapacity says; every loop runs over
     * destinations.length, so all three arrays stay the same length.
     */
    private final String[] destinations = {"", "", "", ""};
    private final String[] distances = {"", "", "", ""};
    private int[] arrows = {0, 0, 0, 0};
    private String route = "";
    private int theme;
    private int speed = 70;
    private boolean enabled = true;
    private RoadSignDesign design = RoadSignDesign.DEFAULT;

    public static final int JOIN_LEFT = 1;
    public static final int JOIN_RIGHT = 2;

    /**
     * -1 means not yet computed; horizontalConnections() clamps it with max(0, …), so callers
     * never see it.
     */
    private int horizontalConnections = -1;

    // Cached light position, recomputed only when the block state changes.
    private BlockState lightPositionState;
    /**
     * Block states are shared instances, so the reference check in frontLightPosition detects any
     * state change, and the initial null forces the first sample.
     */
    private BlockPos lightPosition;

    public BlockPos frontLightPosition() {
        BlockState state = getBlockState();
        if (lightPositionState != state) {
            lightPosition = RoadSignLightPosition.sample(worldPosition, state);
            lightPositionState = state;
        }
        return lightPosition;
    }

    public RoadInformationSignBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ROAD_INFORMATION_SIGN_BLOCK_ENTITY.get(), pos, state);
        // Set after super so kind() can read the block state; this replaces the field
        // initialiser's DEFAULT.
        design = defaultDesign();
    }

    public RoadInformationSignBlock.Kind kind() {
        // Assumes the block is a RoadInformationSignBlock; any other block fails the cast.
        return ((RoadInformationSignBlock) getBlockState().getBlock()).kind();
    }

    /** Number of editable row slots for the sign kind represented by this block entity. */
    public int rowCapacity() {
        return RoadInformationSignBlock.rowCapacity(kind());
    }

    private RoadSignDesign defaultDesign() {
        // LARGE maps to LARGE_DEFAULT, DIRECTION to DEFAULT limited to 2 rows, and every other
        // kind to DEFAULT.
        return kind() == RoadInformationSignBlock.Kind.LARGE ? RoadSignDesign.LARGE_DEFAULT
                : kind() == RoadInformationSignBlock.Kind.DIRECTION ? RoadSignDesign.DEFAULT.withRows(2)
                : RoadSignDesign.DEFAULT;
    }

    /**
     * Returns the internal array itself, so writes through it change state without notifyUpdate or
     * cleaning.
     */
    public String[] destinations() {
        return destinations;
    }

    public int[] arrows() {
        return arrows;
    }

    /**
     * row must be 0 to 3, or the array access throws.
     */
    public String destination(int row) {
        return destinations[row];
    }

    public String[] distances() {
        return distances;
    }

    public String distance(int row) {
        return distances[row];
    }

    public int arrow(int row) {
        return arrows[row];
    }

    public String route() {
        return route;
    }

    public int theme() {
        return theme;
    }

    public int speed() {
        return speed;
    }

    public boolean enabled() {
        return enabled;
    }

    public RoadSignDesign design() {
        return design;
    }

    public int displayedSpeed() {
        return speed;
    }

    /**
     * Bit mask of horizontally adjacent signs which belong to the same contiguous assembly.
     * Bit 1 marks a joined neighbour on the clockwise side and bit 2 one on the counter-clockwise side.
     */
    public int horizontalConnections() {
        // Without a level the mask stays -1 and 0 is returned, so a later call retries.
        if (horizontalConnections < 0 && level != null) {
            horizontalConnections = findHorizontalConnections(level);
        }
        return Math.max(0, horizontalConnections);
    }

    public int findHorizontalConnections(BlockGetter level) {
        // Variable-speed and diagonal signs never join anything.
        if (kind() == RoadInformationSignBlock.Kind.VARIABLE_SPEED
                || getBlockState().getValue(RoadInformationSignBlock.DIAGONAL)) return 0;
        Direction facing = getBlockState().getValue(RoadInformationSignBlock.FACING);
        int connections = 0;
        // The neighbour is looked for one full sign width away. Facing NORTH, clockwise is EAST,
        // so a 2-wide sign checks x+2 and sets bit 1.
        if (joins(level, worldPosition.relative(facing.getClockWise(), RoadInformationSignBlock.widthInBlocks(kind())))) connections |= JOIN_LEFT;
        if (joins(level, worldPosition.relative(facing.getCounterClockWise(), RoadInformationSignBlock.widthInBlocks(kind())))) connections |= JOIN_RIGHT;
        return connections;
    }

    private boolean joins(BlockGetter level, BlockPos neighborPos) {
        BlockState state = getBlockState();
        BlockState neighbor = level.getBlockState(neighborPos);
        // Every check must pass: same block, not diagonal, the same hanging, facing, post and wall
        // mounting, and a live peer entity with equal theme and frame.
        return neighbor.getBlock() == state.getBlock()
                && !neighbor.getValue(RoadInformationSignBlock.DIAGONAL)
                && neighbor.getValue(RoadInformationSignBlock.HANGING).equals(state.getValue(RoadInformationSignBlock.HANGING))
                && neighbor.getValue(RoadInformationSignBlock.FACING) == state.getValue(RoadInformationSignBlock.FACING)
                && neighbor.getValue(RoadInformationSignBlock.POST_MOUNTED).equals(state.getValue(RoadInformationSignBlock.POST_MOUNTED))
                && neighbor.getValue(RoadInformationSignBlock.WALL_MOUNTED).equals(state.getValue(RoadInformationSignBlock.WALL_MOUNTED))
                && level.getBlockEntity(neighborPos) instanceof RoadInformationSignBlockEntity peer
                && !peer.isRemoved()
                && peer.theme == theme
                && peer.design.frame() == design.frame();
    }

    private void invalidateConnections() {
        // Reset on both sides; the server stops here and recomputes lazily on the next query.
        horizontalConnections = -1;
        if (level == null || !level.isClientSide) return;
        refreshJoinedMesh();
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos neighborPos = worldPosition.relative(direction, RoadInformationSignBlock.widthInBlocks(kind()));
            // Chunk coordinates come from block coordinates with >>4, so x = -17 gives chunk -2;
            // passing false keeps unloaded chunks from loading.
            LevelChunk chunk = level.getChunkSource().getChunk(neighborPos.getX() >> 4, neighborPos.getZ() >> 4, false);
            // Only already loaded chunks are looked at.
            if (chunk != null && chunk.getBlockEntities().get(neighborPos) instanceof RoadInformationSignBlockEntity peer) {
                // Peers are reset too, since their masks depend on this sign's theme, frame and
                // presence.
                peer.horizontalConnections = -1;
                peer.refreshJoinedMesh();
            }
        }
    }

    private void refreshJoinedMesh() {
        RoadStrokeModels.refresh(this);
        // Sends UPDATE_CLIENTS so the refreshed stroke model is drawn.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        // Each of these lifecycle events can change which neighbours join.
        invalidateConnections();
    }

    @Override
    public void setBlockState(BlockState state) {
        super.setBlockState(state);
        invalidateConnections();
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // After removal, neighbours recompute, and joins() rejects this entity because isRemoved()
        // is true.
        invalidateConnections();
    }

    public static String clean(String value, int limit) {
        if (value == null) return "";
        // Control characters and the section sign used for text formatting are removed, then the
        // string is stripped and cut to limit UTF-16 chars. For example, " A\nB " with limit 1
        // becomes "AB", then "A".
        String safe = value.replaceAll("[\\p{Cntrl}\u00a7]", "").strip();
        return safe.substring(0, Math.min(limit, safe.length()));
    }

    /**
     * The arrays and design must be non-null. Missing entries become "" or 0, and extra entries
     * are ignored.
     */
    public void configure(String[] lines, int[] directions, String[] distances, String route, int theme, int speed, boolean enabled, RoadSignDesign design) {
        int oldTheme = this.theme;
        int oldFrame = this.design.frame();
        for (int i = 0; i < destinations.length; i++) {
            this.destinations[i] = clean(i < lines.length ? lines[i] : "", 96);
            this.distances[i] = clean(i < distances.length ? distances[i] : "", 12);
            // Arrow codes are clamped to 0–6; for example, 9 becomes 6 and -2 becomes 0.
            this.arrows[i] = Math.max(0, Math.min(6, i < directions.length ? directions[i] : 0));
        }
        this.route = clean(route, 16);
        this.theme = Math.max(0, Math.min(3, theme));
        // Theme is clamped to 0–3 and speed to 5–200, matching loadAdditional.
        this.speed = Math.max(5, Math.min(200, speed));
        this.enabled = enabled;
        this.design = design.constrainedTo(
                rowCapacity(), RoadInformationSignBlock.maxTextSize(kind()));
        // Only theme and frame take part in joins(), so only their changes reset the masks.
        if (oldTheme != this.theme || oldFrame != this.design.frame()) invalidateConnections();
        notifyUpdate();
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        int oldTheme = theme;
        int oldFrame = design.frame();
        // A missing key yields an empty array, so every arrow falls back to 0.
        int[] loadedArrows = tag.getIntArray("arrows");
        for (int i = 0; i < destinations.length; i++) {
            destinations[i] = clean(tag.getString("destination" + i), 96);
            distances[i] = clean(tag.getString("distance" + i), 12);
            arrows[i] = Math.max(0, Math.min(6, i < loadedArrows.length ? loadedArrows[i] : 0));
        }
        route = clean(tag.getString("route"), 16);
        theme = Math.max(0, Math.min(3, tag.getInt("theme")));
        // A missing speed defaults to 70 and is then clamped; a stored 300 becomes 200.
        speed = Math.max(5, Math.min(200, tag.contains("speed") ? tag.getInt("speed") : 70));
        // A missing flag counts as enabled.
        enabled = !tag.contains("enabled") || tag.getBoolean("enabled");
        CompoundTag designTag = tag.getCompound("design");
        // A missing design tag reads as empty, which selects the kind's default design.
        design = designTag.isEmpty() ? defaultDesign() : RoadSignDesign.load(designTag);
        // A DIRECTION design saved without a layout version and with three rows is reduced to one row.
        if (kind() == RoadInformationSignBlock.Kind.DIRECTION
                && !designTag.contains("layout_version") && design.rows() == 3) {
            design = design.withRows(1);
        }
        // Constraining runs after the row reduction, so capacity limits always have the final say.
        design = design.constrainedTo(
                rowCapacity(), RoadInformationSignBlock.maxTextSize(kind()));
        if (theme != oldTheme || design.frame() != oldFrame) invalidateConnections();
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Large signs copy their block entity data into the item components.
        if (kind() == RoadInformationSignBlock.Kind.LARGE && level != null) {
            // The full saved data, metadata included, goes into the item, so a broken large sign
            // keeps its content.
            components.set(DataComponents.BLOCK_ENTITY_DATA,
                    CustomData.of(saveCustomAndMetadata(level.registryAccess())));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        for (int i = 0; i < destinations.length; i++) {
            // Keys mirror those read in loadAdditional: destination0 to destination3, and likewise
            // distance0 to distance3.
            tag.putString("destination" + i, destinations[i]);
            tag.putString("distance" + i, distances[i]);
        }
        tag.putIntArray("arrows", arrows);
        tag.putString("route", route);
        tag.putInt("theme", theme);
        tag.putInt("speed", speed);
        tag.putBoolean("enabled", enabled);
        tag.put("design", design.save());
    }
}

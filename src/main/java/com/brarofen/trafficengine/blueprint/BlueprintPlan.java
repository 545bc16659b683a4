/*
 * Holds a captured block selection as local cells inside a size box and supports rotating,
 * serialising and costing it. layout rotates every cell by quarter turns. Multi-block LED displays
 * are then re-anchored on a master whose parts match the rotated footprint, and their helper parts
 * are rebuilt. It also returns a map from old to new local positions. save writes a
 * palette-indexed tag and load rebuilds it, returning null on any invalid content. materials sums
 * per-block item costs, and remap uses the destinations map to move stored world locations in
 * block-entity data to a placement.
 */
package com.brarofen.trafficengine.blueprint;

import com.brarofen.trafficengine.block.AsphaltSlope;
import com.brarofen.trafficengine.block.CurvedTrafficPoleBlock;
import com.brarofen.trafficengine.block.LedDeviceBlock;
import com.brarofen.trafficengine.block.LedDevicePartBlock;
import com.brarofen.trafficengine.block.PaintedAsphaltSlope;
import com.brarofen.trafficengine.block.TrafficSignPostBlock;
import com.brarofen.trafficengine.block.data.LedDeviceType;
import com.brarofen.trafficengine.block.data.RoadBlock;
import com.brarofen.trafficengine.block.entity.ColoredBlockEntity;
import com.brarofen.trafficengine.block.entity.LedDeviceBlockEntity;
import com.brarofen.trafficengine.block.entity.RailingPaintBlockEntity;
import com.brarofen.trafficengine.block.entity.RoadInformationSignBlockEntity;
import com.brarofen.trafficengine.block.entity.StreetLampBlockEntity;
import com.brarofen.trafficengine.block.entity.TrafficLightBlockEntity;
import com.brarofen.trafficengine.block.entity.TrafficLightControllerBlockEntity;
import com.brarofen.trafficengine.block.entity.TrafficLightRequestButtonBlockEntity;
import com.brarofen.trafficengine.block.entity.TrafficSignBlockEntity;
import com.brarofen.trafficengine.block.entity.WritableTrafficSignBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;

/** Immutable local x/y/z blocks preserving full in-block properties and listed block-entity data. */
public record BlueprintPlan(String name, BlockPos size, BlockPos source, String dimension, List<Cell> cells) {
    /**
     * MAX_EDGE and MAX_VOLUME bound the box in validSize, MAX_BLOCKS caps the cell and palette
     * list lengths in load, MAX_SPACING clamps the repeat gap, and MAX_COPIES and SLOTS bound the
     * tool's copy count and slot index.
     */
    public static final int MAX_EDGE = 32, MAX_VOLUME = 4096, MAX_BLOCKS = 512, MAX_TOTAL = 4096, SLOTS = 1, MAX_BYTES = 196608, MAX_COPIES = 32, MAX_SPACING = 32;
    /**
     * pos is local to the plan's size box; data is null when no block-entity data is stored, as
     * for rebuilt LED helper parts.
     */
    public record Cell(BlockPos pos, BlockState state, CompoundTag data) {}

    /**
     * List.copyOf makes the cell list unmodifiable and rejects null elements.
     */
    public BlueprintPlan { cells = List.copyOf(cells); }
    /**
     * Only the low two bits of turns count, so 5 acts as 1 and -1 as 3. Odd turns swap the x and z
     * extents: with size (4,1,2), turning (1,0,0) once gives (2-1-0, 0, 1) = (1,0,1).
     */
    public static BlockPos rotate(BlockPos p, BlockPos size, int turns) {
        return switch (turns & 3) { case 1 -> new BlockPos(size.getZ()-1-p.getZ(),p.getY(),p.getX()); case 2 -> new BlockPos(size.getX()-1-p.getX(),p.getY(),size.getZ()-1-p.getZ()); case 3 -> new BlockPos(p.getZ(),p.getY(),size.getX()-1-p.getX()); default -> p; };
    }
    /**
     * Step between repeated copies: the occupied span along the direction's axis plus the clamped
     * gap. Cells with x from 2 to 5 and gap 40 give 5-2+1+32 = 36; a negative gap counts as 0,
     * giving 4.
     */
    public static int repeatStep(List<Cell> cells, Direction direction, int gap) {
        if (cells.isEmpty()) throw new IllegalArgumentException("Occupied footprint required");
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (Cell cell : cells) {
            int coordinate = direction.getAxis().choose(cell.pos.getX(), cell.pos.getY(), cell.pos.getZ());
            min = Math.min(min, coordinate); max = Math.max(max, coordinate);
        }
        return max - min + 1 + Mth.clamp(gap, 0, MAX_SPACING);
    }
    /**
     * Indexes the Rotation enum in its declared order NONE, CLOCKWISE_90, CLOCKWISE_180,
     * COUNTERCLOCKWISE_90, so turns count clockwise quarter turns.
     */
    public static Rotation rotation(int turns) { return Rotation.values()[turns & 3]; }

    /**
     * destinations maps each original local position to its rotated local position; remap uses it
     * to relocate stored coordinates.
     */
    public record Layout(List<Cell> cells, Map<BlockPos, BlockPos> destinations) {}

    public List<Cell> rotated(int turns) { return layout(turns).cells; }
    public Layout layout(int turns) {
        // Cells are keyed by target position so later LED rebuilding can replace entries;
        // LinkedHashMap keeps the output order stable.
        Map<BlockPos, Cell> out = new LinkedHashMap<>(); Map<BlockPos, BlockPos> destinations = new HashMap<>();
        for (Cell c : cells) {
            BlockPos target = rotate(c.pos, size, turns); destinations.put(c.pos, target);
            out.put(target, new Cell(target, rotateState(c.state,turns), c.data));
        }
        // Multi-block LED devices: find the master position whose parts match the rotated footprint,
        // then rebuild the helper parts around it for the rotated facing.
        for (Cell c : cells) {
            // Only LED masters with at least one part need re-anchoring; single-block devices keep
            // their plain rotated cell.
            if (c.state.getBlock() instanceof LedDeviceBlock led && !led.blueprintParts(c.pos,c.state).isEmpty()) {
                Set<BlockPos> footprint = new HashSet<>(); footprint.add(rotate(c.pos,size,turns));
                for (BlockPos p : led.blueprintParts(c.pos,c.state)) footprint.add(rotate(p,size,turns));
                // Rotating positions and state independently can leave the master at the wrong
                // corner. Each footprint position is tried as master until its own part list, plus
                // itself, reproduces the footprint exactly.
                BlockState state = rotateState(c.state,turns); BlockPos master = null;
                for (BlockPos candidate : footprint) {
                    Set<BlockPos> expected = new HashSet<>(led.blueprintParts(candidate,state)); expected.add(candidate);
                    if (expected.equals(footprint)) { master = candidate; break; }
                }
                if (master == null) throw new IllegalArgumentException("Unrepresentable display rotation");
                // Removes both the master's plainly rotated cell and the helper cells from the
                // first pass before re-adding the master at its matched position.
                for (BlockPos p : footprint) out.remove(p);
                destinations.put(c.pos,master); out.put(master,new Cell(master,state,c.data));
                // Part offsets are measured from the master along the vertical and width axes.
                Direction facing = state.getValue(LedDeviceBlock.FACING); Direction width = facing.getAxis()==Direction.Axis.Z?Direction.EAST:Direction.SOUTH;
                for (BlockPos part : led.blueprintParts(master,state)) {
                    // Example: facing north, so width is east, and a part at master+(1,0,0) gives
                    // y=0 and offset 1. That yields UPPER false, VERTICAL_OFFSET 1, SIDE true and
                    // OFFSET 2.
                    int y=part.getY()-master.getY(), offset=(part.getX()-master.getX())*width.getStepX()+(part.getZ()-master.getZ())*width.getStepZ();
                    // Helpers use the first part block in the selection, configured for their offset from the master.
                    BlockState helper = cells.stream().filter(cell->cell.state.getBlock() instanceof LedDevicePartBlock).findFirst().orElseThrow().state.getBlock().defaultBlockState()
                            .setValue(LedDevicePartBlock.FACING,facing)
                            .setValue(LedDevicePartBlock.UPPER,y!=0).setValue(LedDevicePartBlock.ROW,0).setValue(LedDevicePartBlock.VERTICAL_OFFSET,y+1)
                            .setValue(LedDevicePartBlock.SIDE,offset!=0).setValue(LedDevicePartBlock.OFFSET,offset+1)
                            .setValue(LedDevicePartBlock.CENTERED,state.getValue(LedDeviceBlock.POST_MOUNTED)&&!state.getValue(LedDeviceBlock.WALL_MOUNTED)||led.getDeviceType()==LedDeviceType.LARGE_TRAFFIC_DISPLAY)
                            .setValue(LedDevicePartBlock.HANGING,state.getValue(LedDeviceBlock.POST_ABOVE)).setValue(LedDevicePartBlock.WALL_MOUNTED,state.getValue(LedDeviceBlock.WALL_MOUNTED));
                    // Helper cells carry no block-entity data.
                    out.put(part,new Cell(part,helper,null));
                }
            }
        }
        return new Layout(List.copyOf(out.values()),Map.copyOf(destinations));
    }
    /**
     * Applies the block's own rotate, then also sets any facing properties from the original value
     * explicitly. This makes blocks whose rotate ignores them still turn.
     */
    public static BlockState rotateState(BlockState state, int turns) {
        Rotation r=rotation(turns); BlockState out=state.rotate(r);
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) out=out.setValue(BlockStateProperties.HORIZONTAL_FACING,r.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
        if (state.hasProperty(BlockStateProperties.FACING)) out=out.setValue(BlockStateProperties.FACING,r.rotate(state.getValue(BlockStateProperties.FACING)));
        // Sign posts store horizontal connections as per-direction booleans, so each flag moves to
        // the rotated side. With one clockwise turn, the north flag is written to east.
        if (state.getBlock() instanceof TrafficSignPostBlock) for (Direction d:Direction.Plane.HORIZONTAL) {
            BooleanProperty from=PipeBlock.PROPERTY_BY_DIRECTION.get(d), to=PipeBlock.PROPERTY_BY_DIRECTION.get(r.rotate(d));
            out=out.setValue(to,state.getValue(from));
        }
        return out;
    }

    /**
     * States are deduplicated into a palette by first appearance; cells A, B, A give palette [A,
     * B] and ids 0, 1, 0.
     */
    public CompoundTag save() {
        var tag=new CompoundTag(); tag.putString("Name",name); tag.putLong("Size",size.asLong()); tag.putLong("Source",source.asLong()); tag.putString("Dimension",dimension);
        var palette=new LinkedHashMap<BlockState,Integer>(); var entries=new ListTag(); var states=new ListTag();
        for (var c:cells) { int id=palette.computeIfAbsent(c.state,k->palette.size()); var e=new CompoundTag(); e.putLong("P",c.pos.asLong()); e.putInt("S",id); if (c.data!=null) e.put("Data",c.data.copy()); entries.add(e); }
        for (var state:palette.keySet()) states.add(NbtUtils.writeBlockState(state)); tag.put("Palette",states); tag.put("Cells",entries); return tag;
    }
    /**
     * Returns null instead of throwing when the size is invalid or either list is empty or longer
     * than MAX_BLOCKS. It also returns null when any cell lies outside the box, repeats a
     * position, has an out-of-range palette id or resolves to air.
     */
    public static BlueprintPlan load(CompoundTag tag) {
        var size=BlockPos.of(tag.getLong("Size")); if(!validSize(size)) return null;
        var states=tag.getList("Palette",Tag.TAG_COMPOUND); var entries=tag.getList("Cells",Tag.TAG_COMPOUND);
        if (entries.isEmpty()||entries.size()>MAX_BLOCKS||states.isEmpty()||states.size()>MAX_BLOCKS) return null;
        List<BlockState> palette=new ArrayList<>(); for(int i=0;i<states.size();i++) palette.add(NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(),states.getCompound(i)));
        List<Cell> cells=new ArrayList<>(); var seen=new HashSet<BlockPos>();
        for(int i=0;i<entries.size();i++) { var e=entries.getCompound(i); var p=BlockPos.of(e.getLong("P")); int id=e.getInt("S"); if(!inside(p,size)||!seen.add(p)||id<0||id>=palette.size()||palette.get(id).isAir()) return null; cells.add(new Cell(p,palette.get(id),e.contains("Data",Tag.TAG_COMPOUND)?e.getCompound("Data").copy():null)); }
        // The name is cut to at most 32 characters; cell data is kept only when stored as a
        // compound.
        String blueprintName=tag.getString("Name"); return new BlueprintPlan(blueprintName.substring(0,Math.min(32,blueprintName.length())),size,BlockPos.of(tag.getLong("Source")),tag.getString("Dimension"),cells);
    }
    /**
     * Each edge must be 1 to 32 and the volume at most 4096, multiplied as long; 32x32x4 passes
     * while 32x32x5 = 5120 fails.
     */
    public static boolean validSize(BlockPos s) { return s.getX()>0&&s.getY()>0&&s.getZ()>0&&s.getX()<=MAX_EDGE&&s.getY()<=MAX_EDGE&&s.getZ()<=MAX_EDGE&&(long)s.getX()*s.getY()*s.getZ()<=MAX_VOLUME; }
    /**
     * Road blocks without their own item are charged as their default road type's block, or its
     * slope when the block is a painted slope.
     */
    public static Item material(BlockState state) { Item item=state.getBlock().asItem(); if(item==Items.AIR&&state.getBlock() instanceof RoadBlock road) return ((state.getBlock() instanceof PaintedAsphaltSlope)?road.getDefaultRoadType().getSlope():road.getDefaultRoadType().getBlock()).asItem(); return item; }
    public static boolean inside(BlockPos p, BlockPos size) { return p.getX()>=0&&p.getY()>=0&&p.getZ()>=0&&p.getX()<size.getX()&&p.getY()<size.getY()&&p.getZ()<size.getZ(); }
    public static boolean allowedData(BlockEntity e) { return e instanceof TrafficSignBlockEntity||e instanceof WritableTrafficSignBlockEntity||e instanceof RoadInformationSignBlockEntity||e instanceof RailingPaintBlockEntity||e instanceof ColoredBlockEntity||e instanceof StreetLampBlockEntity||e instanceof TrafficLightBlockEntity||e instanceof TrafficLightControllerBlockEntity||e instanceof TrafficLightRequestButtonBlockEntity||e instanceof LedDeviceBlockEntity; }
    /**
     * Counts items per block so that multi-block or stacked blocks are charged once. A double slab
     * costs 2, a slope or snow layer costs its layer count, and upper halves and bed heads cost 0.
     */
    public static int cost(BlockState state) {
        if (state.isAir()) return 0;
        // Only the base part of a curved pole is charged.
        if (state.getBlock() instanceof CurvedTrafficPoleBlock) return state.getValue(CurvedTrafficPoleBlock.PART)==0?1:0;
        // Display helper parts are covered by their master block.
        if (state.getBlock() instanceof LedDevicePartBlock) return 0;
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF) && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF)==DoubleBlockHalf.UPPER) return 0;
        if (state.hasProperty(BlockStateProperties.BED_PART) && state.getValue(BlockStateProperties.BED_PART)==BedPart.HEAD) return 0;
        if (state.hasProperty(BlockStateProperties.SLAB_TYPE) && state.getValue(BlockStateProperties.SLAB_TYPE)==SlabType.DOUBLE) return 2;
        if (state.getBlock() instanceof AsphaltSlope||state.getBlock() instanceof PaintedAsphaltSlope) return state.getValue(AsphaltSlope.LAYERS);
        if (state.getBlock() instanceof SnowLayerBlock) return state.getValue(SnowLayerBlock.LAYERS);
        return 1;
    }
    public Map<Item,Integer> materials(int copies) { return materials(cells,copies); }
    /**
     * Costs are multiplied by copies and merged per item. Two double slabs of one item with 3
     * copies give 2*3 + 2*3 = 12; zero-cost blocks add no entry.
     */
    public static Map<Item,Integer> materials(List<Cell> cells,int copies) { Map<Item,Integer> out=new LinkedHashMap<>(); for(var c:cells) { int n=cost(c.state); if(n>0) out.merge(material(c.state),n*copies,Integer::sum); } return out; }
    /**
     * Works on a copy, so the caller's tag is unchanged.
     */
    public static CompoundTag remap(CompoundTag input, BlueprintPlan plan, Map<BlockPos,BlockPos> destinations, BlockPos anchor, int turns, String dimension) { var tag=input.copy(); remapChildren(tag,plan,destinations,anchor,turns,dimension); return tag; }
    /**
     * A location is any compound with a string dimension and numeric x, y and z.
     */
    private static boolean location(CompoundTag t) { return t.contains("dimension",Tag.TAG_STRING)&&t.contains("x",Tag.TAG_ANY_NUMERIC)&&t.contains("y",Tag.TAG_ANY_NUMERIC)&&t.contains("z",Tag.TAG_ANY_NUMERIC); }
    /**
     * Only locations in the plan's source dimension at a captured position are kept. They move to
     * their rotated local position in destinations plus the anchor and take the new dimension. A false
     * result makes the caller remove the entry.
     */
    private static boolean mapLocation(CompoundTag t,BlueprintPlan plan,Map<BlockPos,BlockPos> destinations,BlockPos anchor,int turns,String dim) { if(!t.getString("dimension").equals(plan.dimension)) return false; var relative=new BlockPos((int)t.getDouble("x"),(int)t.getDouble("y"),(int)t.getDouble("z")).subtract(plan.source); if(!destinations.containsKey(relative)) return false; var p=destinations.get(relative).offset(anchor); t.putDouble("x",p.getX()); t.putDouble("y",p.getY()); t.putDouble("z",p.getZ()); t.putString("dimension",dim); return true; }
    /**
     * Keys are iterated from a snapshot so entries can be removed mid-loop, and lists run
     * backwards so removing index i does not shift unvisited entries. A location compound is
     * rewritten or dropped but not descended into.
     */
    private static void remapChildren(CompoundTag tag,BlueprintPlan p,Map<BlockPos,BlockPos> destinations,BlockPos anchor,int turns,String dim) {
        for(var key:new ArrayList<>(tag.getAllKeys())) { Tag child=tag.get(key); if(child instanceof CompoundTag c) { if(location(c)) { if(!mapLocation(c,p,destinations,anchor,turns,dim)) tag.remove(key); } else remapChildren(c,p,destinations,anchor,turns,dim); } else if(child instanceof ListTag list) for(int i=list.size()-1;i>=0;i--) if(list.get(i) instanceof CompoundTag entry) { if(location(entry)) { if(!mapLocation(entry,p,destinations,anchor,turns,dim)) list.remove(i); } else remapChildren(entry,p,destinations,anchor,turns,dim); } }
    }
}

package com.brarofen.trafficengine.registry;

import com.brarofen.trafficengine.TrafficEngine;
import com.brarofen.trafficengine.block.AsphaltBlock;
import com.brarofen.trafficengine.block.AsphaltCurbSlope;
import com.brarofen.trafficengine.block.AsphaltSlope;
import com.brarofen.trafficengine.block.AsphaltSpeedBumpBlock;
import com.brarofen.trafficengine.block.BoomBarrierBlock;
import com.brarofen.trafficengine.block.BoomBarrierPartBlock;
import com.brarofen.trafficengine.block.ChevronPanelBlock;
import com.brarofen.trafficengine.block.ConnectedRoadBlock;
import com.brarofen.trafficengine.block.ConnectedRoadSlopeBlock;
import com.brarofen.trafficengine.block.CurvedTrafficPoleBlock;
import com.brarofen.trafficengine.block.CustomSpeedBumpBlock;
import com.brarofen.trafficengine.block.DelineatorBlock;
import com.brarofen.trafficengine.block.DoubleSidedTrafficSignBlock;
import com.brarofen.trafficengine.block.DoubleTrafficLightBlock;
import com.brarofen.trafficengine.block.FluorescentTubeLampBlock;
import com.brarofen.trafficengine.block.HorizontalTrafficLightBlock;
import com.brarofen.trafficengine.block.HouseNumberSignBlock;
import com.brarofen.trafficengine.block.HydraulicBollardBlock;
import com.brarofen.trafficengine.block.ManholeBlock;
import com.brarofen.trafficengine.block.ManholeCoverBlock;
import com.brarofen.trafficengine.block.PaintBucketBlock;
import com.brarofen.trafficengine.block.PaintedAsphaltBlock;
import com.brarofen.trafficengine.block.PaintedAsphaltSlope;
import com.brarofen.trafficengine.block.PedestrianRailingBlock;
import com.brarofen.trafficengine.block.PedestrianRailingGateBlock;
import com.brarofen.trafficengine.block.ReflectorBlock;
import com.brarofen.trafficengine.block.RoadBarrierFenceBlock;
import com.brarofen.trafficengine.block.RoadInformationSignBlock;
import com.brarofen.trafficengine.block.RoadSaltBlock;
import com.brarofen.trafficengine.block.SidewalkSlopeBlock;
import com.brarofen.trafficengine.block.SlopedPedestrianRailingBlock;
import com.brarofen.trafficengine.block.SpeedBumpBlock;
import com.brarofen.trafficengine.block.StreetLampBaseBlock;
import com.brarofen.trafficengine.block.StreetSignBlock;
import com.brarofen.trafficengine.block.TemporaryPedestrianFenceBlock;
import com.brarofen.trafficengine.block.TownSignBlock;
import com.brarofen.trafficengine.block.TrafficBarrelBlock;
import com.brarofen.trafficengine.block.TrafficBollardBlock;
import com.brarofen.trafficengine.block.TrafficConeBlock;
import com.brarofen.trafficengine.block.TrafficIslandBollardBlock;
import com.brarofen.trafficengine.block.TrafficLightBlock;
import com.brarofen.trafficengine.block.TrafficLightRequestButtonBlock;
import com.brarofen.trafficengine.block.TrafficPoleBaseBlock;
import com.brarofen.trafficengine.block.TrafficSignBlock;
import com.brarofen.trafficengine.block.TrafficSignPostBlock;
import com.brarofen.trafficengine.block.TrafficSignWorkbenchBlock;
import com.brarofen.trafficengine.block.WarningLightBlock;
import com.brarofen.trafficengine.block.data.RoadType;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import java.util.function.Supplier;

/**
 * Registers every mod block in one deferred register. Most blocks go through a helper that also
 * registers a plain block item of the same name in ModItems.ITEMS, so this class's static
 * initialisation fills the item register too. Blocks with no item, or whose item is made
 * elsewhere, go straight to BLOCKS. A static block adds, for asphalt and concrete, a connected
 * road, a connected slope, and 318 flat and 318 sloped painted variants, and keeps them in maps
 * for lookup by road type or by registry path. Fields initialise in textual order, which is also
 * the order in which entries are added.
 */
public final class ModBlocks {
    /**
     * The fields below call BLOCKS.register during class initialisation; the block suppliers run
     * only after init submits the register.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(TrafficEngine.MOD_ID, Registries.BLOCK);

    // Roads and paint
    public static final RegistrySupplier<Block> ASPHALT = register("asphalt", () -> new AsphaltBlock(RoadType.ASPHALT));
    /**
     * Flat and sloped asphalt and concrete share the AsphaltBlock and AsphaltSlope classes and
     * differ only in the RoadType passed in.
     */
    public static final RegistrySupplier<Block> ASPHALT_SLOPE = register("asphalt_slope", () -> new AsphaltSlope(RoadType.ASPHALT));
    public static final RegistrySupplier<Block> CONCRETE = register("concrete", () -> new AsphaltBlock(RoadType.CONCRETE));
    public static final RegistrySupplier<Block> CONCRETE_SLOPE = register("concrete_slope", () -> new AsphaltSlope(RoadType.CONCRETE));
    public static final RegistrySupplier<Block> ASPHALT_CURB_SLOPE = register("asphalt_curb_slope", AsphaltCurbSlope::new);
    public static final RegistrySupplier<Block> SIDEWALK_SLOPE = register("sidewalk_slope", SidewalkSlopeBlock::new);
    /**
     * Yellow on the map, with stone sounds; strength(1.5F) sets both hardness and blast resistance
     * to 1.5.
     */
    public static final RegistrySupplier<Block> SPEED_BUMP = register("speed_bump",
            () -> new SpeedBumpBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_YELLOW).strength(1.5F).sound(SoundType.STONE)));
    /**
     * Both boxes are in 1/16-block units and 2 high. The first spans x fully with z from 5 to 11;
     * the second spans z fully with x from 5 to 11. They are the same 6-wide strip turned a
     * quarter turn, and CustomSpeedBumpBlock decides which one applies.
     */
    public static final RegistrySupplier<Block> SMALL_SPEED_BUMP = register("small_speed_bump",
            () -> new CustomSpeedBumpBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_YELLOW).strength(1.5F).sound(SoundType.STONE),
                    Block.box(0, 0, 5, 16, 2, 11), Block.box(5, 0, 0, 11, 2, 16)));
    public static final RegistrySupplier<Block> ASPHALT_SPEED_BUMP = register("asphalt_speed_bump", AsphaltSpeedBumpBlock::new);
    public static final RegistrySupplier<Block> MANHOLE = register("manhole", ManholeBlock::new);
    public static final RegistrySupplier<Block> MANHOLE_COVER = register("manhole_cover", ManholeCoverBlock::new);
    /**
     * Road salt is the one block that ModBlockEntities gives the EmptyBlockEntity type.
     */
    public static final RegistrySupplier<Block> ROAD_SALT = register("road_salt", RoadSaltBlock::new);
    public static final RegistrySupplier<Block> PAINT_BUCKET = register("paint_bucket", PaintBucketBlock::new);
    public static final RegistrySupplier<Block> REFLECTOR = register("reflector", ReflectorBlock::new);
    // Street furniture
    public static final RegistrySupplier<Block> TRAFFIC_CONE = register("traffic_cone", TrafficConeBlock::new);
    public static final RegistrySupplier<Block> TRAFFIC_BOLLARD = register("traffic_bollard", TrafficBollardBlock::new);
    public static final RegistrySupplier<Block> TRAFFIC_BARREL = register("traffic_barrel", TrafficBarrelBlock::new);
    public static final RegistrySupplier<Block> TEMPORARY_PEDESTRIAN_FENCE = register("temporary_pedestrian_fence", TemporaryPedestrianFenceBlock::new);
    public static final RegistrySupplier<Block> HYDRAULIC_BOLLARD = register("hydraulic_bollard", HydraulicBollardBlock::new);
    public static final RegistrySupplier<Block> TRAFFIC_ISLAND_BOLLARD = register("traffic_island_bollard", TrafficIslandBollardBlock::new);
    public static final RegistrySupplier<Block> BOOM_BARRIER = register("boom_barrier", BoomBarrierBlock::new);
    /** The arm parts are placed by the boom barrier; they have no item. */
    public static final RegistrySupplier<Block> BOOM_BARRIER_PART = BLOCKS.register("boom_barrier_part", BoomBarrierPartBlock::new);
    public static final RegistrySupplier<Block> ROAD_BARRIER_FENCE = register("road_barrier_fence", RoadBarrierFenceBlock::new);
    public static final RegistrySupplier<Block> TRAFFIC_POLE_BASE = register("traffic_pole_base", TrafficPoleBaseBlock::new);
    /** Its item places the whole six-part assembly. */
    public static final RegistrySupplier<Block> CURVED_TRAFFIC_POLE = BLOCKS.register("curved_traffic_pole", CurvedTrafficPoleBlock::new);
    public static final RegistrySupplier<Block> PEDESTRIAN_RAILING = register("pedestrian_railing", PedestrianRailingBlock::new);
    public static final RegistrySupplier<Block> PEDESTRIAN_RAILING_GATE = register("pedestrian_railing_gate", PedestrianRailingGateBlock::new);
    public static final RegistrySupplier<Block> SLOPED_PEDESTRIAN_RAILING = register("sloped_pedestrian_railing", SlopedPedestrianRailingBlock::new);
    /**
     * The four street lamp variants are one class, StreetLampBaseBlock, told apart by LampType.
     * ModBlockEntities gives all four the street lamp block entity type.
     */
    public static final RegistrySupplier<Block> STREET_LAMP = register("street_lamp", () -> new StreetLampBaseBlock(StreetLampBaseBlock.LampType.NORMAL));
    public static final RegistrySupplier<Block> DOUBLE_STREET_LAMP = register("double_street_lamp", () -> new StreetLampBaseBlock(StreetLampBaseBlock.LampType.DOUBLE));
    public static final RegistrySupplier<Block> SMALL_DOUBLE_STREET_LAMP = register("small_double_street_lamp", () -> new StreetLampBaseBlock(StreetLampBaseBlock.LampType.SMALL_DOUBLE));
    public static final RegistrySupplier<Block> SINGLE_STREET_LIGHT = register("single_street_light", () -> new StreetLampBaseBlock(StreetLampBaseBlock.LampType.SINGLE_LIGHT));
    public static final RegistrySupplier<Block> FLUORESCENT_TUBE_LAMP = register("fluorescent_tube_lamp", FluorescentTubeLampBlock::new);
    /**
     * true is passed for each small_ name and false for the others. The Legacy subclass takes the
     * same flag for the two delineator names without a colour prefix.
     */
    public static final RegistrySupplier<Block> WHITE_DELINEATOR = register("white_delineator", () -> new DelineatorBlock(false));
    public static final RegistrySupplier<Block> SMALL_WHITE_DELINEATOR = register("small_white_delineator", () -> new DelineatorBlock(true));
    public static final RegistrySupplier<Block> DELINEATOR = register("delineator", () -> new DelineatorBlock.Legacy(false));
    public static final RegistrySupplier<Block> SMALL_DELINEATOR = register("small_delineator", () -> new DelineatorBlock.Legacy(true));

    /**
     * One connected road and one connected slope per road type; neither has an item.
     */
    public static final Map<RoadType, RegistrySupplier<Block>> CONNECTED_ROADS = new EnumMap<>(RoadType.class);
    /**
     * Both maps are declared before the static block so they exist when it fills them. EnumMap
     * keeps entries in RoadType order.
     */
    public static final Map<RoadType, RegistrySupplier<Block>> CONNECTED_SLOPES = new EnumMap<>(RoadType.class);
    /**
     * The painted blocks, keyed by their registry paths "<type>_pattern_<n>" and
     * "<type>_slope_pattern_<n>", n = 0..317; pattern 0 is full paint. They have no item.
     */
    public static final Map<String, RegistrySupplier<Block>> ROAD_BLOCKS = new HashMap<>();

    static {
        // Only asphalt and concrete get connected and painted blocks, whatever other RoadType
        // values exist. Each pass registers 2 + 2 × 318 = 638 blocks, 1276 in all, and ROAD_BLOCKS
        // ends with 2 × 636 = 1272 entries.
        for (RoadType type : new RoadType[]{RoadType.ASPHALT, RoadType.CONCRETE}) {
            // getRoadType gives the prefix of every path below. A prefix p yields
            // p_connected_road, p_connected_slope, p_pattern_0 to p_pattern_317, and
            // p_slope_pattern_0 to p_slope_pattern_317.
            String name = type.getRoadType();
            // The lambdas capture this pass's type. An enhanced-for variable is a fresh,
            // effectively final variable on each pass, so the concrete suppliers still build
            // concrete blocks when they run later.
            CONNECTED_ROADS.put(type, BLOCKS.register(name + "_connected_road", () -> new ConnectedRoadBlock(type)));
            CONNECTED_SLOPES.put(type, BLOCKS.register(name + "_connected_slope", () -> new ConnectedRoadSlopeBlock(type)));
            for (int n = 0; n < 318; n++) {
                // The map key equals the registry path, so a caller can rebuild it from a prefix
                // and a pattern number; for example, pattern 12 of prefix p is p_pattern_12.
                // type.getBlock() is evaluated when the supplier runs, not here.
                ROAD_BLOCKS.put(name + "_pattern_" + n, BLOCKS.register(name + "_pattern_" + n, () -> new PaintedAsphaltBlock(type, type.getBlock())));
                // Sloped painted blocks take only the road type, while the flat ones also get
                // type.getBlock().
                ROAD_BLOCKS.put(name + "_slope_pattern_" + n, BLOCKS.register(name + "_slope_pattern_" + n, () -> new PaintedAsphaltSlope(type)));
            }
        }
    }

    // Signs, posts and the sign workbench
    public static final RegistrySupplier<Block> TRAFFIC_SIGN_POST = register("traffic_sign_post", TrafficSignPostBlock::new);
    /**
     * Plain and double-sided traffic signs share the traffic sign block entity type.
     */
    public static final RegistrySupplier<Block> TRAFFIC_SIGN = register("traffic_sign", TrafficSignBlock::new);
    public static final RegistrySupplier<Block> DOUBLE_SIDED_TRAFFIC_SIGN = register("double_sided_traffic_sign", DoubleSidedTrafficSignBlock::new);
    public static final RegistrySupplier<Block> TOWN_SIGN = register("town_sign", TownSignBlock::new);
    public static final RegistrySupplier<Block> HOUSE_NUMBER_SIGN = register("house_number_sign", HouseNumberSignBlock::new);
    /**
     * Street signs get StreetSignBlockEntity, which WritableSignPacket updates with both lines and
     * paint.
     */
    public static final RegistrySupplier<Block> STREET_SIGN = register("street_sign", StreetSignBlock::new);
    /**
     * The four RoadInformationSignBlock kinds differ only in Kind and share the road information
     * sign block entity type.
     */
    public static final RegistrySupplier<Block> HIGHWAY_SIGN = register("highway_sign", () -> new RoadInformationSignBlock(RoadInformationSignBlock.Kind.HIGHWAY));
    public static final RegistrySupplier<Block> DIRECTION_SIGN = register("direction_sign", () -> new RoadInformationSignBlock(RoadInformationSignBlock.Kind.DIRECTION));
    public static final RegistrySupplier<Block> VARIABLE_SPEED_SIGN = register("variable_speed_sign", () -> new RoadInformationSignBlock(RoadInformationSignBlock.Kind.VARIABLE_SPEED));
    public static final RegistrySupplier<Block> LARGE_ROAD_SIGN = register("large_road_sign", () -> new RoadInformationSignBlock(RoadInformationSignBlock.Kind.LARGE));
    public static final RegistrySupplier<Block> CHEVRON_PANEL = register("chevron_panel", ChevronPanelBlock::new);
    public static final RegistrySupplier<Block> TRAFFIC_SIGN_WORKBENCH = register("traffic_sign_workbench", TrafficSignWorkbenchBlock::new);

    // Traffic lights, warning lights and the request button
    public static final RegistrySupplier<Block> TRAFFIC_LIGHT = register("traffic_light", TrafficLightBlock::new);
    /**
     * These lights and the traffic light above all use the traffic light block entity type, whose
     * factory asks each block for its entity; the request button has a type of its own.
     */
    public static final RegistrySupplier<Block> DOUBLE_TRAFFIC_LIGHT = register("double_traffic_light", DoubleTrafficLightBlock::new);
    public static final RegistrySupplier<Block> HORIZONTAL_TRAFFIC_LIGHT = register("horizontal_traffic_light", HorizontalTrafficLightBlock::new);
    public static final RegistrySupplier<Block> WARNING_LIGHT = register("warning_light", WarningLightBlock::new);
    public static final RegistrySupplier<Block> TRAFFIC_LIGHT_REQUEST_BUTTON = register("traffic_light_request_button", TrafficLightRequestButtonBlock::new);

    /**
     * Constants only; never instantiated.
     */
    private ModBlocks() {}

    /**
     * Registers the block and a plain BlockItem of the same name.
     */
    private static RegistrySupplier<Block> register(String name, Supplier<Block> block) {
        // The block entry is registered first so that the item supplier can refer to it.
        RegistrySupplier<Block> entry = BLOCKS.register(name, block);
        // entry.get() runs only when the item supplier runs, after blocks exist, so the item wraps
        // the registered block instance. The item uses default Item.Properties and the block's
        // name.
        ModItems.ITEMS.register(name, () -> new BlockItem(entry.get(), new Item.Properties()));
        // Callers keep the block entry; the item entry is held only by ModItems.ITEMS.
        return entry;
    }

    public static void init() {
        // This class's initialisation adds the block items to ModItems.ITEMS, so it has to be
        // loaded before ModItems.init submits that register, or those items are left out of the
        // submitted batch.
        BLOCKS.register();
    }
}

/*
 * Checks what the client draws for the mod's blocks. Each test runs a host world, lets a tick
 * bring server changes to world.client, then calls the real renderers, model wrappers, block
 * colour handlers and mixin handlers on the client copies. Helpers build the scenes: standWorld
 * gives a stone stand, and placedEntity places a block on it and returns the client's block
 * entity. load rewrites a block entity's saved data as an update would, and render draws one block
 * entity into an immediate buffer source whose per-type vertex lists the assertions read. Vertex
 * counts carry the meaning: four vertices make one quad, and lamps and digit segments are counted
 * that way.
 */
package com.brarofen.trafficengine;

import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.client.model.RoadSignModels;
import com.brarofen.trafficengine.client.model.RoadStrokeModels;
import com.brarofen.trafficengine.registry.ModBlocks;

import com.brarofen.trafficengine.block.data.TownSignVariant;
import com.brarofen.trafficengine.block.data.TrafficLightType;
import com.brarofen.trafficengine.block.entity.TrafficLightBlockEntity;
import com.brarofen.trafficengine.client.ber.TrafficLightBlockEntityRenderer;
import com.brarofen.trafficengine.client.lighting.ClientColoredLighting;
import com.brarofen.trafficengine.mixin.ColoredLightSourceMixin;
import com.brarofen.trafficengine.mixin.TrafficSignOutlineMixin;
import com.brarofen.trafficengine.data.RoadSignDesign;
import com.brarofen.trafficengine.network.NetworkDirection;
import com.brarofen.trafficengine.network.packets.cts.RoadInformationSignPacket;
import com.brarofen.trafficengine.network.packets.cts.TownSignPacket;
import com.brarofen.trafficengine.network.packets.cts.WritableSignPacket;
import com.brarofen.trafficengine.registry.ModNetworkManager;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.io.Reader;
import host.World;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import net.neoforged.neoforge.client.model.data.ModelData;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.brarofen.trafficengine.BlueprintTest.ANCHOR;
import static com.brarofen.trafficengine.BlueprintTest.BUILD;
import static com.brarofen.trafficengine.BrushTest.click;
import static com.brarofen.trafficengine.FurnitureTest.placed;
import static com.brarofen.trafficengine.RoadBlocksTest.GROUND;
import static com.brarofen.trafficengine.BrushTest.road;
import static com.brarofen.trafficengine.BrushTest.settings;
import static com.brarofen.trafficengine.RoadBlocksTest.brush;
import static org.junit.jupiter.api.Assertions.*;

/** The client side: renderers, models, coloured light and the client hooks (J75-J85, J90, J113). */
class ClientRenderTest {
    /**
     * One client instance shared by every test; anything a test sets on it, such as the hit
     * result, persists unless that test resets it.
     */
    static final Minecraft MC = Minecraft.getInstance();

    @Test
    void strokeModelAddsTheConnectedLineToTheRoadModel() {
        World world = road();
        BlockPos line = new BlockPos(-2, 63, 2);
        world.give(brush(10, PaintColor.YELLOW, settings(2)));
        click(world, line);
        world.tick();
        BlockState state = world.client.getBlockState(line);
        // The sprite the line is expected to use, looked up in the block atlas.
        TextureAtlasSprite white = MC.getModelManager().getAtlas(TextureAtlas.LOCATION_BLOCKS)
                .getSprite(ResourceLocation.parse("trafficengine:block/patterns/1"));
        // The missing model serves as the base, so the assertions look only at what the wrapper
        // adds from the cell's paint.
        BakedModel model = RoadStrokeModels.wrap(MC.getModelManager().getMissingModel(), white);
        // Model data is gathered from the client level at the painted cell, which the tick above
        // has filled.
        ModelData data = model.getModelData(world.client, line, state, ModelData.EMPTY);
        List<BakedQuad> quads = model.getQuads(state, null, RandomSource.create(), data, RenderType.cutout());
        assertFalse(quads.isEmpty());
        // Every quad uses the stroke sprite and tint index 1, the index whose block colour is the
        // line colour in the painted-roads test.
        assertTrue(quads.stream().allMatch(quad -> quad.getSprite() == white && quad.getTintIndex() == 1));
        // Stroke quads are unculled, so the list for the UP face is empty.
        assertTrue(model.getQuads(state, Direction.UP, RandomSource.create(), data, RenderType.cutout()).isEmpty());
    }

    @Test
    void delineatorReflectorTakesItsPaintInTheBlockColours() {
        World world = RoadBlocksTest.world();
        BlockPos pos = GROUND.above();
        placed(world, ModBlocks.WHITE_DELINEATOR.get(), GROUND);
        // The brush holds 0 paint and no settings tag.
        world.give(brush(0, PaintColor.RED, null));
        world.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.NORTH);
        world.tick();
        BlockState state = world.client.getBlockState(pos);
        // Tint index 0 carries the reflector's paint; index 1 gets -1, meaning no tint.
        assertEquals(PaintColor.RED.getTextureARGB(), MC.getBlockColors().getColor(state, world.client, pos, 0));
        assertEquals(-1, MC.getBlockColors().getColor(state, world.client, pos, 1));
        // Legacy delineators have no reflector colour and no handler.
        assertEquals(-1, MC.getBlockColors().getColor(ModBlocks.DELINEATOR.get().defaultBlockState(), world.client, pos, 0));
    }

    @Test
    void paintedRailingShowsItsColourInTheBlockColours() {
        World world = RoadBlocksTest.world();
        BlockPos pos = GROUND.above();
        placed(world, ModBlocks.PEDESTRIAN_RAILING.get(), GROUND);
        // Read before painting: the unpainted railing gives -1, meaning no tint, as asserted
        // below.
        int gray = MC.getBlockColors().getColor(world.level.getBlockState(pos), world.client, pos, 0);
        world.give(brush(10, PaintColor.BLUE, null));
        world.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.NORTH);
        world.tick();
        assertEquals(-1, gray);
        assertEquals(PaintColor.BLUE.getTextureARGB(), MC.getBlockColors().getColor(world.client.getBlockState(pos), world.client, pos, 0));
    }

    @Test
    void paintedRoadsAndReflectorsShowTheirColoursInTheBlockColours() {
        World world = road();
        BlockPos line = new BlockPos(-2, 63, 2), reflector = new BlockPos(2, 63, 2);
        world.give(brush(10, PaintColor.BLUE, settings(-1)));
        // The cell is painted twice, first a blue pattern and then a yellow double line over it,
        // so one block carries two colours.
        click(world, line);
        world.give(brush(10, PaintColor.YELLOW, settings(2)));
        click(world, line);
        placed(world, ModBlocks.REFLECTOR.get(), reflector);
        world.tick();
        BlockState state = world.client.getBlockState(line);
        // Index 0 is the base paint and index 1 the line.
        assertEquals(PaintColor.BLUE.getTextureARGB(), MC.getBlockColors().getColor(state, world.client, line, 0));
        assertEquals(PaintColor.YELLOW.getTextureARGB(), MC.getBlockColors().getColor(state, world.client, line, 1));
        // A freshly placed reflector reads as white.
        assertEquals(PaintColor.WHITE.getTextureARGB(), MC.getBlockColors()
                .getColor(world.client.getBlockState(reflector.above()), world.client, reflector.above(), 0));
    }

    /**
     * STAND is the stone cell two blocks east under the spawn; AT is the cell above it, where
     * placed blocks appear.
     */
    static final BlockPos STAND = World.SPAWN.below().east(2), AT = STAND.above();
    /**
     * The lens render type; litLenses picks the full-bright vertices out of it.
     */
    static final RenderType LENS = RenderType.entityCutoutNoCull(ResourceLocation.parse("trafficengine:textures/block/road_sign_white.png"));

    static World standWorld() {
        World world = host.Host.newWorld();
        // Flag 3 both updates neighbours and sends the change to clients.
        world.level.setBlock(STAND, Blocks.STONE.defaultBlockState(), 3);
        return world;
    }

    static BlockEntity placedEntity(World world, Block block, BlockPos on, Direction face) {
        world.give(new ItemStack(block));
        world.useItemOn(InteractionHand.MAIN_HAND, on, face);
        world.tick();
        // The tick sends the placement to the client, and the client's copy in the cell beside the
        // clicked face is returned.
        return world.client.getBlockEntity(on.relative(face));
    }

    /** Renders a client block entity with the renderer the client start registered for its type. */
    @SuppressWarnings("unchecked")
    static MultiBufferSource.BufferSource render(BlockEntity be) {
        // A fresh set of renderers is built from the registered providers, and the one for this
        // block entity type is picked.
        var renderer = (BlockEntityRenderer<BlockEntity>) BlockEntityRenderers
                .createEntityRenderers(new BlockEntityRendererProvider.Context(MC.font)).get(be.getType());
        var source = MultiBufferSource.immediate(new ByteBufferBuilder(256));
        // Partial tick 0, an identity pose and packed light 0, so only vertices the renderer
        // lights itself come out at full bright.
        renderer.render(be, 0, new PoseStack(), source, 0, OverlayTexture.NO_OVERLAY);
        return source;
    }

    static List<BufferBuilder.Vertex> vertices(MultiBufferSource.BufferSource source, RenderType type) {
        BufferBuilder buffer = source.buffers().get(type);
        // A render type that was never drawn has no buffer, and the empty list lets a count of 0
        // be asserted.
        return buffer == null ? List.of() : buffer.vertices();
    }

    static List<BufferBuilder.Vertex> litLenses(MultiBufferSource.BufferSource source) {
        // Full-bright vertices in the lens type are the lit lamps: four per lit lamp, one quad.
        return vertices(source, LENS).stream().filter(v -> v.light == LightTexture.FULL_BRIGHT).toList();
    }

    /** Changes the client copy only, as a server update would. */
    static void load(BlockEntity be, java.util.function.Consumer<CompoundTag> change) {
        // Saves, edits and reloads the same block entity; its level's registry access is needed
        // for component data.
        CompoundTag tag = be.saveWithoutMetadata(be.getLevel().registryAccess());
        change.accept(tag);
        be.loadWithComponents(tag, be.getLevel().registryAccess());
    }

    @Test
    void trafficLightLightsTheLampOfItsPhaseAndCountsDown() {
        World world = standWorld();
        TrafficLightBlockEntity light = (TrafficLightBlockEntity) placedEntity(world, ModBlocks.TRAFFIC_LIGHT.get(), STAND, Direction.UP);
        // Idle: the top lamp is red.
        List<BufferBuilder.Vertex> red = litLenses(render(light));
        // One lit quad, only the top lamp.
        assertEquals(4, red.size());
        // In ARGB, bits 16 to 23 hold red and 8 to 15 green, so red outweighs green here.
        assertTrue((red.get(0).color >> 16 & 255) > (red.get(0).color >> 8 & 255));
        // A countdown face, powered: the green phase lights the bottom lamp and shows 10 s in green.
        load(world.level.getBlockEntity(AT), tag -> tag.putByte("Type", (byte) TrafficLightType.COUNTDOWN.ordinal()));
        // A redstone block north of the light powers it.
        world.level.setBlock(AT.north(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        world.tick();
        light = (TrafficLightBlockEntity) world.client.getBlockEntity(AT);
        var source = render(light);
        List<BufferBuilder.Vertex> green = litLenses(source);
        assertEquals(4, green.size());
        assertTrue((green.get(0).color >> 8 & 255) > (green.get(0).color >> 16 & 255));
        // The green lamp sits more than half a block below the red one.
        assertTrue(green.get(0).y < red.get(0).y - 0.5);
        // "1" is two segments, "0" six, each drawn from both sides.
        List<BufferBuilder.Vertex> digits = vertices(source, RenderType.gui());
        // 8 segments x 8 vertices = 64, all in the gui type.
        assertEquals(8 * 8, digits.size());
        // Opaque green digits for the green phase.
        assertTrue(digits.stream().allMatch(v -> v.color == 0xFF00FF00));
    }

    @Test
    void learnedCountdownTimingsAreSavedOnLeavingAndReadBack() throws Exception {
        // Drops lengths that earlier tests left in memory, so the value counted down later can
        // only come from the file.
        TrafficLightBlockEntityRenderer.clearRuntimeCache();
        Path file = MC.gameDirectory.toPath().resolve("config/te_timers.properties");
        // Removed first, so the file holds only what this run writes.
        Files.deleteIfExists(file);
        World world = standWorld();
        TrafficLightBlockEntity light = (TrafficLightBlockEntity) placedEntity(world, ModBlocks.TRAFFIC_LIGHT.get(), STAND, Direction.UP);
        // Countdown type on the client copy; the first render sees the red phase begin.
        load(light, tag -> tag.putByte("Type", (byte) TrafficLightType.COUNTDOWN.ordinal()));
        render(light);
        // 100 ticks of red, 5 s at 20 ticks a second.
        world.tick(100);
        // Red gave way to green after 100 ticks: the renderer learns the red phase's length.
        load(light, tag -> tag.getCompound("Schedule").putInt("Idle", 4));
        render(light);
        // Stopping the world writes the learned timings to the file.
        world.stop();
        Properties saved = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) { saved.load(reader); }
        // Phase 1, red, is stored as 100 ticks.
        assertEquals("100", saved.getProperty(light.getTimingPhaseKey(1)));
        // Back to red: the length read back from the file counts down 5 s at once ("5" has five segments).
        load(light, tag -> tag.getCompound("Schedule").putInt("Idle", 1));
        // Red again: the 100 ticks read back count down from 5 s, drawn in red.
        List<BufferBuilder.Vertex> digits = vertices(render(light), RenderType.gui());
        // 5 segments x 8 vertices = 40.
        assertEquals(5 * 8, digits.size());
        assertTrue(digits.stream().allMatch(v -> v.color == 0xFFFF0000));
    }

    @Test
    void warningLightFlashesItsLensInItsColour() {
        World world = standWorld();
        TrafficLightBlockEntity lamp = (TrafficLightBlockEntity) placedEntity(world, ModBlocks.WARNING_LIGHT.get(), STAND, Direction.UP);
        int lit = 0, dark = 0;
        // 80 ticks, each rendered before the next tick runs.
        for (int i = 0; i < 80; i++, world.tick()) {
            // Bit 0 of the flash mask at the client's game time says whether the lens is on this
            // tick.
            boolean on = (lamp.getFlashSequence().mask(world.client.getGameTime()) & 1) != 0;
            List<BufferBuilder.Vertex> lens = litLenses(render(lamp));
            assertEquals(on ? 4 : 0, lens.size());
            // The lit lens colour is the warning colour with full alpha added.
            if (on) assertEquals(0xFF000000 | lamp.getWarningColor(0), lens.get(0).color);
            if (on) lit++; else dark++;
        }
        // Both states occur within the 80 ticks, so the lamp does alternate.
        assertTrue(lit > 0 && dark > 0);
    }

    @Test
    void houseNumberIsLaidOutCentredInItsColour() {
        World world = standWorld();
        // Stone at AT is the wall the sign goes on.
        world.level.setBlockAndUpdate(AT, Blocks.STONE.defaultBlockState());
        // Placed on the south face, the plaque sits one cell south of AT.
        BlockPos plaque = AT.south();
        var sign = (com.brarofen.trafficengine.block.entity.HouseNumberSignBlockEntity) placedEntity(world, ModBlocks.HOUSE_NUMBER_SIGN.get(), AT, Direction.SOUTH);
        // Writes "12" with a client-to-server packet.
        ModNetworkManager.UPDATE_WRITABLE_SIGN.send(NetworkDirection.C2S, new WritableSignPacket(plaque, new String[]{"12"}, null));
        world.tick();
        sign = (com.brarofen.trafficengine.block.entity.HouseNumberSignBlockEntity) world.client.getBlockEntity(plaque);
        var text = render(sign).text();
        assertEquals(1, text.size());
        assertEquals("12", text.get(0).text());
        // Centred: the text starts half its width left of the middle.
        assertEquals(-MC.font.width("12") / 2f, text.get(0).x());
        // Numbers on the default cream panel are black.
        assertEquals(com.brarofen.trafficengine.util.ColorValue.BLACK.getAsARGB() | 0xFF000000, text.get(0).color());
    }

    @Test
    void townSignDrawsTheFacesItsVariantShows() {
        World world = standWorld();
        placedEntity(world, ModBlocks.TOWN_SIGN.get(), STAND, Direction.UP);
        // Front variant: only the front name is drawn.
        ModNetworkManager.UPDATE_TOWN_SIGN.send(NetworkDirection.C2S, new TownSignPacket(AT,
                new String[]{"Springfield"}, new String[]{"Shelbyville"}, TownSignVariant.FRONT));
        world.tick();
        assertEquals(List.of("Springfield"), render(world.client.getBlockEntity(AT)).text().stream().map(t -> t.text()).toList());
        // The null name arrays leave the stored names in place, and only the variant changes to
        // BOTH, so both names are drawn, front first.
        ModNetworkManager.UPDATE_TOWN_SIGN.send(NetworkDirection.C2S, new TownSignPacket(AT, null, null, TownSignVariant.BOTH));
        world.tick();
        assertEquals(List.of("Springfield", "Shelbyville"), render(world.client.getBlockEntity(AT)).text().stream().map(t -> t.text()).toList());
    }

    @Test
    void roadInformationSignDrawsItsBoardOnTheBlock() {
        World world = standWorld();
        placedEntity(world, ModBlocks.DIRECTION_SIGN.get(), STAND, Direction.UP);
        // A one-line board: Berlin, 12 km.
        ModNetworkManager.UPDATE_ROAD_INFORMATION_SIGN.send(NetworkDirection.C2S, new RoadInformationSignPacket(AT,
                new String[]{"Berlin"}, new int[]{1}, new String[]{"12 km"}, "", 0, 5, true, RoadSignDesign.DEFAULT));
        world.tick();
        var source = render(world.client.getBlockEntity(AT));
        // Vertices from every render type the renderer used.
        List<BufferBuilder.Vertex> all = source.buffers().values().stream().flatMap(b -> b.vertices().stream()).toList();
        assertFalse(all.isEmpty());
        // The board is centred on the block and stands on its face plane.
        double minX = all.stream().mapToDouble(v -> v.x).min().orElseThrow(), maxX = all.stream().mapToDouble(v -> v.x).max().orElseThrow();
        // With an identity pose the vertices are in block space, where 0.5 is the middle across x.
        assertEquals(0.5, (minX + maxX) / 2, 1e-3);
    }

    @Test
    void litTrafficLightTintsANearbyCellAfterAClientTick() {
        World world = standWorld();
        TrafficLightBlockEntity light = (TrafficLightBlockEntity) placedEntity(world, ModBlocks.TRAFFIC_LIGHT.get(), STAND, Direction.UP);
        // The client block entity getting its level, as ColoredLightSourceMixin hooks it.
        MixinHandlersTest.grafted(ColoredLightSourceMixin.class, light, "trafficengine$registerLight", world.client, new CallbackInfo("setLevel", false));
        int[] dark = {0, 0, 0, 0};
        // The mixin handler call above registers the light, but nothing is tinted until a client
        // tick has processed it.
        assertNull(ClientColoredLighting.tint(AT.north(2), Direction.SOUTH, dark));
        world.tick();
        // Two cells north of the lamp, looking at the south face back toward it.
        ClientColoredLighting.Tint tint = ClientColoredLighting.tint(AT.north(2), Direction.SOUTH, dark);
        assertNotNull(tint);
        // The idle lamp is red, so the tint leans red.
        assertTrue(tint.red() > tint.green());
    }

    /** A casing model of one front quad, lit from the sign's surface (tint 110). */
    static BakedModel casing(TextureAtlasSprite sprite) {
        // Eight ints per vertex for four vertices; only x, y and z are filled, as raw float bits.
        int[] vertices = new int[32];
        float[][] corners = {{0, 0, 0}, {0, 1, 0}, {1, 1, 0}, {1, 0, 0}};
        // All four corners lie on the z = 0 plane.
        for (int i = 0; i < 4; i++) for (int c = 0; c < 3; c++) vertices[i * 8 + c] = Float.floatToRawIntBits(corners[i][c]);
        // Tint index 110, NORTH face, shaded.
        List<BakedQuad> quads = List.of(new BakedQuad(vertices, 110, Direction.NORTH, sprite, true));
        return new BakedModel() {
            // Quads come only for the unculled query, which is how the wrapper is asked below.
            public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) { return side == null ? quads : List.of(); }
            public boolean useAmbientOcclusion() { return false; }
            public boolean isGui3d() { return false; }
            public boolean usesBlockLight() { return true; }
            public boolean isCustomRenderer() { return false; }
            public TextureAtlasSprite getParticleIcon() { return sprite; }
            public ItemTransforms getTransforms() { return ItemTransforms.NO_TRANSFORMS; }
            public ItemOverrides getOverrides() { return ItemOverrides.EMPTY; }
        };
    }

    @Test
    void joinedRoadSignCasingTakesTheLightOfTheCellInFront() {
        World world = standWorld();
        // Stone for a second stand, two blocks east.
        world.level.setBlockAndUpdate(STAND.east(2), Blocks.STONE.defaultBlockState());
        // Yaw 0 looks south, so the boards are placed facing north.
        world.player().setYRot(0f);
        placedEntity(world, ModBlocks.HIGHWAY_SIGN.get(), STAND, Direction.UP);
        // A second board two blocks east, for the first to join with.
        placedEntity(world, ModBlocks.HIGHWAY_SIGN.get(), STAND.east(2), Direction.UP);
        // A chevron panel (light 7) stands in the cell in front of the north-facing board.
        world.level.setBlockAndUpdate(AT.north(), ModBlocks.CHEVRON_PANEL.get().defaultBlockState());
        world.tick();
        BlockState state = world.client.getBlockState(AT);
        BakedModel original = casing(MC.getModelManager().getAtlas(TextureAtlas.LOCATION_BLOCKS)
                .getSprite(ResourceLocation.parse("trafficengine:block/sign")));
        // The wrapper works out the casing light from the state and the cell's model data.
        BakedModel model = RoadSignModels.wrap(original, state);
        ModelData data = model.getModelData(world.client, AT, state, ModelData.EMPTY);
        List<BakedQuad> joined = model.getQuads(state, null, RandomSource.create(), data, RenderType.cutout());
        assertFalse(joined.isEmpty());
        // Int 6 of each 8-int vertex is packed light: sky light 15 shifted up by 20 and the
        // chevron's block light 7 shifted up by 4.
        assertTrue(joined.stream().allMatch(quad -> quad.getVertices()[6] == (15 << 20 | 7 << 4)));
        // A non-zero join mask confirms that the boards joined.
        assertNotEquals(0, ((com.brarofen.trafficengine.block.entity.RoadInformationSignBlockEntity) world.client.getBlockEntity(AT)).horizontalConnections());
    }

    static byte[] png(int size, int opaque) throws java.io.IOException {
        var image = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        // Fills only the first opaque columns of each row; the rest stays transparent.
        for (int y = 0; y < size; y++) for (int x = 0; x < opaque; x++) image.setRGB(x, y, 0xFFCC0000);
        var out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Test
    void doubleSidedTrafficSignDrawsBothFaces() throws Exception {
        World world = standWorld();
        world.player().setYRot(0f);
        placedEntity(world, ModBlocks.DOUBLE_SIDED_TRAFFIC_SIGN.get(), STAND, Direction.UP);
        var sign = (com.brarofen.trafficengine.block.entity.TrafficSignBlockEntity) world.client.getBlockEntity(AT);
        // The front is fully opaque; the back has only its left 16 of 32 columns opaque.
        byte[] front = png(32, 32), back = png(32, 16);
        // Both textures are set on the client copy, as server data would arrive.
        load(sign, tag -> { tag.putByteArray("texture", front); tag.putByteArray("back_texture", back); });
        var source = render(sign);
        // Each face is one quad looking along z; a free-form plate also gets its side walls.
        var frontFace = vertices(source, RenderType.entityCutoutNoCull(sign.getClientTexture().getTextureLocation()))
                .stream().filter(v -> v.normalZ != 0).toList();
        var backFace = vertices(source, RenderType.entityCutoutNoCull(sign.getBackClientTexture().getTextureLocation()))
                .stream().filter(v -> v.normalZ != 0).toList();
        assertEquals(4, frontFace.size());
        assertEquals(4, backFace.size());
        // The faces look opposite ways: north for the front, south for the back.
        assertEquals(-1f, frontFace.get(0).normalZ);
        assertEquals(1f, backFace.get(0).normalZ);
        // The front lies north of the back, at a smaller z.
        assertTrue(frontFace.get(0).z < backFace.get(0).z);
    }

    /** What the hit-outline hook draws (camera at the origin) for the block at {@code pos}. */
    static List<BufferBuilder.Vertex> outline(World world, BlockPos pos, CallbackInfo ci) {
        // A separate buffer collects only what the hook draws.
        var source = MultiBufferSource.immediate(new ByteBufferBuilder(256));
        // The camera sits at the origin so vertex positions are world coordinates, and the
        // CallbackInfo records whether the default outline was cancelled.
        MixinHandlersTest.handle(TrafficSignOutlineMixin.class, new TrafficSignOutlineMixin() {}, "trafficengine$cleanSignOutline", new PoseStack(),
                source.getBuffer(RenderType.lines()), world.localPlayer(), 0d, 0d, 0d, pos, world.client.getBlockState(pos), ci);
        return vertices(source, RenderType.lines());
    }

    /** The outline drawn this frame with the crosshair on the top of {@code floor}. */
    static List<BufferBuilder.Vertex> ghost(World world, BlockPos floor) {
        // A hit on the top face at the floor's centre, as the crosshair would report it.
        MC.hitResult = new BlockHitResult(Vec3.upFromBottomCenterOf(floor, 1), Direction.UP, floor, false);
        // Ticks first, so the frame drawn afterwards reflects the new hit result.
        world.tick(4);
        List<BufferBuilder.Vertex> lines = outline(world, floor, new CallbackInfo("renderHitOutline", true));
        // Reset so later tests do not find a stale target on the shared client.
        MC.hitResult = null;
        return lines;
    }

    @Test
    void aSignGetsItsOwnThinOutlineAndStoneKeepsTheDefault() {
        World world = standWorld();
        // Facing south, so the sign faces north and its plate lies between z 6.5/16 and 7/16.
        world.player().setYRot(0f);
        placedEntity(world, ModBlocks.TRAFFIC_SIGN.get(), STAND, Direction.UP);
        CallbackInfo sign = new CallbackInfo("renderHitOutline", true), stone = new CallbackInfo("renderHitOutline", true);
        List<BufferBuilder.Vertex> lines = outline(world, AT, sign);
        // Cancelled: the sign's own outline replaces the default one.
        assertTrue(sign.isCancelled());
        // Only the plate is outlined, 0.5 px deep, where the selection box also takes in the post.
        var z = lines.stream().mapToDouble(v -> v.z - AT.getZ()).summaryStatistics();
        // The plate depth is 7/16 - 6.5/16 = 0.5/16, while the full shape reaches 9/16.
        assertEquals(6.5 / 16, z.getMin(), 1e-6);
        assertEquals(7 / 16.0, z.getMax(), 1e-6);
        assertEquals(9 / 16.0, world.client.getBlockState(AT).getShape(world.client, AT).bounds().maxZ, 1e-6);
        // Stone gets nothing from the hook and keeps the default outline.
        assertTrue(outline(world, STAND, stone).isEmpty());
        assertFalse(stone.isCancelled());
    }

    @Test
    void blueprintGhostFollowsTheCrosshairWhileTheToolIsHeld() {
        World world = RoadBlocksTest.world();
        // Leaves the tool, holding a plan, in the main hand.
        BlueprintTest.captured(world);
        // On free ground the copy stands cyan on the block above the crosshair.
        List<BufferBuilder.Vertex> free = ghost(world, ANCHOR.below());
        assertFalse(free.isEmpty());
        // Every line of the ghost on free cells is cyan.
        assertTrue(free.stream().allMatch(v -> v.color == 0xA526E5FF));
        // The outline's lower corner is the anchor, one block above the clicked floor.
        assertEquals(ANCHOR.getX(), free.stream().mapToDouble(v -> v.x).min().orElseThrow());
        assertEquals(ANCHOR.getY(), free.stream().mapToDouble(v -> v.y).min().orElseThrow());
        assertEquals(ANCHOR.getZ(), free.stream().mapToDouble(v -> v.z).min().orElseThrow());
        // Over the original build every cell is taken: red.
        List<BufferBuilder.Vertex> taken = ghost(world, BUILD.below());
        // Same outline with the same vertex count; only the colour marks cells as taken.
        assertEquals(free.size(), taken.size());
        assertTrue(taken.stream().allMatch(v -> v.color == 0xA5FF2626));
        // With an empty hand, no ghost is drawn.
        world.give(ItemStack.EMPTY);
        assertTrue(ghost(world, ANCHOR.below()).isEmpty());
        world.stop();
    }
}

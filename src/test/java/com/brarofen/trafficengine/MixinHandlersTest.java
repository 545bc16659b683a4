package com.brarofen.trafficengine;

import com.brarofen.trafficengine.block.data.RoadType;
import com.brarofen.trafficengine.block.entity.ColoredBlockEntity;
import com.brarofen.trafficengine.client.gui.MenuGlyphInk;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.mixin.JourneyMapRoadColorMixin;
import com.brarofen.trafficengine.mixin.LegacyWorldMigrationMixin;
import com.brarofen.trafficengine.mixin.RequestButtonLanguageMixin;
import com.brarofen.trafficengine.mixin.SmoothModelRotationMixin;
import com.brarofen.trafficengine.registry.ModBlocks;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;
import host.Host;
import host.World;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BlockModel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Mixins are not woven into the stand-in, so each handler is called as its target would call it, with the target's
 * arguments, and its work is followed into the project code it hands on to (J86-J107).
 */
public class MixinHandlersTest {
    /** Calls a mixin handler (private, as mixins declare them) on a receiver, or statically with null. */
    static void handle(Class<?> mixin, Object receiver, String name, Object... args) {
        Method handler = Arrays.stream(mixin.getDeclaredMethods()).filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
        handler.setAccessible(true);
        try {
            handler.invoke(receiver, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException cause) throw cause;
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void legacyBlockEntityIdsAreRenamedAndMisfitsDropped() {
        Host.boot();
        BlockPos pos = new BlockPos(3, 64, 3);
        BlockState road = ModBlocks.CONNECTED_ROADS.get(RoadType.ASPHALT).get().defaultBlockState();
        CompoundTag tag = new CompoundTag();
        tag.putString("id", "trafficcraft:colored_block_entity");
        CallbackInfoReturnable<BlockEntity> load = new CallbackInfoReturnable<>("loadStatic", true);
        handle(LegacyWorldMigrationMixin.class, null, "migrateLegacyBlockEntities", pos, road, tag, null, load);
        assertFalse(load.isCancelled());
        assertEquals("trafficengine:colored_block_entity", tag.getString("id"));
        assertInstanceOf(ColoredBlockEntity.class, BlockEntity.loadStatic(pos, road, tag, null));

        CallbackInfoReturnable<BlockEntity> misfit = new CallbackInfoReturnable<>("loadStatic", true);
        handle(LegacyWorldMigrationMixin.class, null, "migrateLegacyBlockEntities", pos, Blocks.STONE.defaultBlockState(), tag, null, misfit);
        assertTrue(misfit.isCancelled());
        assertNull(misfit.getReturnValue());
    }

    @Test
    void requestButtonPanelFollowsTheGameLanguage() {
        var languages = Minecraft.getInstance().getLanguageManager();
        String before = languages.getSelected();
        try {
            for (String[] pick : new String[][]{{"de_de", "_de"}, {"tr_tr", "_tr"}, {"fr_fr", "_en"}}) {
                languages.setSelected(pick[0]);
                JsonObject json = JsonParser.parseString("{\"textures\":{\"panel\":\"trafficengine:block/request_button_panel\"}}").getAsJsonObject();
                handle(RequestButtonLanguageMixin.class, new RequestButtonLanguageMixin() {}, "trafficengine$localizedPanel",
                        json, BlockModel.class, null, new CallbackInfoReturnable<BlockModel>("deserialize", false));
                BlockModel model = new BlockModel.Deserializer().deserialize(json, BlockModel.class, null);
                assertEquals("trafficengine:block/request_button_panel" + pick[1], model.textureMap.get("panel"));
            }
        } finally {
            languages.setSelected(before);
        }
    }

    @Test
    void smoothCurveAnglesAreAcceptedWithinAQuarterTurn() {
        JsonObject curve = JsonParser.parseString("{\"angle\":-67.5,\"trafficengine:smooth_curve\":true}").getAsJsonObject();
        CallbackInfoReturnable<Float> angle = new CallbackInfoReturnable<>("getAngle", true);
        handle(SmoothModelRotationMixin.class, new SmoothModelRotationMixin() {}, "trafficengine$curveAngle", curve, angle);
        assertEquals(-67.5f, angle.getReturnValue());

        CallbackInfoReturnable<Float> vanilla = new CallbackInfoReturnable<>("getAngle", true);
        handle(SmoothModelRotationMixin.class, new SmoothModelRotationMixin() {}, "trafficengine$curveAngle",
                JsonParser.parseString("{\"angle\":22.5}").getAsJsonObject(), vanilla);
        assertFalse(vanilla.isCancelled());
        curve.addProperty("angle", 95f);
        assertThrows(JsonParseException.class, () -> handle(SmoothModelRotationMixin.class, new SmoothModelRotationMixin() {},
                "trafficengine$curveAngle", curve, new CallbackInfoReturnable<Float>("getAngle", true)));
    }

    /** What JourneyMap hands the colour callback: its chunk metadata, with a public getChunk(). */
    public record ChunkMD(LevelChunk chunk) {
        public LevelChunk getChunk() { return chunk; }
    }

    @Test
    void journeyMapShowsRoadMarkingColours() {
        World world = Host.newWorld();
        BlockPos plain = new BlockPos(1, 60, 1), connected = new BlockPos(2, 60, 1), bare = new BlockPos(3, 60, 1);
        world.level.setBlockAndUpdate(plain, ModBlocks.ROAD_BLOCKS.get("asphalt_pattern_5").get().defaultBlockState());
        world.level.setBlockAndUpdate(bare, ModBlocks.ROAD_BLOCKS.get("asphalt_pattern_5").get().defaultBlockState());
        world.level.setBlockAndUpdate(connected, ModBlocks.CONNECTED_ROADS.get(RoadType.ASPHALT).get().defaultBlockState());
        ((ColoredBlockEntity) world.level.getBlockEntity(plain)).setRoadColors(PaintColor.NONE, PaintColor.YELLOW);
        ColoredBlockEntity lane = (ColoredBlockEntity) world.level.getBlockEntity(connected);
        lane.setRoadColors(PaintColor.NONE, PaintColor.WHITE);
        ChunkMD chunk = new ChunkMD(world.level.getChunkAt(plain));

        assertEquals(PaintColor.YELLOW.getTextureColor().getAsARGB() & 0xFFFFFF, mapColor(chunk, plain));
        assertEquals(0x123456, mapColor(chunk, bare));
        // a stroke covering the whole cell shows the marking; none falls back to the style's share of it
        lane.setStrokeVertices(new float[]{0, 1, 0, 1, 1, 0, 1, 1, 1, 0, 1, 1}, 0, 0);
        assertEquals(PaintColor.WHITE.getTextureColor().getAsARGB() & 0xFFFFFF, mapColor(chunk, connected));
        lane.setStrokeVertices(new float[0], 0, 0);
        int asphalt = RoadType.ASPHALT.getColor() & 0xFFFFFF, mixed = mapColor(chunk, connected);
        assertNotEquals(asphalt, mixed);
        assertTrue((mixed & 0xFF) > (asphalt & 0xFF) && (mixed & 0xFF) < (PaintColor.WHITE.getTextureColor().getAsARGB() & 0xFF));
    }

    static int mapColor(ChunkMD chunk, BlockPos pos) {
        CallbackInfoReturnable<Integer> color = new CallbackInfoReturnable<>("getBlockColor", true, 0x123456);
        handle(JourneyMapRoadColorMixin.class, new JourneyMapRoadColorMixin() {}, "trafficengine$useRoadMarkingColor", chunk, null, pos, color);
        return color.getReturnValue();
    }

    @Test
    void glyphInkIsMeasuredFromInkedRows() {
        NativeImage image = new NativeImage(8, 8, false);
        for (int row = 1; row <= 5; row++) image.setPixelRGBA(2 + row % 3, row, 0xFFFFFFFF);
        assertEquals(new MenuGlyphInk.Ink(1f, 6f), MenuGlyphInk.bitmap(image, 0, 0, 8, 8, 1f, 7));
        assertEquals(new MenuGlyphInk.Ink(1f, 7f), MenuGlyphInk.unihex(row -> row >= 2 && row <= 13 ? 0x0F00 : 0));
        assertEquals(new MenuGlyphInk.Ink(0f, 0f), MenuGlyphInk.unihex(row -> 0));
    }
}

package com.brarofen.trafficengine;

import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.client.model.RoadStrokeModels;
import com.brarofen.trafficengine.registry.ModBlocks;

import host.World;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.brarofen.trafficengine.BrushTest.click;
import static com.brarofen.trafficengine.FurnitureTest.placed;
import static com.brarofen.trafficengine.RoadBlocksTest.GROUND;
import static com.brarofen.trafficengine.BrushTest.road;
import static com.brarofen.trafficengine.BrushTest.settings;
import static com.brarofen.trafficengine.RoadBlocksTest.brush;
import static org.junit.jupiter.api.Assertions.*;

/** The client side: renderers, models, coloured light and the client hooks (J75-J85, J90, J113). */
class ClientRenderTest {
    static final Minecraft MC = Minecraft.getInstance();

    @Test
    void strokeModelAddsTheConnectedLineToTheRoadModel() {
        World world = road();
        BlockPos line = new BlockPos(-2, 63, 2);
        world.give(brush(10, PaintColor.YELLOW, settings(2)));
        click(world, line);
        world.tick();
        BlockState state = world.client.getBlockState(line);
        TextureAtlasSprite white = MC.getModelManager().getAtlas(TextureAtlas.LOCATION_BLOCKS)
                .getSprite(ResourceLocation.parse("trafficengine:block/patterns/1"));
        BakedModel model = RoadStrokeModels.wrap(MC.getModelManager().getMissingModel(), white);
        ModelData data = model.getModelData(world.client, line, state, ModelData.EMPTY);
        List<BakedQuad> quads = model.getQuads(state, null, RandomSource.create(), data, RenderType.cutout());
        assertFalse(quads.isEmpty());
        assertTrue(quads.stream().allMatch(quad -> quad.getSprite() == white && quad.getTintIndex() == 1));
        assertTrue(model.getQuads(state, Direction.UP, RandomSource.create(), data, RenderType.cutout()).isEmpty());
    }

    @Test
    void delineatorReflectorTakesItsPaintInTheBlockColours() {
        World world = RoadBlocksTest.world();
        BlockPos pos = GROUND.above();
        placed(world, ModBlocks.WHITE_DELINEATOR.get(), GROUND);
        world.give(brush(0, PaintColor.RED, null));
        world.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.NORTH);
        world.tick();
        BlockState state = world.client.getBlockState(pos);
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
        int gray = MC.getBlockColors().getColor(world.level.getBlockState(pos), world.client, pos, 0);
        world.give(brush(10, PaintColor.BLUE, null));
        world.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.NORTH);
        world.tick();
        assertEquals(-1, gray);
        assertEquals(PaintColor.BLUE.getTextureARGB(), MC.getBlockColors().getColor(world.client.getBlockState(pos), world.client, pos, 0));
    }
}

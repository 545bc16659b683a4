package com.brarofen.trafficengine;

import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.client.model.RoadStrokeModels;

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
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.brarofen.trafficengine.BrushTest.click;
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
}

package com.brarofen.trafficengine.client.model;

import com.brarofen.trafficengine.client.model.neoforge.RoadStrokeModelsImpl;

import dev.architectury.injectables.annotations.ExpectPlatform;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class RoadStrokeModels {
    private RoadStrokeModels(){}

    /** Wraps a road model so it also draws the connected marking strokes; white is the stroke sprite. */
    @ExpectPlatform
    @ExpectPlatform.Transformed
    public static BakedModel wrap(BakedModel model, TextureAtlasSprite white){
        return RoadStrokeModelsImpl.wrap(model, white);
    }

    /** Makes the block at this entity rebuild its stroke mesh. */
    @ExpectPlatform
    @ExpectPlatform.Transformed
    public static void refresh(BlockEntity entity){
        RoadStrokeModelsImpl.refresh(entity);
    }
}

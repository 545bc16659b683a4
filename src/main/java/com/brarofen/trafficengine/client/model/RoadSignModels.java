/*
 * Passes a road sign's baked model and its block state to a platform-specific wrap, declared with
 * Architectury's @ExpectPlatform, and returns the model that wrap builds.
 */
package com.brarofen.trafficengine.client.model;

import com.brarofen.trafficengine.client.model.neoforge.RoadSignModelsImpl;

import dev.architectury.injectables.annotations.ExpectPlatform;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public final class RoadSignModels {
    private RoadSignModels(){}

    @ExpectPlatform
    @ExpectPlatform.Transformed
    public static BakedModel wrap(BakedModel model, BlockState state){
        return RoadSignModelsImpl.wrap(model, state);
    }
}

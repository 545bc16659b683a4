/*
 * Rewrites the block-state-to-model map that BlockModelShaper receives in replaceCache, before it
 * is stored. The incoming map is copied, and three passes replace entries in the copy. The first
 * pass gives speed bumps a grounded wrapper and gives painted asphalt blocks and slopes a
 * PreservedAsphaltModel that combines the painted model with its unpainted base model. The second
 * pass wraps connected road blocks in stroke models, and the third gives road information signs
 * joined sign models. The later passes read the copy, so they wrap whatever the first pass already
 * put there, and each pass caches its wrappers so that states sharing a model or key share one
 * instance.
 */
package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.block.AsphaltSlope;
import com.brarofen.trafficengine.block.AsphaltSpeedBumpBlock;
import com.brarofen.trafficengine.block.ConnectedRoadBlock;
import com.brarofen.trafficengine.block.ConnectedRoadSlopeBlock;
import com.brarofen.trafficengine.block.CustomSpeedBumpBlock;
import com.brarofen.trafficengine.block.PaintedAsphaltBlock;
import com.brarofen.trafficengine.block.PaintedAsphaltSlope;
import com.brarofen.trafficengine.block.RoadInformationSignBlock;
import com.brarofen.trafficengine.block.SpeedBumpBlock;
import com.brarofen.trafficengine.block.data.RoadBlock;
import com.brarofen.trafficengine.block.data.RoadType;
import com.brarofen.trafficengine.client.model.GroundedSpeedBumpModel;
import com.brarofen.trafficengine.client.model.PreservedAsphaltModel;
import com.brarofen.trafficengine.client.model.RoadSignJoinedBakedModel;
import com.brarofen.trafficengine.client.model.RoadSignModels;
import com.brarofen.trafficengine.client.model.RoadStrokeModels;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.registries.BuiltInRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(BlockModelShaper.class)
public abstract class AsphaltModelMixin {
    /**
     * Runs at the start of replaceCache and swaps its argument, so the shaper stores the returned
     * map instead of the one it was given.
     */
    @ModifyVariable(method = "replaceCache", at = @At("HEAD"), argsOnly = true)
    private Map<BlockState, BakedModel> trafficengine$preserveAsphalt(Map<BlockState, BakedModel> models) {
        // Only this copy is modified; base-model lookups below still read the untouched incoming
        // map.
        Map<BlockState, BakedModel> result = new HashMap<>(models);
        Map<PreservedAsphaltModel.CacheKey, BakedModel> wrappers = new HashMap<>();
        Map<BakedModel, BakedModel> groundedBumps = new HashMap<>();
        // One concurrent quad map per road type, shared by every preserved model of that type.
        Map<RoadType, Map<BakedQuad, BakedQuad>> paintedQuads = new HashMap<>();
        BlockModelShaper shaper = (BlockModelShaper) (Object) this;
        for (Map.Entry<BlockState, BakedModel> entry : models.entrySet()) {
            BlockState state = entry.getKey();
            if (state.getBlock() instanceof SpeedBumpBlock
                    || state.getBlock() instanceof CustomSpeedBumpBlock
                    || state.getBlock() instanceof AsphaltSpeedBumpBlock) {
                // The wrapper is built with the first state seen for a given model; later states
                // with an equal model reuse that wrapper, which keeps that first state.
                result.put(
                        state,
                        groundedBumps.computeIfAbsent(
                                entry.getValue(),
                                model -> new GroundedSpeedBumpModel(model, state))
                );
                continue;
            }
            boolean slope = state.getBlock() instanceof PaintedAsphaltSlope;
            // From here on only painted asphalt blocks and painted slopes are handled; all other
            // states keep their model.
            if (!(state.getBlock() instanceof PaintedAsphaltBlock) && !slope) {
                continue;
            }
            // The cast requires both painted classes to implement RoadBlock.
            RoadBlock road = (RoadBlock) state.getBlock();
            RoadType type = road.getDefaultRoadType();
            // NONE and CONCRETE road types get no wrapper and keep their painted model as is.
            if (type == RoadType.NONE || type == RoadType.CONCRETE) {
                continue;
            }
            // The unpainted road block this painted block is drawn over
            BlockState baseState = slope
                    ? type.getSlope().defaultBlockState()
                    .setValue(AsphaltSlope.LAYERS, state.getValue(PaintedAsphaltSlope.LAYERS))
                    .setValue(AsphaltSlope.WATERLOGGED, state.getValue(PaintedAsphaltSlope.WATERLOGGED))
                    : type.getBlock().defaultBlockState();
            // For slopes the base state copies LAYERS and WATERLOGGED, so the base model has the
            // same shape as the painted one.
            BakedModel base = models.get(baseState);
            // If the base state has no model, the painted model is left unwrapped.
            if (base == null) {
                continue;
            }
            // Block ids whose path ends in "_pattern_0" count as fully painted, and that forces
            // paintedBase true whatever BASE_PAINTED says.
            boolean fullPaint = BuiltInRegistries.BLOCK.getKey(state.getBlock())
                    .getPath().endsWith("_pattern_0");
            boolean paintedBase = fullPaint || state.getValue(RoadBlock.BASE_PAINTED);
            // Equal combinations of painted model, base state and both flags map to one shared
            // wrapper.
            PreservedAsphaltModel.CacheKey key = new PreservedAsphaltModel.CacheKey(
                    entry.getValue(),
                    baseState,
                    paintedBase,
                    fullPaint
            );
            BakedModel wrapper = wrappers.computeIfAbsent(key, ignored -> {
                // The blank sign sprite is looked up only when a new wrapper is actually built.
                TextureAtlasSprite sprite = shaper.getModelManager()
                        .getAtlas(TextureAtlas.LOCATION_BLOCKS)
                        .getSprite(ResourceLocation.fromNamespaceAndPath(
                                "trafficengine",
                                "block/sign_blank"
                        ));
                return new PreservedAsphaltModel(
                        entry.getValue(),
                        base,
                        baseState,
                        sprite,
                        paintedBase,
                        fullPaint,
                        paintedQuads.computeIfAbsent(type, unused -> new ConcurrentHashMap<>())
                );
            });
            result.put(state, wrapper);
        }
        // This one sprite is passed to every stroke wrapper made below.
        TextureAtlasSprite white =
                shaper.getModelManager()
                        .getAtlas(TextureAtlas.LOCATION_BLOCKS)
                        .getSprite(ResourceLocation.fromNamespaceAndPath(
                                "trafficengine",
                                "block/patterns/1"
                        ));
        // Keyed by identity, so entries holding the very same model object, such as one shared
        // PreservedAsphaltModel, get one stroke wrapper.
        Map<BakedModel, BakedModel> strokes = new IdentityHashMap<>();
        for (Map.Entry<BlockState, BakedModel> entry : result.entrySet()) {
            if (entry.getKey().getBlock() instanceof ConnectedRoadSlopeBlock
                    || entry.getKey().getBlock() instanceof ConnectedRoadBlock) {
                // setValue changes the entry without altering the map's structure, so replacing it
                // during iteration is allowed.
                entry.setValue(strokes.computeIfAbsent(
                        entry.getValue(),
                        model -> RoadStrokeModels.wrap(model, white)
                ));
            }
        }
        Map<RoadSignJoinedBakedModel.CacheKey, BakedModel> signs = new HashMap<>();
        for (Map.Entry<BlockState, BakedModel> entry : result.entrySet()) {
            BlockState state = entry.getKey();
            // Variable speed signs are left with their current model.
            if (state.getBlock() instanceof RoadInformationSignBlock sign
                    && sign.kind() != RoadInformationSignBlock.Kind.VARIABLE_SPEED) {
                // States whose key from RoadSignJoinedBakedModel.key is equal reuse the first
                // wrapper built for that key.
                RoadSignJoinedBakedModel.CacheKey key =
                        RoadSignJoinedBakedModel.key(entry.getValue(), state);
                entry.setValue(signs.computeIfAbsent(
                        key,
                        ignored -> RoadSignModels.wrap(entry.getValue(), state)
                ));
            }
        }
        return result;
    }
}

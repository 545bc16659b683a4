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

import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1087;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_773;
import net.minecraft.class_777;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Rewrites the state-to-model map passed to replaceCache so speed bumps, painted asphalt,
 * connected roads and road signs get wrapper models.
 */
@Mixin(class_773.class)
public abstract class AsphaltModelMixin {
    @ModifyVariable(method = "replaceCache", at = @At("HEAD"), argsOnly = true)
    private Map<class_2680, class_1087> trafficengine$preserveAsphalt(Map<class_2680, class_1087> models) {
        // Edits go into a copy; lookups of base models read the untouched argument map, so they
        // always get unwrapped models.
        Map<class_2680, class_1087> result = new HashMap<>(models);
        Map<PreservedAsphaltModel.CacheKey, class_1087> wrappers = new HashMap<>();
        Map<class_1087, class_1087> groundedBumps = new HashMap<>();
        Map<RoadType, Map<class_777, class_777>> paintedQuads = new HashMap<>();
        class_773 shaper = (class_773) (Object) this;
        for (Map.Entry<class_2680, class_1087> entry : models.entrySet()) {
            class_2680 state = entry.getKey();
            if (state.method_26204() instanceof SpeedBumpBlock
                    || state.method_26204() instanceof CustomSpeedBumpBlock
                    || state.method_26204() instanceof AsphaltSpeedBumpBlock) {
                // Wrappers are shared per baked model, so states that share one model also share
                // the wrapper built with the first of those states.
                result.put(
                        state,
                        groundedBumps.computeIfAbsent(
                                entry.getValue(),
                                model -> new GroundedSpeedBumpModel(model, state))
                );
                continue;
            }
            boolean slope = state.method_26204() instanceof PaintedAsphaltSlope;
            if (!(state.method_26204() instanceof PaintedAsphaltBlock) && !slope) {
                continue;
            }
            RoadBlock road = (RoadBlock) state.method_26204();
            RoadType type = road.getDefaultRoadType();
            // NONE and CONCRETE painted blocks keep their own model.
            if (type == RoadType.NONE || type == RoadType.CONCRETE) {
                continue;
            }
            // The unpainted road block this painted block is drawn over
            class_2680 baseState = slope
                    ? type.getSlope().method_9564()
                    .method_11657(AsphaltSlope.LAYERS, state.method_11654(PaintedAsphaltSlope.LAYERS))
                    .method_11657(AsphaltSlope.WATERLOGGED, state.method_11654(PaintedAsphaltSlope.WATERLOGGED))
                    : type.getBlock().method_9564();
            class_1087 base = models.get(baseState);
            // With no model for the base state, the painted state is left unwrapped.
            if (base == null) {
                continue;
            }
            // A registry path ending in "_pattern_0" marks full paint, which also forces the base
            // to count as painted.
            boolean fullPaint = class_7923.field_41175.method_10221(state.method_26204())
                    .method_12832().endsWith("_pattern_0");
            boolean paintedBase = fullPaint || state.method_11654(RoadBlock.BASE_PAINTED);
            PreservedAsphaltModel.CacheKey key = new PreservedAsphaltModel.CacheKey(
                    entry.getValue(),
                    baseState,
                    paintedBase,
                    fullPaint
            );
            // States with an equal key (model, base state and both flags) share one wrapper.
            class_1087 wrapper = wrappers.computeIfAbsent(key, ignored -> {
                class_1058 sprite = shaper.method_3333()
                        .method_24153(class_1059.field_5275)
                        .method_4608(class_2960.method_60655(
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
        class_1058 white =
                shaper.method_3333()
                        .method_24153(class_1059.field_5275)
                        .method_4608(class_2960.method_60655(
                                "trafficengine",
                                "block/patterns/1"
                        ));
        // Keyed by identity, so each distinct model instance is wrapped exactly once, even if two
        // models compare equal.
        Map<class_1087, class_1087> strokes = new IdentityHashMap<>();
        // Runs over the result, so it sees models already replaced above; the stroke wrap goes
        // around those.
        for (Map.Entry<class_2680, class_1087> entry : result.entrySet()) {
            if (entry.getKey().method_26204() instanceof ConnectedRoadSlopeBlock
                    || entry.getKey().method_26204() instanceof ConnectedRoadBlock) {
                // setValue only changes the value, so the map can be edited while it is being
                // iterated.
                entry.setValue(strokes.computeIfAbsent(
                        entry.getValue(),
                        model -> RoadStrokeModels.wrap(model, white)
                ));
            }
        }
        Map<RoadSignJoinedBakedModel.CacheKey, class_1087> signs = new HashMap<>();
        for (Map.Entry<class_2680, class_1087> entry : result.entrySet()) {
            class_2680 state = entry.getKey();
            if (state.method_26204() instanceof RoadInformationSignBlock sign
                    && sign.kind() != RoadInformationSignBlock.Kind.VARIABLE_SPEED) {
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

/*
 * Replaces the colour JourneyMap returns for a position when that position holds a coloured road
 * block entity, and leaves it alone otherwise. The hook runs at the return of getBlockColor, so
 * JourneyMap's result is already computed and is overwritten through setReturnValue. Connected
 * roads and slopes get a road and marking blend from TintedTextures, and other road blocks get a
 * single paint colour. @Pseudo together with require = 0 lets the mixin load when the target class
 * is absent.
 */
package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.block.ConnectedRoadBlock;
import com.brarofen.trafficengine.block.ConnectedRoadSlopeBlock;
import com.brarofen.trafficengine.block.data.RoadBlock;
import com.brarofen.trafficengine.block.entity.ColoredBlockEntity;
import com.brarofen.trafficengine.client.TintedTextures;
import com.brarofen.trafficengine.client.compat.JourneyMapRoadData;
import com.brarofen.trafficengine.data.PaintColor;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies road-marking colours to JourneyMap's world-map top-down colour
 * callback. Positions without road data keep JourneyMap's colour.
 */
@Pseudo
@Mixin(targets = "journeymap.client.mod.vanilla.VanillaBlockColorProxy", remap = false)
public abstract class JourneyMapRoadColorMixin {
    @Inject(
            method = "getBlockColor",
            at = @At("RETURN"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private void trafficengine$useRoadMarkingColor(
            @Coerce Object chunk,
            @Coerce Object blockMetadata,
            BlockPos pos,
            CallbackInfoReturnable<Integer> callback
    ) {
        // A null result means no road entity was found for this chunk and position, so the
        // callback returns early. The RoadBlock pattern also binds block, which supplies the
        // default road type below.
        ColoredBlockEntity road = JourneyMapRoadData.road(chunk, pos);
        if (road == null || !(road.getBlockState().getBlock() instanceof RoadBlock block)) {
            return;
        }

        var markingColor = road.getMarkingColor();
        var state = road.getBlockState();
        if (state.getBlock() instanceof ConnectedRoadSlopeBlock
                || state.getBlock() instanceof ConnectedRoadBlock) {
            var background = road.getColor();
            // An unpainted road (background NONE) falls back to its default road type's colour.
            int roadColor = background == PaintColor.NONE
                    ? block.getDefaultRoadType().getColor()
                    : background.getTextureColor().getAsARGB();
            // With no marking paint the marking colour equals the road colour, so the blend below
            // yields plain road colour.
            int markingColorValue = markingColor == PaintColor.NONE
                    ? roadColor
                    : markingColor.getTextureColor().getAsARGB();
            float[] verts = road.getStrokeVertices();
            int styleOrdinal = state.getValue(ConnectedRoadBlock.STYLE).ordinal();
            // Stored stroke vertices drive the blend when there are any. Otherwise a fixed
            // fraction is picked by style ordinal: 0.125 for ordinal 0, 0.5 for ordinal 2 and 0.25
            // for any other.
            int color = verts.length > 0
                    ? TintedTextures.strokeMapColor(roadColor, markingColorValue, verts)
                    : TintedTextures.strokeMapColor(roadColor, markingColorValue,
                    styleOrdinal == 0 ? 0.125 : styleOrdinal == 2 ? 0.5 : 0.25);
            // Masking with 0xFFFFFF keeps the low 24 RGB bits and drops alpha, so 0xFF336699
            // becomes 0x336699.
            callback.setReturnValue(color & 0xFFFFFF);
            return;
        }

        // Plain road blocks use the marking colour, falling back to the base paint colour.
        var mapColor = markingColor != PaintColor.NONE ? markingColor : road.getColor();
        // When both the marking and the base paint are NONE, no value is set and JourneyMap's own
        // colour stands.
        if (mapColor != PaintColor.NONE) {
            callback.setReturnValue(mapColor.getTextureColor().getAsARGB() & 0xFFFFFF);
        }
    }
}

/*
 * Changes how FaceBakery bakes each face, driven by extra data read from the face definition
 * through EmissiveFace. Faces with custom vertices get new corner positions, a recomputed normal
 * and direction, and, when smooth shaded, no winding recalculation, so their UV order stays as
 * given. Shading wrappers from PlacementShadeQuad are applied next, and emissive faces are wrapped
 * last in EmissiveQuad, which ColoredLightModelMixin leaves untinted. Each step reads the quad
 * left by the step before, so this order matters.
 */
package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.client.model.EmissiveFace;
import com.brarofen.trafficengine.client.model.EmissiveQuad;
import com.brarofen.trafficengine.client.model.PlacementShadeQuad;
import com.brarofen.trafficengine.client.model.RailingPaintUV;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.client.resources.model.ModelState;
import com.mojang.math.Transformation;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.BlockElementRotation;
import net.minecraft.client.renderer.block.model.FaceBakery;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FaceBakery.class)
public abstract class EmissiveFaceBakeryMixin {

    /**
     * The vanilla helpers are shadowed so that custom vertices get the same element and model
     * rotation as ordinary corners.
     */
    @Shadow
    private void applyElementRotation(Vector3f position, BlockElementRotation rotation) {}

    @Shadow
    public abstract void applyModelRotation(Vector3f position, Transformation transformation);

    @WrapOperation(
            method = "bakeQuad",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/block/model/FaceBakery;recalculateWinding([ILnet/minecraft/core/Direction;)V"
            )
    )
    private void trafficengine$keepCurvedFaceUvOrder(
            FaceBakery bakery,
            int[] vertices,
            Direction face,
            Operation<Void> original,
            @Local(argsOnly = true) BlockElementFace definition
    ) {
        // The cast requires every BlockElementFace to implement EmissiveFace. Winding is skipped
        // only when the face is smooth shaded and also has custom vertices.
        EmissiveFace metadata = (EmissiveFace) definition;
        if (!metadata.trafficengine$smoothShade() || metadata.trafficengine$getVertices() == null) {
            original.call(bakery, vertices, face);
        }
    }

    @Inject(method = "bakeQuad", at = @At("RETURN"), cancellable = true)
    private void trafficengine$bake(
            Vector3f from,
            Vector3f to,
            BlockElementFace definition,
            TextureAtlasSprite sprite,
            Direction face,
            ModelState state,
            BlockElementRotation rotation,
            boolean shade,
            CallbackInfoReturnable<BakedQuad> cir
    ) {
        EmissiveFace metadata = (EmissiveFace) definition;
        BakedQuad result = cir.getReturnValue();
        // Every baked quad goes through RailingPaintUV.prepare, before any replacement below.
        RailingPaintUV.prepare(result);
        // Read as four corners of x, y, z in model units of 0 to 16, so at least 12 values are
        // needed.
        float[] vertices = metadata.trafficengine$getVertices();
        if (vertices != null) {
            // Replace the quad corners with the custom vertex positions
            int[] data = result.getVertices().clone();
            // Ints per vertex; with 32 ints, step is 8, so corner 2's x sits at index 16, and
            // offset 7 of each vertex holds the normal.
            int step = data.length / 4;
            Vector3f[] transformed = new Vector3f[4];
            for (int i = 0; i < 4; i++) {
                // Dividing by 16 gives block units, for example (8, 16, 0) becomes (0.5, 1, 0).
                Vector3f point = new Vector3f(
                        vertices[i * 3],
                        vertices[i * 3 + 1],
                        vertices[i * 3 + 2]
                ).div(16F);
                applyElementRotation(point, rotation);
                applyModelRotation(point, state.getRotation());
                transformed[i] = point;
                data[i * step] = Float.floatToRawIntBits(point.x());
                data[i * step + 1] = Float.floatToRawIntBits(point.y());
                data[i * step + 2] = Float.floatToRawIntBits(point.z());
            }

            // The normal is the cross product of edges 0→1 and 0→2. If corners 0, 1 and 2 are
            // collinear, edges 0→2 and 0→3 are used instead, and if that is still degenerate the
            // normal points straight up.
            Vector3f calculated = new Vector3f(transformed[1]).sub(transformed[0])
                    .cross(new Vector3f(transformed[2]).sub(transformed[0]));
            if (calculated.lengthSquared() < 1.0E-12F) {
                calculated.set(transformed[2]).sub(transformed[0])
                        .cross(new Vector3f(transformed[3]).sub(transformed[0]));
            }
            if (calculated.lengthSquared() > 1.0E-12F) {
                calculated.normalize();
            } else {
                calculated.set(0F, 1F, 0F);
            }
            // Pack the normal as signed bytes into each vertex's normal slot
            int packedNormal =
                    (Math.round(calculated.x() * 127F) & 0xFF)
                            | ((Math.round(calculated.y() * 127F) & 0xFF) << 8)
                            | ((Math.round(calculated.z() * 127F) & 0xFF) << 16);
            for (int i = 0; i < 4; i++) {
                data[i * step + 7] = packedNormal;
            }
            // The rebuilt quad takes the direction nearest its real normal, not the element's
            // face, and keeps the original tint index.
            result = new BakedQuad(
                    data,
                    result.getTintIndex(),
                    Direction.getNearest(calculated.x(), calculated.y(), calculated.z()),
                    sprite,
                    shade
            );
            cir.setReturnValue(result);
        }
        // Emissive faces skip both shading branches.
        if (metadata.trafficengine$smoothShade() && !metadata.trafficengine$isEmissive()) {
            float[] shadeNormals = metadata.trafficengine$getShadeNormals();
            // Shade normals are rotated by the model rotation only, on a copy, and each is
            // renormalised; when they are null, null is passed to smooth.
            if (shadeNormals != null) {
                shadeNormals = shadeNormals.clone();
                for (int i = 0; i < 4; i++) {
                    Vector3f normal = new Vector3f(
                            shadeNormals[i * 3],
                            shadeNormals[i * 3 + 1],
                            shadeNormals[i * 3 + 2]
                    );
                    state.getRotation().getMatrix().transformDirection(normal);
                    normal.normalize();
                    shadeNormals[i * 3] = normal.x;
                    shadeNormals[i * 3 + 1] = normal.y;
                    shadeNormals[i * 3 + 2] = normal.z;
                }
            }
            result = PlacementShadeQuad.smooth(result, shadeNormals);
            cir.setReturnValue(result);
        } else if (metadata.trafficengine$matchesStraightShade() && !metadata.trafficengine$isEmissive()) {
            // Rotate the face direction about the block centre to find the shading side
            Vector3f normal = new Vector3f(face.getStepX(), face.getStepY(), face.getStepZ());
            // applyModelRotation rotates about the block centre, so the vector is shifted by 0.5
            // before and after, which turns only its direction. For example, UP with no rotation
            // goes to (0.5, 1.5, 0.5) and back to (0, 1, 0).
            normal.add(0.5F, 0.5F, 0.5F);
            applyModelRotation(normal, state.getRotation());
            normal.sub(0.5F, 0.5F, 0.5F);
            result = new PlacementShadeQuad(result, Direction.getNearest(
                    normal.x(),
                    normal.y(),
                    normal.z()
            ));
            cir.setReturnValue(result);
        }
        // Because emissive faces skip shading, the quad wrapped here is either the vanilla quad or
        // the one rebuilt from custom vertices.
        if (metadata.trafficengine$isEmissive()) {
            cir.setReturnValue(new EmissiveQuad(result));
        }
    }
}

package com.brarofen.trafficengine.client.ber;

import com.brarofen.trafficengine.data.SignPlateEdges;
import com.brarofen.trafficengine.data.TrafficSignClientTexture;
import com.brarofen.trafficengine.util.ColorValue;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/** Quads of sign faces and plates, in the current pose's units. */
public final class SignRenderUtils {
    private SignRenderUtils() {}

    /**
     * The side walls of the plate outline, between the rear and front planes. Each wall takes the
     * colour of the face pixel at its edge, shaded by its side.
     */
    public static void renderPlateEdges(TrafficSignClientTexture texture, RenderContext<?> context, float rear, float front) {
        PoseStack.Pose pose = context.poseStack().last();
        VertexConsumer vc = context.multiBufferSource().getBuffer(RenderType.entityCutoutNoCull(texture.getTextureLocation()));
        for (SignPlateEdges.Edge edge : SignPlateEdges.fromMask(texture.mask(), texture.size())) {
            int shade = (int) (edge.shade() * 255) & 0xFF;
            int color = 0xFF000000 | shade << 16 | shade << 8 | shade;
            Vector3f n = pose.normal().transform(new Vector3f(edge.y1() - edge.y0(), edge.x0() - edge.x1(), 0).normalize());
            float nx = n.x(), ny = n.y(), nz = n.z();
            vertex(vc, pose, edge.x0(), edge.y0(), rear, edge.u(), edge.v(), color, context.packedLight(), nx, ny, nz);
            vertex(vc, pose, edge.x1(), edge.y1(), rear, edge.u(), edge.v(), color, context.packedLight(), nx, ny, nz);
            vertex(vc, pose, edge.x1(), edge.y1(), front, edge.u(), edge.v(), color, context.packedLight(), nx, ny, nz);
            vertex(vc, pose, edge.x0(), edge.y0(), front, edge.u(), edge.v(), color, context.packedLight(), nx, ny, nz);
        }
    }

    /**
     * One textured quad in the z = 0 plane of the current pose, facing +z, from origin over width
     * and height; facing is the world side it shows to, used as its normal. noCull draws it from
     * both sides.
     */
    public static void renderTexture(ResourceLocation location, RenderContext<?> context, Vector3f origin, float width,
                                     float height, float u0, float v0, float u1, float v1, Direction facing,
                                     ColorValue color, int packedLight, boolean noCull) {
        PoseStack.Pose pose = context.poseStack().last();
        VertexConsumer vc = context.multiBufferSource().getBuffer(
                noCull ? RenderType.entityCutoutNoCull(location) : RenderType.entityCutout(location));
        float x0 = origin.x(), y0 = origin.y(), x1 = x0 + width, y1 = y0 + height, z = origin.z();
        int argb = color.getAsARGB();
        float nx = facing.getStepX(), ny = facing.getStepY(), nz = facing.getStepZ();
        vertex(vc, pose, x0, y1, z, u0, v1, argb, packedLight, nx, ny, nz);
        vertex(vc, pose, x1, y1, z, u1, v1, argb, packedLight, nx, ny, nz);
        vertex(vc, pose, x1, y0, z, u1, v0, argb, packedLight, nx, ny, nz);
        vertex(vc, pose, x0, y0, z, u0, v0, argb, packedLight, nx, ny, nz);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z, float u, float v,
                               int argb, int light, float nx, float ny, float nz) {
        vc.addVertex(pose, x, y, z).setColor(argb).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(nx, ny, nz);
    }
}

// Stand-in for the host (Minecraft 1.21.1, NeoForge): the vertex sink renderers write to.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setUv1(int u, int v);

    VertexConsumer setUv2(int u, int v);

    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    default VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
    }

    default VertexConsumer setLight(int packedLight) { return setUv2(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF); }

    default VertexConsumer setOverlay(int packedOverlay) { return setUv1(packedOverlay & 0xFFFF, packedOverlay >> 16 & 0xFFFF); }

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f position = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(position.x(), position.y(), position.z());
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) { return addVertex(pose.pose(), x, y, z); }

    /**
     * The transformed normal is not normalised here; the game normalises it unless the pose's
     * normals are trusted, so scaled poses give longer normals in this stub.
     */
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f normal = pose.normal().transform(x, y, z, new Vector3f());
        return setNormal(normal.x(), normal.y(), normal.z());
    }

    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue, float alpha,
                             int packedLight, int packedOverlay) {
        putBulkData(pose, quad, new float[]{1, 1, 1, 1}, red, green, blue, alpha,
                new int[]{packedLight, packedLight, packedLight, packedLight}, packedOverlay, false);
    }

    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue, float alpha,
                             int packedLight, int packedOverlay, boolean readExistingColor) {
        putBulkData(pose, quad, new float[]{1, 1, 1, 1}, red, green, blue, alpha,
                new int[]{packedLight, packedLight, packedLight, packedLight}, packedOverlay, readExistingColor);
    }

    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float[] brightness, float red, float green,
                             float blue, float alpha, int[] lightmap, int packedOverlay, boolean readExistingColor) {
        int[] data = quad.getVertices();
        // The normal comes from the quad's face direction and is not normalised after
        // transforming, unlike the game's.
        Vector3f normal = pose.normal().transform(quad.getDirection().getStepX(), quad.getDirection().getStepY(),
                quad.getDirection().getStepZ(), new Vector3f());
        for (int i = 0; i < data.length / 8; i++) {
            int o = i * 8;
            float r = red, g = green, b = blue, a = alpha;
            if (readExistingColor) {
                int abgr = data[o + 3];
                r *= (abgr & 255) / 255.0F;
                g *= (abgr >> 8 & 255) / 255.0F;
                b *= (abgr >> 16 & 255) / 255.0F;
                a *= (abgr >>> 24) / 255.0F;
            }
            Vector4f position = pose.pose().transform(new Vector4f(Float.intBitsToFloat(data[o]),
                    Float.intBitsToFloat(data[o + 1]), Float.intBitsToFloat(data[o + 2]), 1.0F));
            addVertex(position.x(), position.y(), position.z()).setColor(r * brightness[i], g * brightness[i], b * brightness[i], a)
                    .setUv(Float.intBitsToFloat(data[o + 4]), Float.intBitsToFloat(data[o + 5]))
                    .setOverlay(packedOverlay).setLight(lightmap[i]).setNormal(normal.x(), normal.y(), normal.z());
        }
    }
}

// Stand-in for the host (Minecraft 1.21.1): bakes one element face into a quad, with the helpers the bakery mixin names.
package net.minecraft.client.renderer.block.model;

import com.mojang.math.Transformation;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Bakes one element face into a quad of four packed vertices, rotating each corner by the element
 * rotation and then the model state.
 */
public class FaceBakery {
    private static final float RESCALE_22_5 = 1.0F / (float) Math.cos((float) (Math.PI / 8)) - 1.0F;
    private static final float RESCALE_45 = 1.0F / (float) Math.cos((float) (Math.PI / 4)) - 1.0F;

    public BakedQuad bakeQuad(Vector3f from, Vector3f to, BlockElementFace face, TextureAtlasSprite sprite, Direction facing,
                              ModelState state, BlockElementRotation rotation, boolean shade) {
        float[] uvs = face.uv.uvs;
        float[][] corners = corners(from, to, facing);
        // Face UV rotation is not applied here, unlike Minecraft, which turns the UV corners by
        // it.
        float[][] uv = {{uvs[0], uvs[1]}, {uvs[0], uvs[3]}, {uvs[2], uvs[3]}, {uvs[2], uvs[1]}};
        int normal = (facing.getStepX() * 127 & 255) | (facing.getStepY() * 127 & 255) << 8 | (facing.getStepZ() * 127 & 255) << 16;
        int[] vertices = new int[32];
        for (int i = 0; i < 4; i++) {
            Vector3f position = new Vector3f(corners[i][0] / 16.0F, corners[i][1] / 16.0F, corners[i][2] / 16.0F);
            applyElementRotation(position, rotation);
            applyModelRotation(position, state.getRotation());
            vertices[i * 8] = Float.floatToRawIntBits(position.x());
            vertices[i * 8 + 1] = Float.floatToRawIntBits(position.y());
            vertices[i * 8 + 2] = Float.floatToRawIntBits(position.z());
            vertices[i * 8 + 3] = -1;
            vertices[i * 8 + 4] = Float.floatToRawIntBits(sprite.getU(uv[i][0] / 16.0F));
            vertices[i * 8 + 5] = Float.floatToRawIntBits(sprite.getV(uv[i][1] / 16.0F));
            vertices[i * 8 + 7] = normal;
        }
        recalculateWinding(vertices, facing);
        return new BakedQuad(vertices, face.tintIndex, facing, sprite, shade);
    }

    private static float[][] corners(Vector3f from, Vector3f to, Direction facing) {
        float x0 = from.x(), y0 = from.y(), z0 = from.z(), x1 = to.x(), y1 = to.y(), z1 = to.z();
        return switch (facing) {
            case DOWN -> new float[][]{{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}};
            case UP -> new float[][]{{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}};
            case NORTH -> new float[][]{{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}};
            case SOUTH -> new float[][]{{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}};
            case WEST -> new float[][]{{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}};
            case EAST -> new float[][]{{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}};
        };
    }

    private void applyElementRotation(Vector3f position, BlockElementRotation rotation) {
        if (rotation == null) return;
        Vector3f axis = switch (rotation.axis()) {
            case X -> new Vector3f(1.0F, 0.0F, 0.0F);
            case Y -> new Vector3f(0.0F, 1.0F, 0.0F);
            case Z -> new Vector3f(0.0F, 0.0F, 1.0F);
        };
        Vector3f scale = new Vector3f(1.0F).sub(axis);
        if (rotation.rescale()) {
            scale.mul(Math.abs(rotation.angle()) == 22.5F ? RESCALE_22_5 : RESCALE_45).add(1.0F, 1.0F, 1.0F);
        } else {
            scale.set(1.0F, 1.0F, 1.0F);
        }
        Matrix4f matrix = new Matrix4f().rotation((float) Math.toRadians(rotation.angle()), axis);
        rotateVertexBy(position, new Vector3f(rotation.origin()), matrix, scale);
    }

    public void applyModelRotation(Vector3f position, Transformation transformation) {
        if (transformation != Transformation.identity()) {
            rotateVertexBy(position, new Vector3f(0.5F, 0.5F, 0.5F), transformation.getMatrix(), new Vector3f(1.0F, 1.0F, 1.0F));
        }
    }

    private void rotateVertexBy(Vector3f position, Vector3f origin, Matrix4f transform, Vector3f scale) {
        Vector4f moved = transform.transform(new Vector4f(position.x() - origin.x(), position.y() - origin.y(), position.z() - origin.z(), 1.0F));
        moved.mul(new Vector4f(scale, 1.0F));
        position.set(moved.x() + origin.x(), moved.y() + origin.y(), moved.z() + origin.z());
    }

    /**
     * Leaves the vertex order as built, unlike Minecraft, which reorders the vertices to a fixed
     * winding.
     */
    private void recalculateWinding(int[] vertices, Direction direction) {}
}

package com.brarofen.trafficengine.client.ber;

import com.brarofen.trafficengine.block.DoubleSidedTrafficSignBlock;
import com.brarofen.trafficengine.block.TrafficSignBlock;
import com.brarofen.trafficengine.block.data.TrafficSignShape;
import com.brarofen.trafficengine.block.entity.TrafficSignBlockEntity;
import com.brarofen.trafficengine.data.TrafficSignClientTexture;
import com.brarofen.trafficengine.util.ColorValue;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/**
 * Renderer for {@link TrafficSignBlockEntity}. Positions the sign for direct, diagonal and
 * post-mounted placement, then draws the sign face (and the back face of double-sided signs)
 * in block units.
 */
public class TrafficSignBlockEntityRenderer extends RotatableBlockEntityRenderer<TrafficSignBlockEntity> {

    public TrafficSignBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void renderBlock(RenderContext<TrafficSignBlockEntity> context, float partialTick) {
        // With no block entity the state is null, so every flag below is false, no pose is pushed,
        // and renderOriented returns at once.
        BlockState state = context.blockEntity() == null ? null : context.blockEntity().getBlockState();
        boolean diagonal = state != null && state.hasProperty(TrafficSignBlock.DIAGONAL)
                && state.getValue(TrafficSignBlock.DIAGONAL);
        boolean postMounted = state != null && state.hasProperty(TrafficSignBlock.POST_MOUNTED)
                && state.getValue(TrafficSignBlock.POST_MOUNTED);
        // Only one placement transform is applied, checked in this order: direct mounting wins
        // over diagonal, and diagonal wins over post-mounted.
        boolean direct = state != null && state.getValue(TrafficSignBlock.DIRECT_MOUNTED) > 0;
        if (direct) {
            context.poseStack().pushPose();
            // Units here are sixteenths of a block until renderOriented scales by 16, which is why
            // the block centre is at 8, 8, 8.
            context.poseStack().translate(0f, 0f,
                    -TrafficSignBlock.directDepth(state.getValue(TrafficSignBlock.DIRECT_MOUNTED)));
        } else if (diagonal) {
            context.poseStack().pushPose();
            // Turn the sign 45° about the block centre.
            context.poseStack().translate(8f, 8f, 8f);
            context.poseStack().mulPose(Axis.YP.rotationDegrees(-45f));
            context.poseStack().translate(-8f, -8f, -8f);
            // Applied after the 45° turn, so this 0.75 step runs along the turned sign's own Z
            // axis.
            if (TrafficSignBlock.hasSpacedDiagonalPlate(state)) context.poseStack().translate(0, 0, .75d);
        } else if (postMounted) {
            context.poseStack().pushPose();
            // Move the head back onto the post and tilt it 22.5° about the block centre.
            context.poseStack().translate(0f, 0f, -12f);
            context.poseStack().translate(8f, 8f, 8f);
            context.poseStack().mulPose(Axis.XP.rotationDegrees(-22.5f));
            context.poseStack().translate(-8f, -8f, -8f);
        }
        try {
            renderOriented(context);
        } finally {
            // Pops only under the same three flags that pushed above; changing one branch without
            // the other unbalances the pose stack.
            if (direct || diagonal || postMounted) context.poseStack().popPose();
        }
    }

    private static final Vector3f ORIGIN = new Vector3f(0f);
    /** Front (texture) face plane of a freestanding sign, in block units. */
    private static final float FREESTANDING_FRONT = 0.59375f;
    /** Front (texture) face plane of a wall sign, in block units. */
    private static final float WALL_FRONT = 0.03125f;
    /** Thickness of the plate behind a shaped face, in block units. */
    private static final float PLATE_DEPTH = 0.03125f;
    /** Distance a texture is drawn off its plane so it does not z-fight the plate. */
    private static final float FACE_OFFSET = 2.0e-3f;

    /**
     * Draws the front face and, for double-sided blocks, the back face. A removed entity draws
     * nothing.
     */
    private void renderOriented(RenderContext<TrafficSignBlockEntity> context) {
        TrafficSignBlockEntity entity = context.blockEntity();
        if (entity == null || entity.isRemoved()) return;
        BlockState state = entity.getBlockState();
        Direction facing = state.getValue(TrafficSignBlock.FACING);
        boolean wall = state.getValue(TrafficSignBlock.WALL_MOUNTED);
        PoseStack pose = context.poseStack();
        pose.pushPose();
        // From here one unit is one block, which is what the face and plate constants are measured
        // in.
        pose.scale(16f, 16f, 16f);
        renderFace(context, entity.getClientTexture(), state.getValue(TrafficSignBlock.SHAPE), facing, wall);
        // Double-sided head renders its back face with one 180° turn about Y.
        if (state.getBlock() instanceof DoubleSidedTrafficSignBlock) {
            // Turns about the vertical axis through the block centre, at 0.5 block units. The back
            // face always uses the freestanding plane, since wall is passed as false.
            pose.translate(.5d, 0, .5d);
            pose.mulPose(Axis.YP.rotationDegrees(180));
            pose.translate(-.5d, 0, -.5d);
            renderFace(context, entity.getBackClientTexture(),
                    state.getValue(DoubleSidedTrafficSignBlock.BACK_SHAPE), facing.getOpposite(), false);
        }
        pose.popPose();
    }

    private static void renderFace(RenderContext<?> context, TrafficSignClientTexture texture,
                                   TrafficSignShape shape, Direction facing, boolean wall) {
        // Skip textures that are disposed or not fully loaded yet.
        if (texture.isDisposed() || !texture.isFullyLoaded()) return;
        // For example, a freestanding face sits at 0.59375 and its plate's rear at 0.5625. A wall
        // face sits at 0.03125 with its rear at 0.
        float front = wall ? WALL_FRONT : FREESTANDING_FRONT;
        PoseStack pose = context.poseStack();
        // Solid plate slightly behind the shaped face.
        if (shape == TrafficSignShape.MISC && texture.hasBackground()) {
            float rear = front - PLATE_DEPTH;
            SignRenderUtils.renderPlateEdges(texture, context, rear, front);
            // Wall signs get only the plate edges. The rear background is drawn only on
            // freestanding signs.
            if (!wall) {
                pose.pushPose();
                // Shifting x by 1 before the 180° turn maps x from 0..1 onto 1..0. The background
                // then covers the same footprint, facing backwards, just behind the rear plane.
                pose.translate(1f, 0f, rear - FACE_OFFSET);
                pose.mulPose(Axis.YP.rotationDegrees(180));
                SignRenderUtils.renderTexture(texture.getBackgroundTextureLocation(), context, ORIGIN, 1f, 1f,
                        0f, 0f, 1f, 1f, facing.getOpposite(), ColorValue.WHITE, context.packedLight(), true);
                pose.popPose();
            }
        }
        pose.pushPose();
        pose.translate(0f, 0f, front + FACE_OFFSET);
        SignRenderUtils.renderTexture(texture.getTextureLocation(), context, ORIGIN, 1f, 1f,
                0f, 0f, 1f, 1f, facing, ColorValue.WHITE, context.packedLight(), true);
        pose.popPose();
    }
}

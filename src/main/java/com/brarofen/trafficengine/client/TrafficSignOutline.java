/*
 * Picks the targeting wireframe for a block, trying sources in a fixed order. First comes
 * GroundFeatureOutline, then EquipmentOutlineGeometry, and last the free-standing traffic sign.
 * For a sign it draws the front plate and, unless post-mounted, a pole and, on double-sided signs,
 * the back plate. Direct-mounted, wall-mounted and non-sign states return false, and so do
 * post-mounted double-sided signs, so the caller falls back to another outline. Every edge array
 * is drawn by draw in steps of 9 floats.
 */
package com.brarofen.trafficengine.client;

import com.brarofen.trafficengine.block.DoubleSidedTrafficSignBlock;
import com.brarofen.trafficengine.block.TrafficSignBlock;
import com.brarofen.trafficengine.block.data.EquipmentOutlineGeometry;
import com.brarofen.trafficengine.block.data.TrafficSignOutlineGeometry;
import com.brarofen.trafficengine.block.data.TrafficSignShape;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Client-only targeting wireframes for mounted signs and equipment.
 */
public final class TrafficSignOutline {
    private TrafficSignOutline() {}

    public static boolean render(PoseStack pose, VertexConsumer lines, BlockState state, BlockPos pos,
                                 double cameraX, double cameraY, double cameraZ) {
        // The ground outline is tried first; a block it supports never reaches the equipment or
        // sign branches.
        if (GroundFeatureOutline.render(pose, lines, state, pos, cameraX, cameraY, cameraZ)) return true;
        if (EquipmentOutlineGeometry.supports(state)) {
            draw(pose.last(), lines, EquipmentOutlineGeometry.edges(state),
                    pos.getX() - cameraX, pos.getY() - cameraY, pos.getZ() - cameraZ);
            return true;
        }
        // DIRECT_MOUNTED is numeric, and any value above zero counts as mounted.
        if (!(state.getBlock() instanceof TrafficSignBlock)
                || state.getValue(TrafficSignBlock.DIRECT_MOUNTED) > 0
                || state.getValue(TrafficSignBlock.WALL_MOUNTED)) return false;
        boolean post = state.getValue(TrafficSignBlock.POST_MOUNTED);
        boolean diagonal = state.getValue(TrafficSignBlock.DIAGONAL);
        if (post && state.getBlock() instanceof DoubleSidedTrafficSignBlock) return false;
        Direction facing = state.getValue(TrafficSignBlock.FACING);
        TrafficSignShape shape = state.getValue(TrafficSignBlock.SHAPE);
        double ox = pos.getX() - cameraX, oy = pos.getY() - cameraY, oz = pos.getZ() - cameraZ;
        draw(pose.last(), lines,
                TrafficSignOutlineGeometry.plate(shape, facing, post, diagonal,
                        TrafficSignBlock.hasSpacedDiagonalPlate(state)), ox, oy, oz);
        if (!post) {
            TrafficSignShape pole = shape;
            if (state.getBlock() instanceof DoubleSidedTrafficSignBlock) {
                TrafficSignShape back = state.getValue(DoubleSidedTrafficSignBlock.BACK_SHAPE);
                // The pole is drawn for whichever face has the lower plate bottom, so it meets the
                // lower of the two plates.
                if (TrafficSignOutlineGeometry.plateBottom(back) < TrafficSignOutlineGeometry.plateBottom(shape))
                    pole = back;
            }
            draw(pose.last(), lines, TrafficSignOutlineGeometry.pole(pole, facing), ox, oy, oz);
            if (state.getBlock() instanceof DoubleSidedTrafficSignBlock)
                draw(pose.last(), lines, TrafficSignOutlineGeometry.plate(
                        state.getValue(DoubleSidedTrafficSignBlock.BACK_SHAPE),
                        facing.getOpposite(), false, diagonal), ox, oy, oz);
        }
        return true;
    }

    private static void draw(PoseStack.Pose pose, VertexConsumer lines, float[] edges,
                             double ox, double oy, double oz) {
        // Edges take 9 floats each: two endpoints and then the normal shared by both vertices.
        for (int i = 0; i < edges.length; i += 9) for (int e = 0; e < 2; e++) {
            int p = i + e * 3;
            lines.addVertex(pose.pose(), (float) (ox + edges[p]), (float) (oy + edges[p + 1]),
                    (float) (oz + edges[p + 2])).setColor(0, 0, 0, 0.4f)
                    .setNormal(pose, edges[i + 6], edges[i + 7], edges[i + 8]);
        }
    }
}

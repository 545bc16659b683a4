/*
 * Draws a road information sign block entity by moving the pose to the sign's front face and
 * handing the sign's data to RoadSignGraphics. The pose is centred on the block, raised to the
 * sign top, turned by the facing, and pushed out to the casing face. It is then scaled so one unit
 * is 1/96 block with y pointing down, and shifted so the artwork is centred. The layout comes from
 * a per-renderer cache queried with the level and the packed block position.
 */
package com.brarofen.trafficengine.client.ber;

import com.brarofen.trafficengine.block.RoadInformationSignBlock;
import com.brarofen.trafficengine.block.WritableTrafficSign;
import com.brarofen.trafficengine.block.entity.RoadInformationSignBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

public class RoadInformationSignRenderer extends BaseBlockEntityRenderer<RoadInformationSignBlockEntity> {
    /** Offset of the artwork from the casing front face. */
    private static final double ARTWORK_CLEARANCE = 1.0 / 1_024.0;
    private final Font font;
    private final RoadSignGraphics.LayoutCache layouts = new RoadSignGraphics.LayoutCache();
    public RoadInformationSignRenderer(BlockEntityRendererProvider.Context context) { super(context); font = context.getFont(); }
    @Override protected void renderSafe(RenderContext<RoadInformationSignBlockEntity> context, float partialTick) {
        var sign = context.blockEntity(); var kind = sign.kind();
        boolean mounted = sign.getBlockState().getValue(RoadInformationSignBlock.POST_MOUNTED);
        boolean wall = sign.getBlockState().getValue(RoadInformationSignBlock.WALL_MOUNTED);
        // North, and any other value, falls to 180; a diagonal sign turns a further 45 degrees, so
        // a diagonal south-facing sign ends at -45.
        float yaw = switch (sign.getBlockState().getValue(WritableTrafficSign.FACING)) { case EAST -> 90f; case SOUTH -> 0f; case WEST -> -90f; default -> 180f; };
        if (sign.getBlockState().getValue(RoadInformationSignBlock.DIAGONAL)) yaw -= 45f;
        var pose = context.poseStack(); pose.pushPose();
        pose.translate(.5, RoadInformationSignBlock.topHeight(kind, mounted, sign.getBlockState().getValue(RoadInformationSignBlock.HANGING)) / 16.0, .5);
        // The clearance lifts the artwork just off the casing face so the two surfaces do not
        // z-fight.
        pose.mulPose(Axis.YP.rotationDegrees(yaw)); pose.translate(0, 0, .5 - RoadInformationSignBlock.frontDepth(kind, mounted, wall) / 16.0 + ARTWORK_CLEARANCE);
        float scale = 1f / 96f; pose.scale(scale, -scale, scale);
        // The shift is in the already scaled units, so half the graphic's width moves it left of
        // the block centre.
        pose.translate(-RoadSignGraphics.width(kind) / 2f, 0, 0);
        // Variable-speed displays are drawn at full brightness; every other kind takes the light
        // at the position in front of the sign.
        int light = kind == RoadInformationSignBlock.Kind.VARIABLE_SPEED ? LightTexture.FULL_BRIGHT : LevelRenderer.getLightColor(sign.getLevel(), sign.frontLightPosition());
        new RoadSignGraphics(pose, context.multiBufferSource(), font, light, true, layouts.get(sign.getLevel(), sign.getBlockPos().asLong()))
            .draw(kind, sign.destinations(), sign.arrows(), sign.distances(), sign.route(), sign.theme(), sign.displayedSpeed(), sign.enabled(), sign.design(), sign.horizontalConnections());
        pose.popPose();
    }
    @Override public boolean shouldRenderOffScreen(RoadInformationSignBlockEntity sign) {
        // Only variable-speed signs that are not post-mounted are left to normal off-screen
        // culling.
        return sign.kind() != RoadInformationSignBlock.Kind.VARIABLE_SPEED || sign.getBlockState().getValue(RoadInformationSignBlock.POST_MOUNTED);
    }
}

/*
 * Draws each non-empty text line of a writable traffic sign, placed and sized by its
 * SignTextConfig. By default the front text is drawn once. When renderBack is set, the same front
 * text is drawn a second time, turned 180 degrees with its x offset negated. Subclasses call
 * renderInternal with backText set to read the back text instead.
 */
package com.brarofen.trafficengine.client.ber;

import com.brarofen.trafficengine.block.entity.TownSignBlockEntity;
import com.brarofen.trafficengine.block.entity.WritableTrafficSignBlockEntity;
import com.brarofen.trafficengine.data.SignTextConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

public class WritableSignBlockEntityRenderer<T extends WritableTrafficSignBlockEntity> extends BaseBlockEntityRenderer<T> {
    protected final Font font;

    public WritableSignBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
        this.font = context.getFont();
    }

    @Override
    public void renderSafe(RenderContext<T> context, float partialTick) {
        var config = context.blockEntity().getRenderConfig();

        renderInternal(config, context, false, false);
        if (config.renderBack()) {
            renderInternal(config, context, false, true);
        }
    }

    protected void renderInternal(SignTextConfig.WritableSignConfig config, RenderContext<T> context, boolean backText, boolean opposite) {
        T entity = context.blockEntity();

        // Example: a config scale of 16 gives unit 0.0625, so one font unit spans a sixteenth of a
        // block.
        float unit = 1.0f / config.scale();
        float rotation = (float) config.blockEntityRendererRotation().applyAsDouble(entity.getBlockState()) + (opposite ? 180 : 0);
        for (int i = 0; i < config.lineData().length; i ++) {
            // backText may be true only for a TownSignBlockEntity, since the cast would fail for
            // other entities.
            String text = backText ? ((TownSignBlockEntity) entity).getBackText(i) : entity.getText(i);
            if (!text.isEmpty()) {
                WritableSignLettering.Line lettering = WritableSignLettering.layout(font, text);
                int width = lettering.width();

                if (width != 0) {
                    float scaleX = config.scaleX(i, width);
                    float scaleY = config.scaleY(i, width);

                    PoseStack pose = context.poseStack();
                    pose.pushPose();
                    pose.translate(0.5, 0.5, 0.5);
                    pose.mulPose(Axis.YP.rotationDegrees(rotation));
                    // Negating berX for the turned copy mirrors its offset, matching the
                    // 180-degree rotation.
                    pose.translate((opposite ? -1 : 1) * config.berX(), config.berY(), config.berZ());
                    // The negative y scale flips the font's downward y axis to run down the block.
                    pose.scale(unit, -unit, unit);
                    // The offset is divided by unit so it moves xOffset in block units. With unit
                    // 0.0625 and xOffset 0.1, the move is 1.6 font units, which is 0.1 block.
                    pose.translate(config.lineData()[i].xOffset() / unit, config.baseline(i, scaleY), 0);
                    pose.scale(scaleX, scaleY, 1);

                    // Starting at minus half the width centres the line on its origin even after
                    // scaleX. The OR forces full alpha onto the configured colour.
                    font.drawInBatch(lettering.glyphs(),
                            -width * 0.5f, 0, config.berColor() | 0xff000000, false,
                            pose.last().pose(), context.multiBufferSource(), Font.DisplayMode.NORMAL, 0, context.packedLight());

                    pose.popPose();
                }
            }
        }
    }
}

/*
 * Layout settings for text drawn on writable traffic signs: per-line offsets, scale limits, widths
 * and colors, plus sign-wide scale and renderer placement, with methods that fit each line's scale
 * to its text width and stack lines into baselines.
 */
package com.brarofen.trafficengine.data;

import com.brarofen.trafficengine.block.WritableTrafficSign;

import java.util.function.ToDoubleFunction;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.level.block.state.BlockState;

public final class SignTextConfig {

    public static final int DEFAULT_LINE_HEIGHT = 10;

    // Sign rotation derived from the block-state facing; X-axis facings are turned around.
    public static float facingRotation(BlockState state) {
        Direction d = state.getValue(WritableTrafficSign.FACING);
        if (d.getAxis() != Direction.Axis.X) return d.toYRot();
        return d.getOpposite().toYRot();
    }

    // Per-line rendering data for writable signs.
    public record ConfiguredLineData(
            float xOffset, float yOffset,
            Vec2 minScale, Vec2 maxScale,
            float maxLineWidth, float lineHeightScale, int color
    ) {
    }

    public record WritableSignConfig(
            ConfiguredLineData[] lineData,
            boolean renderBack,
            float xCenterOffset, float y, float scale,
            float yRot, float berX, float berY, float berZ,
            ToDoubleFunction<BlockState> blockEntityRendererRotation,
            int berColor
    ) {

        /**
         * Only berColor changes; the same lineData array reference is passed on, so the copy
         * shares it with the original.
         */
        public WritableSignConfig withColor(int color) {
            return new WritableSignConfig(lineData, renderBack, xCenterOffset, y, scale,
                    yRot, berX, berY, berZ, blockEntityRendererRotation, color);
        }

        public static final int DEFAULT_SCALE = 96;

        public float scaleX(int line, int maxLineWidth) {
            ConfiguredLineData ld = lineData[line];
            // Fit factor is the configured width times the sign scale over the text width, with a
            // floor of 1 so zero-width text cannot divide by zero; e.g. width 50, scale 0.5, text
            // 100 gives 0.25, capped only above by maxScale.x.
            return Math.min(ld.maxScale.x, ld.maxLineWidth * this.scale / Math.max(1, maxLineWidth));
        }

        public float scaleY(int line, int maxLineWidth) {
            ConfiguredLineData ld = lineData[line];
            // Same fit factor as scaleX, but clamped between minScale.y and maxScale.y.
            return Math.max(ld.minScale.y, Math.min(ld.maxScale.y, ld.maxLineWidth * this.scale / Math.max(1, maxLineWidth)));
        }

        public float baseline(int line, float scaleY) {
            float offset = lineData[line].yOffset * this.scale
                    - DEFAULT_LINE_HEIGHT * lineData[0].lineHeightScale * 0.5f;
            // Advance past the heights of all preceding lines.
            for (int i = 0; i < line; i++) offset += lineData[i].lineHeightScale * DEFAULT_LINE_HEIGHT;
            // Centers the scaled line in its slot; e.g. lineHeightScale 1 and scaleY 0.5 add 2.5.
            return offset + DEFAULT_LINE_HEIGHT * (lineData[line].lineHeightScale - scaleY) * 0.5f;
        }
    }

}

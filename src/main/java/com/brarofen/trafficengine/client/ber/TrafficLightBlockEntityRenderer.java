/*
 * Renders vertical traffic lights lens by lens through TrafficLightTextureManager, and hands
 * warning lights and horizontal lights to their own renderers. A diagonal state turns the model 45
 * degrees, and a double light draws its second face turned 180 degrees. A COUNTDOWN light also
 * shows a seven-segment number of seconds. That number comes from the schedule when the entity has
 * one. Otherwise it is estimated from phase lengths the client measures between colour changes,
 * kept in static bounded maps that every renderer instance shares. Stored durations are loaded
 * lazily on the first timer request, and clearRuntimeCache empties all of this state.
 */
package com.brarofen.trafficengine.client.ber;

import com.brarofen.trafficengine.block.HorizontalTrafficLightBlock;
import com.brarofen.trafficengine.block.TrafficLightBlock;
import com.brarofen.trafficengine.block.WarningLightBlock;
import com.brarofen.trafficengine.block.data.TrafficLightColor;
import com.brarofen.trafficengine.block.data.TrafficLightIcon;
import com.brarofen.trafficengine.block.data.TrafficLightType;
import com.brarofen.trafficengine.block.entity.DoubleTrafficLightBlockEntity;
import com.brarofen.trafficengine.block.entity.TrafficLightBlockEntity;
import com.brarofen.trafficengine.client.TrafficLightTextureManager;
import com.brarofen.trafficengine.client.model.TrafficLensGeometry;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

public class TrafficLightBlockEntityRenderer extends RotatableBlockEntityRenderer<TrafficLightBlockEntity> {

    /**
     * Phase key to the game tick at which that colour phase began on this client.
     */
    private static final Map<String, Long> startTimes = BufferedTimerProperties.boundedMap(BufferedTimerProperties.PHASE_LIMIT);
    /**
     * Phase key to the last measured phase length in ticks. This map is handed to
     * timerPersistence, and a missing entry means no countdown can be shown.
     */
    private static final Map<String, Long> knownDurations = BufferedTimerProperties.boundedMap(BufferedTimerProperties.PHASE_LIMIT);
    /**
     * Light key to the colour code last seen by getRealRemainingSeconds. renderOriented also reads
     * it to hold a colour through a blink.
     */
    private static final Map<String, Integer> lastColorMap = BufferedTimerProperties.boundedMap(BufferedTimerProperties.LIGHT_LIMIT);
    /**
     * Light key to the last game tick at which a countdown light without schedule timing showed
     * any colour.
     */
    private static final Map<String, Long> lastLitTimes = BufferedTimerProperties.boundedMap(BufferedTimerProperties.LIGHT_LIMIT);
    /**
     * A countdown light that goes dark for at most this many ticks keeps its last colour. For
     * example, lit at tick 1000 and dark at 1040, it still counts as lit; at 1041 it does not.
     */
    private static final long BLINK_HOLD_TICKS = 40;
    
    /**
     * Set after the first load and cleared by clearRuntimeCache, so the next timer request loads
     * again.
     */
    private static boolean cacheLoaded = false;
    private static final BufferedTimerProperties timerPersistence = new BufferedTimerProperties(
            () -> Minecraft.getInstance().gameDirectory.toPath().resolve("config/te_timers.properties"),
            knownDurations
    );

    private final HorizontalTrafficLightBlockEntityRenderer horizontalRenderer;

    public TrafficLightBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
        this.horizontalRenderer = new HorizontalTrafficLightBlockEntityRenderer(context);
    }

    private static void loadCache() { timerPersistence.load(); }
    private static void rememberDuration(String key, long duration) { timerPersistence.remember(key, duration); }

    public static void flushTimerCache() { timerPersistence.flush(false); }

    /**
     * The flush is issued before knownDurations, the map handed to timerPersistence, is cleared.
     * Resetting cacheLoaded makes the next countdown query call load again.
     */
    public static void clearRuntimeCache() {
        TrafficLightTextureManager.clearStencilCache();
        timerPersistence.flush(true);

        startTimes.clear();
        knownDurations.clear();
        lastColorMap.clear();
        lastLitTimes.clear();
        timerPersistence.reset();
        cacheLoaded = false;
    }

    // Seven-segment masks for digits 0-9: bit 0 top, bits 1-5 clockwise around the edge, bit 6 middle
    private static final int[] DIGIT_SEGMENTS = {
        0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F
    };

    /**
     * Unpacks ARGB, so 0xFFFF0000 gives a=255, r=255, g=0, b=0. The rectangle is sent as two
     * groups of four vertices, the second in the opposite winding order, so it has a face toward
     * each side.
     */
    private void drawRect(VertexConsumer vc, PoseStack poseStack, float x, float y, float w, float h, int color) {
        Matrix4f m = poseStack.last().pose();
        int a = (color >> 24) & 0xFF;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        vc.addVertex(m, x, y, 0).setColor(r, g, b, a);
        vc.addVertex(m, x + w, y, 0).setColor(r, g, b, a);
        vc.addVertex(m, x + w, y + h, 0).setColor(r, g, b, a);
        vc.addVertex(m, x, y + h, 0).setColor(r, g, b, a);
        vc.addVertex(m, x + w, y, 0).setColor(r, g, b, a);
        vc.addVertex(m, x, y, 0).setColor(r, g, b, a);
        vc.addVertex(m, x, y + h, 0).setColor(r, g, b, a);
        vc.addVertex(m, x + w, y + h, 0).setColor(r, g, b, a);
    }

    /**
     * Digits outside 0-9 draw nothing. Segments are laid out in the digit's local frame, with bit
     * 0 at y=0 and bit 3 at height minus thickness. Digit 7 (0x07) draws the y=0 bar and both
     * right-hand halves. For a narrow digit whose width equals thickness, the right column lands
     * at x=0.
     */
    private void renderDigit(PoseStack poseStack, VertexConsumer vc, int digit, float width, float height, float thickness, int color) {
        if (digit < 0 || digit > 9) return;
        int mask = DIGIT_SEGMENTS[digit];
        float mid = height / 2f;

        if ((mask & 0x01) != 0) drawRect(vc, poseStack, 0, 0, width, thickness, color);
        if ((mask & 0x02) != 0) drawRect(vc, poseStack, width - thickness, 0, thickness, mid, color);
        if ((mask & 0x04) != 0) drawRect(vc, poseStack, width - thickness, mid, thickness, mid, color);
        if ((mask & 0x08) != 0) drawRect(vc, poseStack, 0, height - thickness, width, thickness, color);
        if ((mask & 0x10) != 0) drawRect(vc, poseStack, 0, mid, thickness, mid, color);
        if ((mask & 0x20) != 0) drawRect(vc, poseStack, 0, 0, thickness, mid, color);
        if ((mask & 0x40) != 0) drawRect(vc, poseStack, 0, mid - thickness / 2f, width, thickness, color);
    }

    /**
     * Returns whole seconds left, or -1 when unknown: no level, colour off, no measured duration,
     * a non-positive duration, or any exception. Schedule timing is always preferred over the
     * measured estimate.
     */
    private int getRealRemainingSeconds(TrafficLightBlockEntity be, int rawColorCode) {
        if (be.hasScheduleTiming()) return be.getScheduleRemainingSeconds();

        try {
            if (!cacheLoaded) { loadCache(); cacheLoaded = true; }
            if (be.getLevel() == null || rawColorCode == 0) return -1;

            long currentTime = be.getLevel().getGameTime();
            String lightKey = be.getTimingKey(); 
            String phaseKey = be.getTimingPhaseKey(rawColorCode);

            Integer lastColor = lastColorMap.get(lightKey);
            // A change of colour closes the previous phase, measures it, and starts timing the new
            // one.
            if (lastColor == null || lastColor != rawColorCode) {
                if (lastColor != null) {
                    String lastPhaseKey = be.getTimingPhaseKey(lastColor);
                    // If the old start was never recorded or was evicted from the bounded map, the
                    // duration comes out as 0 and is not stored. Phases of 10 ticks or fewer are
                    // also dropped.
                    long startTime = startTimes.getOrDefault(lastPhaseKey, currentTime);
                    long duration = currentTime - startTime;
                    if (duration > 10) rememberDuration(lastPhaseKey, duration);
                }

                long savedStart = be.getColorPhaseStart();
                // The entity's saved phase start is used only when it lies between 0 and now;
                // otherwise timing starts at the current tick.
                startTimes.put(phaseKey, (savedStart >= 0 && savedStart <= currentTime) ? savedStart : currentTime);
                lastColorMap.put(lightKey, rawColorCode);
            }

            Long totalTicks = knownDurations.get(phaseKey);
            if (totalTicks == null) return -1;

            long startTime = startTimes.getOrDefault(phaseKey, currentTime);
            long passedTicks = Math.max(0, currentTime - startTime);

            if (totalTicks <= 0) return -1;
            // The modulo wraps the count when a phase outlasts its known length, so the remaining
            // time runs from 1 to totalTicks and never reaches 0. It is rounded up to seconds:
            // with 600 total and 250 passed, 350 ticks remain, and (350+19)/20 gives 18.
            long remainingTicks = totalTicks - (passedTicks % totalTicks);
            return (int) ((remainingTicks + 19) / 20);
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public void renderBlock(RenderContext<TrafficLightBlockEntity> context, float partialTick) {
        BlockState state = context.blockEntity() == null ? null : context.blockEntity().getBlockState();
        // Horizontal lights are excluded, and a state without the DIAGONAL property counts as not
        // diagonal.
        boolean diagonal = state != null
                && !(state.getBlock() instanceof HorizontalTrafficLightBlock)
                && state.hasProperty(TrafficLightBlock.DIAGONAL)
                && state.getValue(TrafficLightBlock.DIAGONAL);

        if (diagonal) {
            context.poseStack().pushPose();
            context.poseStack().translate(8f, 8f, 8f);
            context.poseStack().mulPose(Axis.YP.rotationDegrees(-45f));
            context.poseStack().translate(-8f, -8f, -8f);
        }
        // The finally block pops the diagonal pose even if rendering throws, so the pose stack
        // stays balanced.
        try {
            renderOriented(context, context.blockEntity(), partialTick);

            // The second face is turned 180 degrees about the centre inside the diagonal
            // transform, so it inherits the 45-degree turn.
            if (context.blockEntity() instanceof DoubleTrafficLightBlockEntity light) {
                context.poseStack().pushPose();
                context.poseStack().translate(8f, 8f, 8f);
                context.poseStack().mulPose(Axis.YP.rotationDegrees(180f));
                context.poseStack().translate(-8f, -8f, -8f);
                renderOriented(context, light.face(1), partialTick);
                context.poseStack().popPose();
            }
        } finally {
            if (diagonal) context.poseStack().popPose();
        }
    }

    private void renderOriented(RenderContext<TrafficLightBlockEntity> context, TrafficLightBlockEntity be, float partialTick) {
        if (be.getBlockState().getBlock() instanceof WarningLightBlock) {
            WarningLightRenderer.render(context);
            return;
        }

        if (be.getBlockState().getBlock() instanceof HorizontalTrafficLightBlock) {
            this.horizontalRenderer.renderBlock(context, partialTick);
            return;
        }

        BlockState state = be.getBlockState();
        boolean isCountdown = be.getTLType() == TrafficLightType.COUNTDOWN;
        
        boolean isRed = be.isColorEnabled(TrafficLightColor.RED, true);
        boolean isYellow = be.isColorEnabled(TrafficLightColor.YELLOW, true);
        boolean isGreen = be.isColorEnabled(TrafficLightColor.GREEN, true);

        // 0 = off, 1 = red, 2 = yellow, 3 = green, 4 = red and yellow
        int rawColorCode = 0;
        if (isRed && isYellow) {
            rawColorCode = 4;
        } else if (isRed) {
            rawColorCode = 1;
        } else if (isYellow) {
            rawColorCode = 2;
        } else if (isGreen) {
            rawColorCode = 3;
        }

        // Blink hold: while lit, the tick is recorded. While dark within BLINK_HOLD_TICKS, the
        // code reverts to the colour last seen by the timer, so the timer keeps running. The
        // lenses still draw dark, because each slot checks isColorEnabled itself.
        if (isCountdown && !be.hasScheduleTiming() && be.getLevel() != null) {
            String lightKey = be.getTimingKey();
            long gameTime = be.getLevel().getGameTime();

            if (rawColorCode != 0) { 

                Long previousLit = lastLitTimes.get(lightKey);
                if (previousLit == null || previousLit != gameTime) {
                    lastLitTimes.put(lightKey, gameTime);
                }
            } else {

                Integer heldColor = lastColorMap.get(lightKey);
                Long lastLit = lastLitTimes.get(lightKey);

                // The gameTime >= lastLit test ignores a recorded tick that lies ahead of the
                // current time.
                if (heldColor != null && lastLit != null && gameTime >= lastLit && gameTime - lastLit <= BLINK_HOLD_TICKS) {
                    rawColorCode = heldColor;
                }
            }
        }

        int remainingSeconds = (isCountdown && be.getLevel() != null && rawColorCode != 0) ? getRealRemainingSeconds(be, rawColorCode) : -1;

        int activeColorHex = -1;
        boolean isAnyLightOn = false;
        boolean showTimer = false;

        // Only red and green show the timer. Yellow and red-with-yellow count as lit but hide it,
        // and activeColorHex is read only when the timer shows.
        if (isCountdown) {
            if (rawColorCode == 1) {
                activeColorHex = 0xFFFF0000; 
                showTimer = true;
                isAnyLightOn = true;
            } else if (rawColorCode == 3) {
                activeColorHex = 0xFF00FF00; 
                showTimer = true;
                isAnyLightOn = true;
            } else if (rawColorCode == 2 || rawColorCode == 4) {
                showTimer = false;         
                isAnyLightOn = true;
            }
        }

        context.poseStack().pushPose();
        float lensOffset = TrafficLightTextureManager.usesRoundLenses(state.getBlock()) ? -0.5F : 0.0F;
        context.poseStack().translate(6.0f, 5.5f, 13.0f + lensOffset);

        TrafficLightIcon currentIcon = be.getIcon();
        int slotCount = Math.min(be.getColorSlotCount(), state.getValue(TrafficLightBlock.MODEL).getLightsCount());
        for (int i = 0; i < slotCount; i++) {
            TrafficLightColor slotColor = be.getColorOfSlot(i);
            boolean renderIcon = true;

            // The slot that gives way to the timer is slot 3 of four, slot 1 of three, or the
            // unlit slot of two (slot 1 for red, slot 0 for green). A single slot never shows an
            // icon in countdown mode.
            if (isCountdown) {
                if (slotCount == 4 && i == 3) {
                    if (showTimer) renderIcon = false;
                } else if (slotCount == 3 && i == 1) {
                    if (showTimer) renderIcon = false;
                } else if (slotCount == 2) {
                    if (rawColorCode == 1 && i == 1) renderIcon = false;
                    if (rawColorCode == 3 && i == 0) renderIcon = false;
                } else if (slotCount == 1) {
                    renderIcon = false;
                }
            }

            // A slot draws as NONE when it was given to the timer, has no colour, that colour is
            // off, or the schedule blink is in its off phase.
            if (!renderIcon || slotColor == null || !be.isColorEnabled(slotColor, true) || be.isScheduleBlinkOff()) {
                TrafficLightTextureManager.renderSlot(context, be, i, currentIcon, TrafficLightColor.NONE, context.packedLight());
            } else {
                TrafficLightTextureManager.renderSlot(context, be, i, currentIcon, slotColor, context.packedLight());
            }
            context.poseStack().translate(0.0f, 5.0f, 0.0f);
        }
        context.poseStack().popPose();

        if (showTimer && isAnyLightOn && remainingSeconds > 0) {
            context.poseStack().pushPose();
            
            // The timer height equals 3.5 + 5 × the index of the slot hidden above, matching the
            // 5-unit step per slot.
            float timerYPosition = 8.5f;
            if (slotCount == 4) {
                timerYPosition = 18.5f;
            } else if (slotCount == 3) {
                timerYPosition = 8.5f;
            } else if (slotCount == 2) {
                if (rawColorCode == 1) timerYPosition = 8.5f;       
                else if (rawColorCode == 3) timerYPosition = 3.5f;  
            } else if (slotCount == 1) {
                timerYPosition = 3.5f;
            }

            context.poseStack().translate(8.0f, timerYPosition, 14.05f + lensOffset); 

            float digitWidth = 1.6f;
            float digitHeight = 3.2f;
            float digitThickness = 0.4f;
            float digitSpacing = 0.8f;

            // Capping at 999 keeps the number to at most three digits.
            String digits = Integer.toString(Math.min(999, remainingSeconds));

            float totalWidth = 0;
            int narrowDigits = 0;
            // A '1' takes only the stroke width. For "12" the total is 0.4 + 0.8 + 1.6 = 2.8.
            for (int i = 0; i < digits.length(); i++) {
                if (i > 0) totalWidth += digitSpacing;
                if (digits.charAt(i) == '1') narrowDigits++;
                totalWidth += (digits.charAt(i) == '1') ? digitThickness : digitWidth;
            }

            float scale = TrafficLensGeometry.countdownScale(digits.length(), narrowDigits);
            context.poseStack().scale(scale, scale, 1.0f);
            // This translate runs after the scale, so the centring offset is in digit units and
            // stays centred at any scale.
            context.poseStack().translate(-totalWidth / 2f, -digitHeight / 2f, 0);

            VertexConsumer vc = context.multiBufferSource().getBuffer(RenderType.gui());
            for (int i = 0; i < digits.length(); i++) {
                int digit = digits.charAt(i) - '0';
                float digitActualWidth = (digit == 1) ? digitThickness : digitWidth;
                renderDigit(context.poseStack(), vc, digit, digitActualWidth, digitHeight, digitThickness, activeColorHex);
                // The pen advances only between digits, so the drawn width matches totalWidth.
                if (i + 1 < digits.length()) {
                    context.poseStack().translate(digitActualWidth + digitSpacing, 0f, 0f);
                }
            }

            context.poseStack().popPose();
        }
    }
}

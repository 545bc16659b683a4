/*
 * An immutable flash timing: a string of up to 32 digits from 0 to 3, each held for stepTicks game
 * ticks (clamped to 2..200) and repeated in a loop.
 */
package com.brarofen.trafficengine.data;

public record FlashSequence(String steps, int stepTicks) {
    public static final FlashSequence DEFAULT = new FlashSequence("12", 10);

    public FlashSequence {
        // Any invalid string, including null or empty, is replaced by "12" rather than rejected.
        if (!valid(steps)) steps = "12";
        stepTicks = Math.max(2, Math.min(200, stepTicks));
    }

    public static boolean valid(String steps) {
        if (steps == null || steps.isEmpty() || steps.length() > 32) return false;
        for (int i = 0; i < steps.length(); i++) {
            if (steps.charAt(i) < '0' || steps.charAt(i) > '3') return false;
        }
        return true;
    }

    public int mask(long gameTime) {
        // Example: steps "12", stepTicks 10, gameTime 25 gives floorDiv 2, then floorMod 2 gives
        // index 0, so mask returns 1; floorMod also keeps negative times in range.
        int index = (int) Math.floorMod(Math.floorDiv(gameTime, stepTicks), (long) steps.length());
        return steps.charAt(index) - '0';
    }
}

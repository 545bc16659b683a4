/*
 * Packs three 4-bit light levels (0 to 15) into one int as red, green and blue nibbles, and
 * unpacks them again. Light is merged by taking the maximum of each channel and decayed by one
 * step per channel. It also converts an 8-bit RGB colour plus a strength into packed light, tints
 * packed vertex colours while keeping their top byte, and computes a per-channel brightness factor
 * from packed light and block and sky levels.
 */
package com.brarofen.trafficengine.client.lighting;

public final class RgbLightMath {
    private RgbLightMath() {}

    public static int pack(int red, int green, int blue){
        // Each channel is clamped to fit its 4 bits. For example, pack(20, 3, -1) gives 15<<8 |
        // 3<<4 | 0 = 0xF30.
        return clamp(red) << 8 | clamp(green) << 4 | clamp(blue);
    }

    private static int clamp(int value){
        return Math.max(0, Math.min(15, value));
    }

    public static int red(int rgb){
        return rgb >> 8 & 15;
    }

    public static int green(int rgb){
        return rgb >> 4 & 15;
    }

    public static int blue(int rgb){
        return rgb & 15;
    }

    public static int maximum(int rgb){
        return Math.max(red(rgb), Math.max(green(rgb), blue(rgb)));
    }

    public static int merge(int a, int b){
        return pack(Math.max(red(a), red(b)),
                Math.max(green(a), green(b)),
                Math.max(blue(a), blue(b)));
    }

    public static int decay(int rgb){
        // The clamp keeps a channel that is already at 0 at 0 instead of going negative.
        return pack(red(rgb) - 1, green(rgb) - 1, blue(rgb) - 1);
    }

    public static int emission(int color, int strength){
        var red = color >> 16 & 255;
        var green = color >> 8 & 255;
        var blue = color & 255;
        var max = Math.max(red, Math.max(green, blue));
        // A black colour gives no light, and this also avoids dividing by zero below.
        if(max == 0)return 0;
        // The colour is scaled so its brightest channel equals strength. For 0xFF8000 at strength
        // 12, red becomes 12, green round(128*12/255) = 6 and blue 0.
        return pack(Math.round((float) red * strength / max),
                Math.round((float) green * strength / max),
                Math.round((float) blue * strength / max));
    }

    public static int tintAbgr(int color, float red, float green, float blue){
        var r = Math.round((color & 255) * red);
        var g = Math.round((color >>> 8 & 255) * green);
        var b = Math.round((color >>> 16 & 255) * blue);
        // In ABGR, red sits in the low byte, so r goes there and the alpha byte is kept.
        return color & ~0xFFFFFF | b << 16 | g << 8 | r;
    }

    public static int tintArgb(int color, float red, float green, float blue){
        var r = Math.round((color >>> 16 & 255) * red);
        var g = Math.round((color >>> 8 & 255) * green);
        var b = Math.round((color & 255) * blue);
        return color & ~0xFFFFFF | r << 16 | g << 8 | b;
    }

    public static float factor(int channel, int rgb, int blockLight, int skyLight){
        float colored = maximum(rgb);
        var white = Math.max(0F, blockLight - colored) + Math.max(0, skyLight);
        // With no coloured light the factor is 1, whatever the white light is.
        if(colored == 0F)return 1F;
        // Example: channel 0, a maximum of 8, blockLight 10 and skyLight 0 give white 2, so 0.12 +
        // 0.88*2/10 = 0.296; the brightest channel gives 1.0.
        return 0.12F + 0.88F * (white + channel) / (white + colored);
    }
}

package com.brarofen.trafficengine.util;

/** Size and header checks for encoded sign textures. */
public final class SignTextureLimits {
    public static final int MAX_ENCODED_BYTES = 64 * 1024;

    private static int integer(byte[] bytes, int offset) {
        return ((bytes[offset] & 255) << 24) | ((bytes[offset + 1] & 255) << 16)
                | ((bytes[offset + 2] & 255) << 8) | (bytes[offset + 3] & 255);
    }

    /** Checks the PNG signature and that the IHDR chunk declares the expected dimensions. */
    public static boolean validPng(byte[] png, int width, int height) {
        // 33 bytes is the smallest header: 8 signature, 4 length, 4 type, 13 IHDR data and 4 CRC.
        // Width sits at offset 16 and height at 20.
        return width > 0 && height > 0 && width <= 32 && height <= 32 && png != null
                && png.length >= 33 && png.length <= MAX_ENCODED_BYTES
                && integer(png, 0) == 0x89504e47 && integer(png, 4) == 0x0d0a1a0a
                && integer(png, 8) == 13 && integer(png, 12) == 0x49484452
                && integer(png, 16) == width && integer(png, 20) == height;
    }

    private SignTextureLimits() {
    }
}

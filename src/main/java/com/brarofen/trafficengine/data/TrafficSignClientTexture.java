package com.brarofen.trafficengine.data;

import com.brarofen.trafficengine.TrafficEngine;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * The dynamic texture of one sign face, made from the face's encoded PNG. A face with any opaque
 * pixel also gets a background: the same outline in plate grey, drawn on the plate's rear.
 */
public class TrafficSignClientTexture {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    /** Plate grey, in the image's ABGR packing. */
    private static final int PLATE_BACK = 0xFF8A8A8A;

    private final ResourceLocation location;
    private final ResourceLocation backgroundLocation;
    /** Bit x of rows[y] is set where the face is not fully transparent. */
    private int[] rows = new int[0];
    private int size;
    private boolean loaded;
    private boolean background;
    private boolean disposed;

    /** An empty or unreadable PNG gives a texture that never loads, so nothing is drawn. */
    public TrafficSignClientTexture(byte[] png) {
        String path = "dynamic/traffic_sign_" + NEXT_ID.incrementAndGet();
        location = ResourceLocation.fromNamespaceAndPath(TrafficEngine.MOD_ID, path);
        backgroundLocation = ResourceLocation.fromNamespaceAndPath(TrafficEngine.MOD_ID, path + "_background");
        if (png == null || png.length == 0) return;
        NativeImage image;
        try {
            image = NativeImage.read(new ByteArrayInputStream(png));
        } catch (IOException e) {
            return;
        }
        size = image.getWidth();
        rows = new int[image.getHeight()];
        NativeImage back = new NativeImage(image.getWidth(), image.getHeight(), true);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < size; x++) {
                if (image.getPixelRGBA(x, y) >>> 24 == 0) continue;
                rows[y] |= 1 << x;
                back.setPixelRGBA(x, y, PLATE_BACK);
                background = true;
            }
        }
        Minecraft.getInstance().getTextureManager().register(location, new DynamicTexture(image));
        if (background) Minecraft.getInstance().getTextureManager().register(backgroundLocation, new DynamicTexture(back));
        else back.close();
        loaded = true;
    }

    public boolean isDisposed() { return disposed; }

    public boolean isFullyLoaded() { return loaded; }

    public boolean hasBackground() { return background; }

    public ResourceLocation getTextureLocation() { return location; }

    public ResourceLocation getBackgroundTextureLocation() { return backgroundLocation; }

    /** The opaque cells, bit x of row y, for the plate outline. */
    public int[] mask() { return rows; }

    /** The width of the face in pixels. */
    public int size() { return size; }

    /** Releases the textures; call when the face changes or its block entity goes. */
    public void dispose() {
        if (disposed) return;
        disposed = true;
        if (!loaded) return;
        Minecraft.getInstance().getTextureManager().release(location);
        if (background) Minecraft.getInstance().getTextureManager().release(backgroundLocation);
    }
}

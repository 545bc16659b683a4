package com.brarofen.trafficengine.data;

import com.brarofen.trafficengine.client.ClientWrapper;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.DynamicTexture;

/**
 * A dynamic texture whose release waits for the end of the client tick, so a texture released
 * while a frame may still use it is closed on the render thread after that frame.
 */
public class SafeDynamicTexture extends DynamicTexture {
    public SafeDynamicTexture(NativeImage pixels) {
        super(pixels);
    }

    @Override
    public void close() {
        ClientWrapper.scheduleRenderTask(super::close);
    }
}

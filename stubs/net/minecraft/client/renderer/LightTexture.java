// Stand-in for the host (Minecraft 1.21.1): packed block/sky light values.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int FULL_BRIGHT = 15728880;

    public static int pack(int blockLight, int skyLight) { return blockLight << 4 | skyLight << 20; }

    public static int block(int packedLight) { return packedLight >> 4 & 0xFFFF; }

    public static int sky(int packedLight) { return packedLight >> 20 & 0xFFFF; }
}

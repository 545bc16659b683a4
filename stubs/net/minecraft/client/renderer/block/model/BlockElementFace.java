// Stand-in for the host (Minecraft 1.21.1): one face of a model element (EmissiveFaceMixin adds its data here).
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

public class BlockElementFace {
    public final int tintIndex;
    public final String texture;
    public final BlockFaceUV uv;

    public BlockElementFace(Direction cullForDirection, int tintIndex, String texture, BlockFaceUV uv) {
        this.tintIndex = tintIndex;
        this.texture = texture;
        this.uv = uv;
    }
}

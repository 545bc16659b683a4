// Stand-in for the host (Minecraft 1.21.1): a block getter that also answers shading and light questions (full sky light, no block light).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public interface BlockAndTintGetter extends BlockGetter {
    float getShade(Direction direction, boolean shade);

    default float getShade(float normalX, float normalY, float normalZ, boolean shade) {
        return getShade(Direction.getNearest(normalX, normalY, normalZ), shade);
    }

    default int getBrightness(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY ? 15 : 0;
    }
}

// Stand-in for JourneyMap (optional mod): the map colour callback JourneyMapRoadColorMixin targets.
package journeymap.client.mod.vanilla;

import net.minecraft.core.BlockPos;

public class VanillaBlockColorProxy {
    public int getBlockColor(Object chunk, Object blockMetadata, BlockPos pos) { return 0; }
}

// Stand-in for the host (NeoForge 21.1): the chunk render types a model draws in.
package net.neoforged.neoforge.client;

import java.util.List;
import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet {
    private ChunkRenderTypeSet(List<RenderType> types) { }

    public static ChunkRenderTypeSet of(RenderType... types) { return new ChunkRenderTypeSet(List.of(types)); }
}

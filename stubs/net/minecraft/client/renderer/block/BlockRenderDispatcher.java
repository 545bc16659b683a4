// Stand-in for the host (Minecraft 1.21.1): block models and the renderer that writes them out.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Gives block-model lookups through the shaper and one renderer made with the dispatcher.
 */
public class BlockRenderDispatcher {
    private final BlockModelShaper blockModelShaper;
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public BlockRenderDispatcher(BlockModelShaper blockModelShaper) { this.blockModelShaper = blockModelShaper; }

    public BlockModelShaper getBlockModelShaper() { return blockModelShaper; }

    public BakedModel getBlockModel(BlockState state) { return blockModelShaper.getBlockModel(state); }

    public ModelBlockRenderer getModelRenderer() { return modelRenderer; }
}

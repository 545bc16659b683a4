// Stand-in for the host (Minecraft 1.21.1): the state-to-model map, replaced whole at each model reload.
package net.minecraft.client.renderer.block;

import java.util.Map;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Maps block states to baked models, falling back to the manager's missing model for any state the
 * last replaceCache did not include.
 */
public class BlockModelShaper {
    private Map<BlockState, BakedModel> modelByStateCache = Map.of();
    private final ModelManager modelManager;

    public BlockModelShaper(ModelManager modelManager) { this.modelManager = modelManager; }

    public TextureAtlasSprite getParticleIcon(BlockState state) { return getBlockModel(state).getParticleIcon(); }

    public BakedModel getBlockModel(BlockState state) {
        BakedModel model = modelByStateCache.get(state);
        return model == null ? modelManager.getMissingModel() : model;
    }

    public ModelManager getModelManager() { return modelManager; }

    public void replaceCache(Map<BlockState, BakedModel> models) { modelByStateCache = models; }
}

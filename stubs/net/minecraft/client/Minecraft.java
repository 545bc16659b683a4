// Stand-in for the host (Minecraft 1.21.1): the client singleton: its level, player and open screen, its font, textures, models and renderers.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public HitResult hitResult;

    public static Minecraft getInstance() { return INSTANCE; }

    /**
     * A null screen simply stays null here, and a new screen is always initialised at a fixed 427
     * by 240; Minecraft instead opens the title screen when no level is loaded and sizes the
     * screen to the window's scaled GUI width and height.
     */
    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, 427, 240);
    }

    /** The host plays in target/run, so files the game writes (config/...) stay out of the checkout. */
    public final File gameDirectory = new File("target/run");
    private final ReloadableResourceManager resourceManager = new ReloadableResourceManager();
    private final TextureManager textureManager = new TextureManager(resourceManager);
    private final Map<ResourceLocation, FontSet> fontSets = new HashMap<>();
    public final Font font = new Font(name -> fontSets.computeIfAbsent(name, key -> new FontSet(textureManager, key)), false);
    private final LanguageManager languageManager = new LanguageManager("en_us");
    private final ModelManager modelManager = new ModelManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(new BlockModelShaper(modelManager));
    private final BlockColors blockColors = new BlockColors();
    private final Window window = new Window();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    private ClientPacketListener connection;

    public Window getWindow() { return window; }

    public TextureManager getTextureManager() { return textureManager; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public LanguageManager getLanguageManager() { return languageManager; }

    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }

    public BlockColors getBlockColors() { return blockColors; }

    public ModelManager getModelManager() { return modelManager; }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation location) {
        return modelManager.getAtlas(location)::getSprite;
    }

    public ClientPacketListener getConnection() { return connection; }

    /** The host opens the client's connection with a world. */
    public void hostSetConnection(ClientPacketListener connection) { this.connection = connection; }

    /**
     * startAttack always reports false, and continueAttack and runTick do nothing here; in
     * Minecraft they run the attack logic and a whole client tick.
     */
    private boolean startAttack() { return false; }

    private void continueAttack(boolean leftClick) {}

    private void runTick(boolean renderLevel) {}
}

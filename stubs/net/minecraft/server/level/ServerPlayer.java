// Stand-in for the host (Minecraft 1.21.1): a player on the server, with its game mode and open menu (opening one opens its screen on the client).
package net.minecraft.server.level;

import host.World;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

import java.util.OptionalInt;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.gameMode = new ServerPlayerGameMode(this);
        hostSetGameType(GameType.SURVIVAL);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /**
     * This stub changes only the game type, while the game also updates the player's abilities and
     * informs other players.
     */
    public boolean setGameMode(GameType type) {
        if (type == gameType) return false;
        gameMode.changeGameModeForPlayer(type);
        return true;
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        // Unlike the game, this stub does not call initMenu, so no listener or data sync is set up
        // for the new menu.
        World.openScreen(this, menu, provider.getDisplayName());
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }
}

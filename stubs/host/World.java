// Stand-in for the host: one integrated server with its overworld, the client's copy of that level, and a player on both sides.
package host;

import dev.architectury.event.events.common.LifecycleEvent;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class World {
    public static final BlockPos SPAWN = new BlockPos(0, 64, 0);
    private static final List<World> OPEN = new CopyOnWriteArrayList<>();
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ClientLevel client;
    private final ServerPlayer player;
    private final LocalPlayer localPlayer;

    World() {
        server = new MinecraftServer();
        level = new ServerLevel(server, Level.OVERWORLD);
        server.hostAddLevel(level);
        client = new ClientLevel(Level.OVERWORLD, server.registryAccess());
        level.getChunkSource().hostWatch(client);
        player = new ServerPlayer(server, level, "Player");
        player.setPos(SPAWN.getX() + 0.5, SPAWN.getY(), SPAWN.getZ() + 0.5);
        level.players().add(player);
        server.getPlayerList().hostAdd(player);
        localPlayer = new LocalPlayer(client, "Player");
        localPlayer.setUUID(player.getUUID());
        client.players().add(localPlayer);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = client;
        minecraft.player = localPlayer;
        minecraft.hostSetConnection(new ClientPacketListener(server.registryAccess()));
        minecraft.screen = null;
        syncPlayer();
        OPEN.add(this);
        LifecycleEvent.SERVER_LEVEL_LOAD.invoker().act(level);
        LifecycleEvent.SERVER_STARTED.invoker().stateChanged(server);
    }

    /** The server player (survival, standing at SPAWN). */
    public ServerPlayer player() { return player; }

    /** The client's mirror of the player (also Minecraft.getInstance().player). */
    public LocalPlayer localPlayer() { return localPlayer; }

    /** The server player behind a client player (what the network stand-in sends as the packet's sender). */
    public static ServerPlayer serverPlayer(Player clientPlayer) {
        for (World world : OPEN) {
            if (world.localPlayer == clientPlayer) return world.player;
        }
        return null;
    }

    /** The server's open-screen packet reaching the player's client: the client builds the screen bound to the menu's type. */
    public static void openScreen(ServerPlayer player, AbstractContainerMenu menu, Component title) {
        for (World world : OPEN) {
            if (world.player == player) MenuScreens.create(menu.getType(), Minecraft.getInstance(), menu.containerId, title);
        }
    }

    /** Copies what the server keeps about the player (position, rotation, sneaking, mode, inventory) to the client mirror. */
    public void syncPlayer() {
        localPlayer.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        localPlayer.setShiftKeyDown(player.isShiftKeyDown());
        localPlayer.hostSetGameType(player.hostGameType());
        localPlayer.getInventory().selected = player.getInventory().selected;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            localPlayer.getInventory().setItem(slot, player.getInventory().getItem(slot).copy());
        }
    }

    /** Right-click on a block face as the game does: first on the client copy, then on the server. */
    public InteractionResult useItemOn(InteractionHand hand, BlockPos pos, Direction face) {
        Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        return useItemOn(hand, new BlockHitResult(hit, face, pos, false));
    }

    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hitResult) {
        syncPlayer();
        ServerPlayerGameMode.hostUseItemOn(localPlayer, client, localPlayer.getItemInHand(hand), hand, hitResult);
        InteractionResult result = player.gameMode.useItemOn(player, level, player.getItemInHand(hand), hand, hitResult);
        syncPlayer();
        return result;
    }

    /** Right-click in the air: first on the client, then on the server. */
    public InteractionResult useItem(InteractionHand hand) {
        syncPlayer();
        ServerPlayerGameMode.hostUseItem(localPlayer, client, localPlayer.getItemInHand(hand), hand);
        InteractionResult result = player.gameMode.useItem(player, level, player.getItemInHand(hand), hand);
        syncPlayer();
        return result;
    }

    /** Left-click on a block (survival: the block's attack; creative: breaks it). */
    public void attack(BlockPos pos) {
        player.gameMode.hostAttack(pos);
        syncPlayer();
    }

    /** The player breaks the block (NeoForge break event, playerWillDestroy, removal, playerDestroy). */
    public boolean destroyBlock(BlockPos pos) {
        boolean destroyed = player.gameMode.destroyBlock(pos);
        syncPlayer();
        return destroyed;
    }

    /** Puts a stack into the selected hotbar slot of the server player (and its mirror). */
    public ItemStack give(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        syncPlayer();
        return stack;
    }

    /** One server tick (tick events, scheduled ticks, random ticks, block-entity tickers, changes sent to the client), then the client level's tickers. */
    public void tick() {
        server.tickServer(() -> true);
        client.setGameTime(level.getGameTime());
        client.setDayTime(level.getDayTime());
        syncPlayer();
        client.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** The player leaves (client LoggingOut), then the server stops: SERVER_STOPPING, level unload, SERVER_STOPPED. */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(localPlayer));
        LifecycleEvent.SERVER_STOPPING.invoker().stateChanged(server);
        LifecycleEvent.SERVER_LEVEL_UNLOAD.invoker().act(level);
        server.hostStopped();
        LifecycleEvent.SERVER_STOPPED.invoker().stateChanged(server);
        OPEN.remove(this);
    }

}

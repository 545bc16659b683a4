// Stand-in for the host (Minecraft 1.21.1): a player's block clicks and breaking in the game's order (item on block, then block without item, then the item's useOn).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() { return player.hostGameType(); }

    public boolean changeGameModeForPlayer(GameType type) {
        if (type == player.hostGameType()) return false;
        player.hostSetGameType(type);
        return true;
    }

    public boolean isCreative() { return getGameModeForPlayer().isCreative(); }

    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        return hostUseItemOn(player, level, stack, hand, hitResult);
    }

    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        return hostUseItem(player, level, stack, hand);
    }

    public static InteractionResult hostUseItemOn(Player player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        // In NeoForge the RightClickBlock event and the item's onItemUseFirst run before the block
        // is used; this stub does neither.
        BlockPos pos = hitResult.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (player.isSpectator()) {
            MenuProvider provider = state.getMenuProvider(level, pos);
            if (provider == null) return InteractionResult.PASS;
            player.openMenu(provider);
            return InteractionResult.SUCCESS;
        }
        boolean haveItems = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        // NeoForge: sneaking with an item skips the block unless both hands' stacks bypass it.
        boolean skipBlock = player.isSecondaryUseActive() && haveItems
                && !(player.getMainHandItem().doesSneakBypassUse(level, pos, player) && player.getOffhandItem().doesSneakBypassUse(level, pos, player));
        if (!skipBlock) {
            ItemInteractionResult itemResult = state.useItemOn(player.getItemInHand(hand), level, player, hand, hitResult);
            if (itemResult.consumesAction()) return itemResult.result();
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult result = state.useWithoutItem(level, player, hitResult);
                if (result.consumesAction()) return result;
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        UseOnContext context = new UseOnContext(player, hand, hitResult);
        if (player.isCreative()) {
            int count = stack.getCount();
            InteractionResult result = stack.useOn(context);
            stack.setCount(count);
            return result;
        }
        return stack.useOn(context);
    }

    public static InteractionResult hostUseItem(Player player, Level level, ItemStack stack, InteractionHand hand) {
        // NeoForge fires a RightClickItem event first, which can cancel the use; this stub does
        // not fire it.
        if (player.isSpectator() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> holder = stack.use(level, player, hand);
        ItemStack result = holder.getObject();
        if (result != stack) player.setItemInHand(hand, result);
        if (result.isEmpty()) player.setItemInHand(hand, ItemStack.EMPTY);
        return holder.getResult();
    }

    public void hostAttack(BlockPos pos) {
        Level level = player.level();
        if (!level.mayInteract(player, pos)) return;
        if (isCreative()) {
            destroyBlock(pos);
            return;
        }
        // Outside creative the block is only attacked. The game also tracks breaking progress and
        // breaks the block once it completes; this stub never does.
        if (player.blockActionRestricted(level, pos, getGameModeForPlayer())) return;
        BlockState state = level.getBlockState(pos);
        if (!state.isAir()) state.attack(level, pos, player);
    }

    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity entity = level.getBlockEntity(pos);
        Block block = state.getBlock();
        if (player.blockActionRestricted(level, pos, getGameModeForPlayer())) return false;
        BlockState destroyed = block.playerWillDestroy(level, pos, state, player);
        boolean removed = level.removeBlock(pos, false);
        if (removed) block.destroy(level, pos, destroyed);
        if (isCreative()) return true;
        // Unlike the game, the held tool is not worn down by mineBlock, and drops do not depend on
        // whether the block can be harvested with that tool.
        ItemStack tool = player.getMainHandItem().copy();
        if (removed) block.playerDestroy(level, player, pos, destroyed, entity, tool);
        return true;
    }
}

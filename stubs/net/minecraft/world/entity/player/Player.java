// Stand-in for the host (Minecraft 1.21.1): a player with inventory, hands, abilities, game mode, cooldowns and the messages it was sent (kept for reading back).
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final String name;
    protected GameType gameType = GameType.SURVIVAL;
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory, true, this);
    public AbstractContainerMenu containerMenu = inventoryMenu;
    private final List<Message> hostMessages = new ArrayList<>();
    private final List<ItemStack> hostDropped = new ArrayList<>();

    public record Message(Component text, boolean overlay) {}

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public ItemCooldowns getCooldowns() { return cooldowns; }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.ordinal() - 2);
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.ordinal() - 2, stack);
        }
    }

    @Override
    public float getEyeHeight() { return isShiftKeyDown() ? 1.27F : 1.62F; }

    @Override
    public float getBbHeight() { return isShiftKeyDown() ? 1.5F : 1.8F; }

    public GameType hostGameType() { return gameType; }

    public void hostSetGameType(GameType type) {
        gameType = type;
        abilities.instabuild = type == GameType.CREATIVE;
        abilities.mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        abilities.mayBuild = !type.isBlockPlacingRestricted();
    }

    public boolean isCreative() { return gameType == GameType.CREATIVE; }

    @Override
    public boolean isSpectator() { return gameType == GameType.SPECTATOR; }

    public boolean hasInfiniteMaterials() { return abilities.instabuild; }

    public boolean mayBuild() { return abilities.mayBuild; }

    /**
     * Ignores the item's adventure-mode placement rules, which the game checks when the player may
     * not build.
     */
    public boolean mayUseItemAt(BlockPos pos, Direction direction, ItemStack stack) {
        return abilities.mayBuild;
    }

    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    public boolean blockActionRestricted(Level level, BlockPos pos, GameType type) {
        if (!type.isBlockPlacingRestricted()) return false;
        // When building is not allowed, this always restricts; the game still lets a main-hand
        // item whose adventure-mode rules name the block break it.
        return type == GameType.SPECTATOR || !mayBuild();
    }

    public void displayClientMessage(Component message, boolean overlay) {
        hostMessages.add(new Message(message, overlay));
    }

    public List<Message> hostMessages() { return hostMessages; }

    /**
     * Records the stack and spawns nothing, always returning null; the game creates and returns an
     * item entity.
     */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        hostDropped.add(stack);
        return null;
    }

    /**
     * Opens nothing and always reports no container id.
     */
    public OptionalInt openMenu(MenuProvider provider) {
        return OptionalInt.empty();
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }
}

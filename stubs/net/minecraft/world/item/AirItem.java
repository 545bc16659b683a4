// Stand-in for the host (Minecraft 1.21.1): the item of air, which is not a block item.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class AirItem extends Item {
    public AirItem(Block block, Item.Properties properties) {
        super(properties);
    }
}

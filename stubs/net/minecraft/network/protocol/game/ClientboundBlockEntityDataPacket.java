// Stand-in for the host (Minecraft 1.21.1): a block entity's update tag sent from the server to the clients.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import java.util.function.BiFunction;

/**
 * Unlike the game's packet, this stub has no stream codec and no handle method, so it is never
 * serialized; ServerChunkCache hands the object itself to each client level.
 */
public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockEntityType<?> type;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) {
        this.pos = pos;
        this.type = type;
        this.tag = tag;
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity entity, BiFunction<BlockEntity, RegistryAccess, CompoundTag> dataGetter) {
        RegistryAccess registries = entity.getLevel().registryAccess();
        return new ClientboundBlockEntityDataPacket(entity.getBlockPos(), entity.getType(), dataGetter.apply(entity, registries));
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity entity) {
        return create(entity, BlockEntity::getUpdateTag);
    }

    public BlockPos getPos() { return pos; }

    public BlockEntityType<?> getType() { return type; }

    public CompoundTag getTag() { return tag; }
}

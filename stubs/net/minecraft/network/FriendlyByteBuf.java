// Stand-in for the host (Minecraft 1.21.1): a byte buffer over netty's ByteBuf that also carries NBT.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.DuplicatedByteBuf;
import java.io.IOException;
import java.io.UncheckedIOException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

/** Reads and writes the source's bytes; its read and write positions are its own. */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public FriendlyByteBuf writeNbt(Tag tag) {
        try {
            NbtIo.writeAnyTag(tag, new ByteBufOutputStream(this));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** Null when the buffer holds an empty (end) tag. */
    public CompoundTag readNbt() {
        try {
            return NbtIo.readAnyTag(new ByteBufInputStream(this), NbtAccounter.unlimitedHeap()) instanceof CompoundTag tag ? tag : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

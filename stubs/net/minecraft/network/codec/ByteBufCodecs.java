// Stand-in for the host (Minecraft 1.21.1): the buffer codecs the mod uses.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

public interface ByteBufCodecs {
    /** The length, then the bytes. */
    StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = new StreamCodec<>() {
        @Override public byte[] decode(ByteBuf buffer) {
            byte[] bytes = new byte[buffer.readInt()];
            buffer.readBytes(bytes);
            return bytes;
        }

        @Override public void encode(ByteBuf buffer, byte[] value) {
            buffer.writeInt(value.length);
            buffer.writeBytes(value);
        }
    };
}

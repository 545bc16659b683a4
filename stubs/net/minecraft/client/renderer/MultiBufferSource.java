// Stand-in for the host (Minecraft 1.21.1): hands out a recording buffer per render type and keeps the text drawn into it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.joml.Matrix4f;

/**
 * immediate ignores its buffer, and endBatch draws nothing, unlike Minecraft, which flushes each
 * recorded buffer.
 */
public interface MultiBufferSource {
    static BufferSource immediate(ByteBufferBuilder buffer) { return new BufferSource(); }

    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        public record Text(String text, float x, float y, int color, Matrix4f pose) {}

        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();
        private final List<Text> text = new ArrayList<>();

        protected BufferSource() {}

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return buffers.computeIfAbsent(renderType,
                    type -> new BufferBuilder(new ByteBufferBuilder(type.bufferSize()), type.mode(), type.format()));
        }

        public void endBatch() {}

        public Map<RenderType, BufferBuilder> buffers() { return buffers; }

        public List<Text> text() { return text; }
    }
}

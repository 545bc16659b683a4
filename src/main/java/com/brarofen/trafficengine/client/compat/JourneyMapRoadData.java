/*
 * Takes any metadata object and a position, looks up a public no-argument getChunk method on the
 * object's class and calls it. It returns the colored block entity at that position only when the
 * result is a LevelChunk whose block there is a RoadBlock. Every other outcome yields null.
 */
package com.brarofen.trafficengine.client.compat;

import com.brarofen.trafficengine.block.data.RoadBlock;
import com.brarofen.trafficengine.block.entity.ColoredBlockEntity;
import com.brarofen.trafficengine.util.LoadedRoadData;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.LevelChunk;

/** Optional JourneyMap bridge that reaches the chunk of map metadata through reflection. */
public final class JourneyMapRoadData {

    /**
     * Caches the reflective lookup per runtime class, storing an empty Optional when the method is
     * absent so a failed lookup is not repeated.
     */
    private static final ClassValue<Optional<Method>> GET_CHUNK = new ClassValue<>() {
        @Override
        protected Optional<Method> computeValue(Class<?> type) {
            try {
                return Optional.of(type.getMethod("getChunk"));
            } catch (ReflectiveOperationException ignored) {
                return Optional.empty();
            }
        }
    };

    private JourneyMapRoadData() {}

    public static ColoredBlockEntity road(Object metadata, BlockPos pos) {
        if (metadata == null) return null;
        Method accessor = GET_CHUNK.get(metadata.getClass()).orElse(null);
        if (accessor == null) return null;
        // Access errors and any exception thrown inside getChunk arrive as
        // ReflectiveOperationException and end in null instead of propagating.
        try {
            Object source = accessor.invoke(metadata);
            return source instanceof LevelChunk chunk
                    && chunk.getBlockState(pos).getBlock() instanceof RoadBlock
                    && LoadedRoadData.blockEntity(chunk, pos) instanceof ColoredBlockEntity entity
                            ? entity : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}

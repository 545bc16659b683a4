// Stand-in for DataFixerUpper's MapCodec as the host (Minecraft 1.21.1) uses it for block codecs: it only hands back the value it was made with.
package com.mojang.serialization;

import java.util.function.Supplier;

public abstract class MapCodec<A> {
    public static <A> MapCodec<A> unit(A value) { return unit(() -> value); }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
        };
    }
}

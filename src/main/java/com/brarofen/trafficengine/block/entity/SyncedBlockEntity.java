package com.brarofen.trafficengine.block.entity;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public abstract class SyncedBlockEntity
        extends class_2586 {

    protected SyncedBlockEntity(class_2591<?> type, class_2338 pos, class_2680 blockState) {
        super(type, pos, blockState);
    }

    /**
     * Clients get the full saved data, including color, not a reduced set.
     */
    @Override
    public class_2487 method_16887(class_7225.class_7874 provider) {
        return this.method_38244(provider);
    }

    public class_2622 getUpdatePacket() {
        return class_2622.method_38585(this);
    }

    /**
     * This always marks the entity dirty, but it pushes the position to the chunk manager only on
     * a server level.
     */
    public void notifyUpdate() {
        this.method_5431();
        if (this.field_11863 instanceof class_3218 server) {
            server.method_14178().method_14128(this.field_11867);
        }
    }

    @Override
    public class_2596 method_38235() {
        return this.getUpdatePacket();
    }
}

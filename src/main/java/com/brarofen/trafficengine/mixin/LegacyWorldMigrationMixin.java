package com.brarofen.trafficengine.mixin;

import java.util.Optional;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Runs before vanilla creates any block entity from saved data.
 */
@Mixin(class_2586.class)
public class LegacyWorldMigrationMixin {
    @Inject(method = "loadStatic", at = @At("HEAD"), cancellable = true)
    private static void migrateLegacyBlockEntities(
            class_2338 pos,
            class_2680 state,
            class_2487 tag,
            class_7225.class_7874 registries,
            CallbackInfoReturnable<class_2586> cir
    ) {
        // Tags without an id go straight to the vanilla load.
        if (tag == null || !tag.method_10545("id")) {
            return;
        }
        // Rename ids saved under the old namespace
        String id = tag.method_10558("id");
        // The tag is rewritten in place, so the vanilla load that follows reads the new id, e.g.
        // "trafficcraft:x" becomes "trafficengine:x".
        if (id.startsWith("trafficcraft:")) {
            id = "trafficengine:" + id.substring("trafficcraft:".length());
            tag.method_10582("id", id);
        }
        if (id.startsWith("trafficengine:")) {
            // Skip block entities whose type no longer fits the block at this position
            class_2960 location = class_2960.method_12829(id);
            Optional<class_2591<?>> type =
                    location == null
                            ? Optional.empty()
                            : class_7923.field_41181.method_17966(location);
            // Returning null drops the saved block entity instead of attaching it to a block that
            // cannot hold it; unknown types are left to vanilla.
            if (type.isPresent() && !type.get().method_20526(state)) {
                cir.setReturnValue(null);
            }
        }
    }
}

/*
 * Runs before BlockEntity.loadStatic creates a block entity from saved data. Ids in the old
 * "trafficcraft:" namespace are rewritten in the tag to "trafficengine:". A trafficengine id whose
 * registered type is not valid for the block state makes loading return null, so no block entity
 * is made. Every other case goes on to vanilla loading.
 */
package com.brarofen.trafficengine.mixin;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockEntity.class)
public class LegacyWorldMigrationMixin {
    @Inject(method = "loadStatic", at = @At("HEAD"), cancellable = true)
    private static void migrateLegacyBlockEntities(
            BlockPos pos,
            BlockState state,
            CompoundTag tag,
            HolderLookup.Provider registries,
            CallbackInfoReturnable<BlockEntity> cir
    ) {
        // A null tag or one without an id is left entirely to vanilla loading.
        if (tag == null || !tag.contains("id")) {
            return;
        }
        // Rename ids saved under the old namespace
        String id = tag.getString("id");
        // The tag itself is rewritten so vanilla reads the new id; for example "trafficcraft:x"
        // becomes "trafficengine:x".
        if (id.startsWith("trafficcraft:")) {
            id = "trafficengine:" + id.substring("trafficcraft:".length());
            tag.putString("id", id);
        }
        if (id.startsWith("trafficengine:")) {
            // Skip block entities whose type no longer fits the block at this position
            ResourceLocation location = ResourceLocation.tryParse(id);
            // An unparseable or unregistered id gives an empty type, and loading then proceeds
            // normally.
            Optional<BlockEntityType<?>> type =
                    location == null
                            ? Optional.empty()
                            : BuiltInRegistries.BLOCK_ENTITY_TYPE.getOptional(location);
            // Loading is cancelled only when the type exists and rejects this block state.
            if (type.isPresent() && !type.get().isValid(state)) {
                cir.setReturnValue(null);
            }
        }
    }
}

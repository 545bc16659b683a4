/*
 * Runs SignPostMigration.item on a saved stack's tag at the start of ItemStack.parse, so the parse
 * that follows sees the migrated data. The callback neither cancels the parse nor replaces its
 * result.
 */
package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.util.SignPostMigration;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Renames retired and old-namespace item ids before a saved stack is read.
 */
@Mixin(ItemStack.class)
public class LegacyItemMigrationMixin {
    @Inject(method = "parse", at = @At("HEAD"))
    private static void trafficengine$migrateItem(HolderLookup.Provider registries, Tag tag,
                                                  CallbackInfoReturnable<Optional<ItemStack>> cir) {
        // Only compound tags are migrated; any other tag type reaches parse unchanged.
        if (tag instanceof CompoundTag saved) SignPostMigration.item(saved);
    }
}

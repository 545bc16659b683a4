/*
 * Before a block model JSON is deserialized, rewrites a panel texture of exactly
 * trafficengine:block/request_button_panel to a variant chosen from the game's selected language.
 * Any model without that exact panel texture passes through unchanged.
 */
package com.brarofen.trafficengine.mixin;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BlockModel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.client.renderer.block.model.BlockModel$Deserializer")
public abstract class RequestButtonLanguageMixin {

    /**
     * Runs at HEAD and edits the JSON tree in place, so the deserializer goes on to read the
     * rewritten texture.
     */
    @Inject(method = "deserialize(Lcom/google/gson/JsonElement;Ljava/lang/reflect/Type;Lcom/google/gson/JsonDeserializationContext;)Lnet/minecraft/client/renderer/block/model/BlockModel;", at = @At("HEAD"))
    private void trafficengine$localizedPanel(JsonElement json, Type type, JsonDeserializationContext context, CallbackInfoReturnable<BlockModel> cir) {
        if (!json.isJsonObject()) {
            return;
        }
        // getAsJsonObject yields null when there is no textures key, hence the null check.
        JsonObject textures = json.getAsJsonObject().getAsJsonObject("textures");
        if (textures == null || !textures.has("panel") || !textures.get("panel").isJsonPrimitive()) {
            return;
        }
        if (!"trafficengine:block/request_button_panel".equals(textures.get("panel").getAsString())) {
            return;
        }
        String language = Minecraft.getInstance().getLanguageManager().getSelected();
        // Codes such as tr_tr pick tr and de_de pick de; anything else, such as en_us or fr_fr,
        // falls back to en.
        String suffix = language.startsWith("tr_")
                ? "tr"
                : language.startsWith("de_") ? "de" : "en";
        // For en_us this writes trafficengine:block/request_button_panel_en over the old value.
        textures.addProperty("panel", "trafficengine:block/request_button_panel_" + suffix);
    }
}

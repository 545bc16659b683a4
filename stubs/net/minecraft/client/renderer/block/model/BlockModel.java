// Stand-in for the host (Minecraft 1.21.1): a block model read from JSON, keeping its texture map (RequestButtonLanguageMixin edits it first).
package net.minecraft.client.renderer.block.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only the textures object is read, each value kept as a string, unlike Minecraft, which also
 * reads parent, elements and display.
 */
public class BlockModel {
    public final Map<String, String> textureMap;

    public BlockModel(Map<String, String> textureMap) { this.textureMap = textureMap; }

    public static class Deserializer implements JsonDeserializer<BlockModel> {
        @Override
        public BlockModel deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            Map<String, String> textures = new LinkedHashMap<>();
            JsonObject object = json.getAsJsonObject();
            if (object.has("textures")) {
                object.getAsJsonObject("textures").entrySet()
                        .forEach(entry -> textures.put(entry.getKey(), entry.getValue().getAsString()));
            }
            return new BlockModel(textures);
        }
    }
}

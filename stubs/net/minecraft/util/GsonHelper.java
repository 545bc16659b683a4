// Stand-in for the host (Minecraft 1.21.1): typed reads from JSON objects.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {}

    private static JsonElement member(JsonObject json, String name) {
        if (!json.has(name)) throw new JsonSyntaxException("Missing " + name);
        return json.get(name);
    }

    public static boolean getAsBoolean(JsonObject json, String name, boolean fallback) { return json.has(name) ? json.get(name).getAsBoolean() : fallback; }
    /**
     * Skips the game's number check, so a wrong type throws Gson's own error rather than
     * JsonSyntaxException.
     */
    public static float getAsFloat(JsonObject json, String name) { return member(json, name).getAsFloat(); }
}

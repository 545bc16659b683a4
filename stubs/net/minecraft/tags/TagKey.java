// Stand-in for the host (Minecraft 1.21.1): a tag of a registry; its members come from data/<ns>/tags/<registry>/<path>.json on the classpath.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new ConcurrentHashMap<>();
    private static final Map<TagKey<?>, Set<ResourceLocation>> GAME_DATA = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Stand-in helper (the game asks the value's holder): is the value's registry id listed in this tag's JSON, following "#tag" entries. */
    @SuppressWarnings("unchecked")
    public boolean contains(T value) {
        Registry<T> reg = (Registry<T>) BuiltInRegistries.REGISTRY.get(registry.location());
        if (reg == null) return false;
        ResourceLocation id = reg.getResourceKey(value).map(ResourceKey::location).orElse(null);
        return id != null && memberIds().contains(id);
    }

    /** Stand-in helper: the game's own tag entries (the game jar's data, which this host does not have as JSON). */
    static <T> TagKey<T> withGameData(TagKey<T> tag, String... ids) {
        Set<ResourceLocation> set = new LinkedHashSet<>();
        for (String id : ids) set.add(ResourceLocation.withDefaultNamespace(id));
        GAME_DATA.put(tag, set);
        return tag;
    }

    /** Stand-in helper: the ids listed in this tag, nested tags resolved. */
    public Set<ResourceLocation> memberIds() {
        Set<ResourceLocation> cached = MEMBERS.get(this);
        if (cached == null) {
            // Resolved once and cached for good; nothing here rebuilds it, whereas the game
            // reloads tags when data is reloaded.
            cached = Collections.unmodifiableSet(resolve(location, new HashSet<>()));
            MEMBERS.put(this, cached);
        }
        return cached;
    }

    private Set<ResourceLocation> resolve(ResourceLocation tag, Set<ResourceLocation> visiting) {
        Set<ResourceLocation> out = new LinkedHashSet<>(GAME_DATA.getOrDefault(new TagKey<>(registry, tag), Set.of()));
        if (!visiting.add(tag)) return out;
        String file = "data/" + tag.getNamespace() + "/" + Registries.tagsDirPath(registry) + "/" + tag.getPath() + ".json";
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : TagKey.class.getClassLoader();
            Enumeration<URL> urls = loader.getResources(file);
            while (urls.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                    for (JsonElement entry : json.getAsJsonArray("values")) {
                        // Object entries are read by id alone, and their required flag is ignored,
                        // so an optional entry counts like a required one.
                        String ref = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
                        // A nested tag with no JSON gives only its game data, or nothing, instead
                        // of failing the load as in the game; a cycle stops quietly at the
                        // repeated tag.
                        if (ref.startsWith("#")) out.addAll(resolve(ResourceLocation.parse(ref.substring(1)), visiting));
                        else out.add(ResourceLocation.parse(ref));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        visiting.remove(tag);
        return out;
    }

    @Override public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}

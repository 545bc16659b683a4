package com.brarofen.trafficengine;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/** The mixin config and mod metadata against the build: every built mixin is listed once, on its side, and the mod names the config. */
class MixinConfigTest {
    private static final String PACKAGE = "com.brarofen.trafficengine.mixin";

    @Test
    void configListsEveryMixinOnceOnItsSideAndMetadataNamesIt() throws IOException {
        JsonObject config = JsonParser.parseReader(resource("trafficengine.mixins.json")).getAsJsonObject();
        assertEquals(PACKAGE, config.get("package").getAsString());
        List<String> common = names(config, "mixins"), client = names(config, "client");
        assertEquals(List.of("LegacyChunkMigrationMixin", "LegacyItemMigrationMixin", "LegacyWorldMigrationMixin"), common);
        List<String> listed = new ArrayList<>(common);
        listed.addAll(client);
        try (Stream<Path> files = Files.list(Path.of("target/classes/com/brarofen/trafficengine/mixin"))) {
            List<String> built = files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".class") && !n.contains("$"))
                    .map(n -> n.substring(0, n.length() - 6)).sorted().toList();
            assertEquals(built, listed.stream().sorted().toList(), "every built mixin listed exactly once");
        }
        for (String name : listed) {
            ClassNode node = new ClassNode();
            try (InputStream in = MixinConfigTest.class.getClassLoader().getResourceAsStream((PACKAGE + "." + name).replace('.', '/') + ".class")) {
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            }
            assertTrue(node.invisibleAnnotations.stream().anyMatch(a -> a.desc.endsWith("/Mixin;")), name);
        }

        String toml = new java.io.BufferedReader(resource("META-INF/neoforge.mods.toml")).lines().reduce("", (a, b) -> a + b + "\n");
        assertTrue(toml.contains("modId = \"" + TrafficEngine.MOD_ID + "\""));
        assertTrue(toml.contains("config = \"trafficengine.mixins.json\""));
        for (String dep : List.of("neoforge", "minecraft", "architectury")) assertTrue(toml.contains("modId = \"" + dep + "\""), dep);
    }

    private static List<String> names(JsonObject config, String key) {
        return config.has(key) ? config.getAsJsonArray(key).asList().stream().map(e -> e.getAsString()).toList() : List.of();
    }

    private static InputStreamReader resource(String path) {
        InputStream in = MixinConfigTest.class.getClassLoader().getResourceAsStream(path);
        assertNotNull(in, path);
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }
}

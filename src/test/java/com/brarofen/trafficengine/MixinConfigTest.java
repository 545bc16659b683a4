/*
 * Checks the mixin config resource against the compiled mixin package. The names from the "mixins"
 * and "client" arrays are combined and must match, as sorted lists, the top-level class files
 * under target/classes, so a missing, extra or duplicated entry fails. Each listed class is then
 * read with ASM and must carry a Mixin annotation. The built-class path is relative, so the test
 * expects to run from the project root after compilation.
 */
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

/** The mixin config against the build: every built mixin is listed once. */
class MixinConfigTest {
    private static final String PACKAGE = "com.brarofen.trafficengine.mixin";

    @Test
    void configListsEveryBuiltMixinOnce() throws IOException {
        JsonObject config = JsonParser.parseReader(resource("trafficengine.mixins.json")).getAsJsonObject();
        List<String> listed = new ArrayList<>(names(config, "mixins"));
        listed.addAll(names(config, "client"));
        try (Stream<Path> files = Files.list(Path.of("target/classes/com/brarofen/trafficengine/mixin"))) {
            // Names containing "$" are nested or anonymous classes and are skipped. The substring
            // drops the six-character ".class" suffix, so "Foo.class" becomes "Foo".
            List<String> built = files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".class") && !n.contains("$"))
                    .map(n -> n.substring(0, n.length() - 6)).sorted().toList();
            // Lists rather than sets are compared, so a name listed twice in the config makes the
            // sizes differ.
            assertEquals(built, listed.stream().sorted().toList(), "every built mixin listed exactly once");
        }
        for (String name : listed) {
            ClassNode node = new ClassNode();
            // A name such as "Foo" becomes the resource
            // com/brarofen/trafficengine/mixin/Foo.class.
            try (InputStream in = MixinConfigTest.class.getClassLoader().getResourceAsStream((PACKAGE + "." + name).replace('.', '/') + ".class")) {
                // SKIP_CODE parses only class structure and annotations, which is all the check
                // needs.
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            }
            // The Mixin annotation has class retention, so it is found among invisibleAnnotations.
            assertTrue(node.invisibleAnnotations.stream().anyMatch(a -> a.desc.endsWith("/Mixin;")), name);
        }
    }

    private static List<String> names(JsonObject config, String key) {
        // A missing key yields an empty list, so a config without a "client" section still passes.
        return config.has(key) ? config.getAsJsonArray(key).asList().stream().map(e -> e.getAsString()).toList() : List.of();
    }

    private static InputStreamReader resource(String path) {
        InputStream in = MixinConfigTest.class.getClassLoader().getResourceAsStream(path);
        // Fails with the path as the message, rather than passing a null stream on to the reader.
        assertNotNull(in, path);
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }
}

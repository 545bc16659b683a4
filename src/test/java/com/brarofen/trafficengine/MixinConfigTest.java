package com.brarofen.trafficengine;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/** The mixin config and mod metadata against the build: what the game's mixin loader would check, read from the bytecode. */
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
        assertEquals(client.contains("EmissiveFaceMixin"), client.contains("EmissiveFaceBakeryMixin"));
        for (String name : listed) assertNotNull(annotation(node(PACKAGE + "." + name).invisibleAnnotations, "Mixin"), name);

        String toml = new java.io.BufferedReader(resource("META-INF/neoforge.mods.toml")).lines().reduce("", (a, b) -> a + b + "\n");
        assertTrue(toml.contains("modId = \"" + TrafficEngine.MOD_ID + "\""));
        assertTrue(toml.contains("config = \"trafficengine.mixins.json\""));
        for (String dep : List.of("neoforge", "minecraft", "architectury")) assertTrue(toml.contains("modId = \"" + dep + "\""), dep);
    }

    /** Every target resolves (or is @Pseudo), and every member a mixin names exists in it with the descriptor used. */
    @Test
    void targetsAndTheirMembersMatchTheGame() throws IOException {
        JsonObject config = JsonParser.parseReader(resource("trafficengine.mixins.json")).getAsJsonObject();
        List<String> listed = new ArrayList<>(names(config, "mixins"));
        listed.addAll(names(config, "client"));
        for (String name : listed) {
            ClassNode mixin = node(PACKAGE + "." + name);
            AnnotationNode info = annotation(mixin.invisibleAnnotations, "Mixin");
            boolean pseudo = annotation(mixin.invisibleAnnotations, "Pseudo") != null;
            List<String> targets = new ArrayList<>();
            for (Object t : list(info, "value")) targets.add(((Type) t).getInternalName());
            for (Object t : list(info, "targets")) targets.add(((String) t).replace('.', '/'));
            assertFalse(targets.isEmpty(), name);
            for (String target : targets) {
                ClassNode owner = nodeOrNull(target);
                if (owner == null) {
                    assertTrue(pseudo, name + ": target " + target + " missing and not @Pseudo");
                    continue;
                }
                checkMembers(name, mixin, owner);
            }
        }
    }

    private static void checkMembers(String name, ClassNode mixin, ClassNode target) throws IOException {
        Map<String, Integer> groupMatches = new HashMap<>(), groupMin = new HashMap<>();
        for (FieldNode field : mixin.fields) {
            if (annotation(field.visibleAnnotations, "Shadow") != null || annotation(field.invisibleAnnotations, "Shadow") != null)
                assertTrue(target.fields.stream().anyMatch(f -> f.name.equals(field.name) && f.desc.equals(field.desc)), name + ": shadow " + field.name);
        }
        for (MethodNode handler : mixin.methods) {
            List<AnnotationNode> annotations = new ArrayList<>();
            if (handler.visibleAnnotations != null) annotations.addAll(handler.visibleAnnotations);
            if (handler.invisibleAnnotations != null) annotations.addAll(handler.invisibleAnnotations);
            for (AnnotationNode a : annotations) {
                String kind = a.desc.substring(a.desc.lastIndexOf('/') + 1, a.desc.length() - 1);
                String where = name + "." + handler.name;
                switch (kind) {
                    case "Shadow" -> assertNotNull(find(target, handler.name, handler.desc), where);
                    case "Accessor" -> {
                        String field = (String) value(a, "value");
                        Type type = Type.getReturnType(handler.desc).getSort() == Type.VOID ? Type.getArgumentTypes(handler.desc)[0] : Type.getReturnType(handler.desc);
                        assertTrue(target.fields.stream().anyMatch(f -> f.name.equals(field) && f.desc.equals(type.getDescriptor())), where);
                    }
                    case "Invoker" -> assertNotNull(find(target, (String) value(a, "value"), handler.desc), where);
                    case "Inject", "ModifyVariable", "WrapOperation", "ModifyExpressionValue", "WrapMethod" -> {
                        for (Object selector : list(a, "method")) {
                            MethodNode method = select(target, (String) selector);
                            assertNotNull(method, where + " -> " + selector);
                            Type[] targetArgs = Type.getArgumentTypes(method.desc), handlerArgs = Type.getArgumentTypes(handler.desc);
                            if (kind.equals("Inject")) {
                                // the handler takes the target's arguments, or none of them, before the callback info
                                if (!handlerArgs[0].getInternalName().startsWith("org/spongepowered/asm/mixin/injection/callback/"))
                                    assertArrayEquals(targetArgs, Arrays.copyOf(handlerArgs, targetArgs.length), where);
                                assertEquals((method.access & 8) != 0, (handler.access & 8) != 0, where + " static");
                            }
                            Object at = value(a, "at");
                            for (Object point : at instanceof List<?> l ? l : at == null ? List.of() : List.of(at)) {
                                String targetRef = (String) value((AnnotationNode) point, "target");
                                if (targetRef == null) continue;
                                boolean called = checkInvoke(where, kind, method, targetRef, handlerArgs);
                                // require = 0 lets a point miss; its @Group then needs min matches among its members
                                assertTrue(called || Integer.valueOf(0).equals(value(a, "require")), where + ": " + method.name + " makes no call " + targetRef);
                                AnnotationNode group = annotation(annotations, "Group");
                                if (group != null) {
                                    groupMatches.merge((String) value(group, "name"), called ? 1 : 0, Integer::sum);
                                    groupMin.put((String) value(group, "name"), value(group, "min") instanceof Integer min ? min : 1);
                                }
                            }
                        }
                    }
                    default -> { }
                }
            }
        }
        groupMin.forEach((group, min) -> assertTrue(groupMatches.get(group) >= min, name + ": group " + group));
    }

    /** An INVOKE point must name a call the target method makes, and a wrapper must take the call's receiver and arguments. */
    private static boolean checkInvoke(String where, String kind, MethodNode method, String ref, Type[] handlerArgs) {
        String owner = ref.substring(1, ref.indexOf(';')), rest = ref.substring(ref.indexOf(';') + 1);
        String callName = rest.substring(0, rest.indexOf('(')), callDesc = rest.substring(rest.indexOf('('));
        boolean called = Arrays.stream(method.instructions.toArray()).anyMatch(insn -> insn instanceof MethodInsnNode call
                && call.owner.equals(owner) && call.name.equals(callName) && call.desc.equals(callDesc));
        if (!called) return false;
        if (kind.equals("WrapOperation")) {
            List<Type> expected = new ArrayList<>(List.of(Type.getObjectType(owner)));
            expected.addAll(List.of(Type.getArgumentTypes(callDesc)));
            assertEquals(expected, List.of(handlerArgs).subList(0, expected.size()), where);
        } else if (kind.equals("ModifyExpressionValue")) {
            assertEquals(Type.getReturnType(callDesc), handlerArgs[0], where);
        }
        return true;
    }

    private static MethodNode select(ClassNode target, String selector) {
        int paren = selector.indexOf('(');
        return paren < 0 ? target.methods.stream().filter(m -> m.name.equals(selector)).findFirst().orElse(null)
                : find(target, selector.substring(0, paren), selector.substring(paren));
    }

    /** A method by name and descriptor in the class or its supertypes. */
    private static MethodNode find(ClassNode owner, String name, String desc) {
        for (MethodNode m : owner.methods) if (m.name.equals(name) && m.desc.equals(desc)) return m;
        List<String> supers = new ArrayList<>(owner.interfaces);
        if (owner.superName != null) supers.add(owner.superName);
        for (String s : supers) {
            ClassNode parent = nodeOrNull(s);
            MethodNode found = parent == null ? null : find(parent, name, desc);
            if (found != null) return found;
        }
        return null;
    }

    private static AnnotationNode annotation(List<AnnotationNode> annotations, String simpleName) {
        if (annotations == null) return null;
        return annotations.stream().filter(a -> a.desc.endsWith("/" + simpleName + ";")).findFirst().orElse(null);
    }

    private static Object value(AnnotationNode a, String key) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; a.values != null && i < a.values.size(); i += 2) values.put((String) a.values.get(i), a.values.get(i + 1));
        return values.get(key);
    }

    private static List<?> list(AnnotationNode a, String key) {
        Object v = value(a, key);
        return v == null ? List.of() : v instanceof List<?> l ? l : List.of(v);
    }

    private static List<String> names(JsonObject config, String key) {
        return config.has(key) ? config.getAsJsonArray(key).asList().stream().map(e -> e.getAsString()).toList() : List.of();
    }

    private static InputStreamReader resource(String path) {
        InputStream in = MixinConfigTest.class.getClassLoader().getResourceAsStream(path);
        assertNotNull(in, path);
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    private static ClassNode node(String name) throws IOException {
        ClassNode node = nodeOrNull(name.replace('.', '/'));
        assertNotNull(node, name);
        return node;
    }

    private static ClassNode nodeOrNull(String internalName) {
        try (InputStream in = MixinConfigTest.class.getClassLoader().getResourceAsStream(internalName + ".class")) {
            if (in == null) return null;
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, ClassReader.SKIP_FRAMES);
            return node;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

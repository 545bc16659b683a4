/*
 * Runs mixin handler methods directly by reflection, passing the arguments their injection targets
 * would pass, and then checks the result through the game code that reads it afterwards, such as
 * the chunk serializer, item parsing, the model deserializer and block entity loading. `handle`
 * finds a declared method by name and invokes it on a given receiver, or statically with null.
 * `grafted` serves handlers that cast `this` to their target: it rewrites the mixin's bytecode
 * with ASM into a class of public static methods whose first parameter is the target type, and
 * caches that class in `GRAFTS`. Most tests call the handler first and the target method second,
 * because the handler edits the tag or JSON in place before the target parses it. All tests share
 * the booted game and `Minecraft.getInstance()`, so a test that changes global state, such as the
 * selected language, restores it.
 */
package com.brarofen.trafficengine;

import com.brarofen.trafficengine.block.data.RoadType;
import com.brarofen.trafficengine.block.PedestrianRailingBlock;
import com.brarofen.trafficengine.block.entity.RailingPaintBlockEntity;
import com.brarofen.trafficengine.client.gui.MenuTextBounds;
import com.brarofen.trafficengine.client.model.GroundedSpeedBumpModel;
import com.brarofen.trafficengine.client.model.PreservedAsphaltModel;
import com.brarofen.trafficengine.mixin.AsphaltModelMixin;
import com.brarofen.trafficengine.mixin.MenuFontReloadMixin;
import com.brarofen.trafficengine.mixin.MinecraftMixin;
import com.brarofen.trafficengine.mixin.ParticleEngineMixin;
import com.brarofen.trafficengine.mixin.ParticleSpriteAccessor;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.TerrainParticle;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import java.util.ArrayList;
import java.util.List;
import com.brarofen.trafficengine.block.entity.ColoredBlockEntity;
import com.brarofen.trafficengine.client.gui.MenuGlyphInk;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.mixin.JourneyMapRoadColorMixin;
import com.brarofen.trafficengine.block.TrafficSignPostBlock;
import com.brarofen.trafficengine.mixin.LegacyChunkMigrationMixin;
import com.brarofen.trafficengine.mixin.LegacyItemMigrationMixin;
import com.brarofen.trafficengine.mixin.LegacyWorldMigrationMixin;
import com.brarofen.trafficengine.mixin.RequestButtonLanguageMixin;
import com.brarofen.trafficengine.mixin.SmoothModelRotationMixin;
import com.brarofen.trafficengine.registry.ModBlocks;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;
import host.Host;
import host.World;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BlockModel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;
import java.util.Optional;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Mixins are not woven into the stand-in, so each handler is called as its target would call it, with the target's
 * arguments, and its work is followed into the project code it hands on to (J86-J107).
 */
public class MixinHandlersTest {
    /** Calls a mixin handler (private, as mixins declare them) on a receiver, or statically with null. */
    static Object handle(Class<?> mixin, Object receiver, String name, Object... args) {
        // Takes the first declared method with the requested name, so overloads that share a name
        // are not told apart. If no method has that name, `orElseThrow` raises
        // `NoSuchElementException`.
        Method handler = Arrays.stream(mixin.getDeclaredMethods()).filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
        // Needed because the handlers are private.
        handler.setAccessible(true);
        try {
            return handler.invoke(receiver, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so that a caller's `assertThrows`, such as the
            // `JsonParseException` check in the smooth-curve test, sees the handler's own runtime
            // exception; checked exceptions and errors are wrapped in `IllegalStateException`.
            if (e.getCause() instanceof RuntimeException cause) throw cause;
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * For handlers that cast {@code this} to their target: copies the mixin's methods into a class of static methods
     * taking the target first (slot 0, as {@code this} was), so the handler runs on a real target object.
     */
    static Object grafted(Class<?> mixin, Object target, String name, Object... args) {
        try {
            // The target goes first, in the slot where the grafted methods now take what used to
            // be `this`.
            Object[] all = new Object[args.length + 1];
            all[0] = target;
            System.arraycopy(args, 0, all, 1, args.length);
            // The cache is keyed by mixin alone, so the target class seen on the first call fixes
            // the parameter type for every later call with that mixin; `getMethods` finds the
            // grafted methods because all of them are made public.
            Method handler = Arrays.stream(GRAFTS.computeIfAbsent(mixin, key -> graft(key, target.getClass())).getMethods())
                    .filter(x -> x.getName().equals(name)).findFirst().orElseThrow();
            // Null receiver, because every grafted method is static.
            return handler.invoke(null, all);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException cause) throw cause;
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Grafted classes by mixin, so each mixin is rewritten and defined only once; defining the
     * same class name twice in one loader would fail.
     */
    private static final Map<Class<?>, Class<?>> GRAFTS = new HashMap<>();

    /**
     * Reads the raw class bytes through the class's own loader, which is the class as compiled and
     * not as woven.
     */
    static ClassNode classNode(Class<?> type) throws java.io.IOException {
        ClassNode node = new ClassNode();
        try (var in = type.getClassLoader().getResourceAsStream(type.getName().replace('.', '/') + ".class")) {
            // Frames are skipped here because the writers recompute them with `COMPUTE_FRAMES`
            // after the descriptors change.
            new ClassReader(in).accept(node, ClassReader.SKIP_FRAMES);
        }
        return node;
    }

    private static Class<?> graft(Class<?> mixin, Class<?> target) {
        try {
            ClassNode node = classNode(mixin);
            // `m` and `t` are the descriptors of the mixin and the target, and `g` is the new
            // class's internal name; for example, MinecraftMixin becomes
            // `com/brarofen/trafficengine/mixin/MinecraftMixin$Grafted`.
            String m = "L" + node.name + ";", t = "L" + Type.getInternalName(target) + ";", g = node.name + "$Grafted";
            ClassNode out = new ClassNode();
            // A public class extending `Object` with no interfaces, so nothing in it refers back
            // to the mixin type.
            out.visit(Opcodes.V21, Opcodes.ACC_PUBLIC, g, null, "java/lang/Object", null);
            for (MethodNode method : node.methods) {
                // Skips `<init>` and `<clinit>`; only ordinary methods are copied.
                if (method.name.startsWith("<")) continue;
                // Instance methods gain the target as their first parameter; for example,
                // `(ZL…CallbackInfo;)V` becomes
                // `(Lnet/minecraft/client/Minecraft;ZL…CallbackInfo;)V`. Since local 0 was already
                // `this`, every local index in the body stays valid.
                if ((method.access & Opcodes.ACC_STATIC) == 0) method.desc = "(" + t + method.desc.substring(1);
                // Any parameter or return typed as the mixin itself is retyped to the target.
                method.desc = method.desc.replace(m, t);
                method.access = Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC;
                // Parameter annotations are indexed by parameter position, and the added first
                // parameter would shift them out of line with the new descriptor.
                method.visibleParameterAnnotations = method.invisibleParameterAnnotations = null;
                method.visibleAnnotableParameterCount = method.invisibleAnnotableParameterCount = 0;
                // Dropped because the local variable table's entry for slot 0 still names the
                // mixin type.
                method.localVariables = null;
                for (AbstractInsnNode insn : method.instructions) {
                    // Calls from one handler to another method of the same mixin are turned into
                    // static calls on the grafted class. Non-static callees gain the target
                    // parameter, because their receiver is already on the stack in that position.
                    if (insn instanceof MethodInsnNode call && call.owner.equals(node.name)) {
                        if (call.getOpcode() != Opcodes.INVOKESTATIC) call.desc = "(" + t + call.desc.substring(1);
                        call.owner = g;
                        call.desc = call.desc.replace(m, t);
                        call.setOpcode(Opcodes.INVOKESTATIC);
                    } else if (insn instanceof InvokeDynamicInsnNode indy) {
                        indy.desc = indy.desc.replace(m, t);
                        for (int i = 0; i < indy.bsmArgs.length; i++) {
                            if (indy.bsmArgs[i] instanceof Handle h && h.getOwner().equals(node.name)) {
                                String desc = h.getTag() == Opcodes.H_INVOKESTATIC ? h.getDesc() : "(" + t + h.getDesc().substring(1);
                                indy.bsmArgs[i] = new Handle(Opcodes.H_INVOKESTATIC, g, h.getName(), desc.replace(m, t), false);
                            }
                        }
                    } else if (insn instanceof FieldInsnNode field && field.owner.equals(node.name)) {
                        // The grafted class declares no fields, so a handler that reads or writes
                        // mixin fields cannot run this way.
                        throw new IllegalArgumentException("field " + field.name + " can't be grafted");
                    }
                }
                out.methods.add(method);
            }
            // `COMPUTE_FRAMES` rebuilds the stack map frames for the rewritten descriptors; ASM
            // may load classes to find common supertypes while doing so.
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES);
            out.accept(writer);
            // Defines the class in the mixin's own package and loader through a private lookup;
            // this works only because `g` keeps the mixin's package, and it gives the grafted code
            // the same package access the mixin had.
            return MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineClass(writer.toByteArray());
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void legacyBlockEntityIdsAreRenamedAndMisfitsDropped() {
        Host.boot();
        BlockPos pos = new BlockPos(3, 64, 3);
        // A connected asphalt road is a block the renamed colored block entity fits.
        BlockState road = ModBlocks.CONNECTED_ROADS.get(RoadType.ASPHALT).get().defaultBlockState();
        CompoundTag tag = new CompoundTag();
        tag.putString("id", "trafficcraft:colored_block_entity");
        // A cancellable callback, so the test can tell whether the handler dropped the block
        // entity.
        CallbackInfoReturnable<BlockEntity> load = new CallbackInfoReturnable<>("loadStatic", true);
        // The null is the registry lookup the target would receive. For a fitting state the
        // handler only renames the id in place and leaves the load to go on.
        handle(LegacyWorldMigrationMixin.class, null, "migrateLegacyBlockEntities", pos, road, tag, null, load);
        assertFalse(load.isCancelled());
        assertEquals("trafficengine:colored_block_entity", tag.getString("id"));
        assertInstanceOf(ColoredBlockEntity.class, BlockEntity.loadStatic(pos, road, tag, null));

        CallbackInfoReturnable<BlockEntity> misfit = new CallbackInfoReturnable<>("loadStatic", true);
        // The same tag, already renamed, paired with stone: the handler cancels with a null
        // result, so no block entity is loaded for a block it does not belong to.
        handle(LegacyWorldMigrationMixin.class, null, "migrateLegacyBlockEntities", pos, Blocks.STONE.defaultBlockState(), tag, null, misfit);
        assertTrue(misfit.isCancelled());
        assertNull(misfit.getReturnValue());
    }

    @Test
    void retiredAndOldNamespaceBlocksAndItemsLoadAsTheCurrentOnes() {
        World world = Host.newWorld();
        // Builds a minimal chunk tag by hand: one section whose palette holds a retired block id
        // and an old-namespace block id.
        CompoundTag arm = new CompoundTag(), cone = new CompoundTag(), facing = new CompoundTag(), blocks = new CompoundTag(),
                section = new CompoundTag(), chunk = new CompoundTag();
        arm.putString("Name", "trafficengine:cantilever_arm");
        facing.putString("facing", "east");
        arm.put("Properties", facing);
        cone.putString("Name", "trafficcraft:traffic_cone");
        ListTag palette = new ListTag(), sections = new ListTag();
        palette.add(arm);
        palette.add(cone);
        // With two palette entries the section packs 4 bits per block, 16 per long, so 256 longs
        // hold all 4096 blocks. Setting the lowest nibble of the first long gives block 0 palette
        // index 1 (the cone); every other block is index 0 (the arm).
        long[] indices = new long[256];
        indices[0] = 1;
        blocks.put("palette", palette);
        blocks.putLongArray("data", indices);
        // Section Y 4 covers block y 64 to 79, and chunk (2, 3) covers x 32 to 47 and z 48 to 63.
        section.putByte("Y", (byte) 4);
        section.put("block_states", blocks);
        sections.add(section);
        chunk.put("sections", sections);
        ChunkPos at = new ChunkPos(2, 3);
        // The handler rewrites the palette inside `chunk` in place, which the following
        // `ChunkSerializer.read` then parses.
        handle(LegacyChunkMigrationMixin.class, null, "trafficengine$migrateBlocks", world.level, null, null, at, chunk,
                new CallbackInfoReturnable<ProtoChunk>("read", false));
        ProtoChunk read = ChunkSerializer.read(world.level, null, null, at, chunk);
        // Block 0 is local (0, 0, 0), which is (32, 64, 48): the cone, loaded under the current
        // namespace.
        assertEquals(ModBlocks.TRAFFIC_CONE.get().defaultBlockState(), read.getBlockState(new BlockPos(32, 64, 48)));
        // Local (15, 15, 15) is the last arm entry; it loads as the sign post, and its east facing
        // becomes the X axis.
        assertEquals(ModBlocks.TRAFFIC_SIGN_POST.get().defaultBlockState().setValue(TrafficSignPostBlock.AXIS, Direction.Axis.X),
                read.getBlockState(new BlockPos(47, 79, 63)));

        for (String old : List.of("trafficcraft:traffic_cone", "trafficengine:cantilever_head")) {
            CompoundTag stack = new CompoundTag();
            stack.putString("id", old);
            stack.putInt("count", 3);
            // Rewrites the item tag's id in place; the count is expected to pass through
            // unchanged.
            handle(LegacyItemMigrationMixin.class, null, "trafficengine$migrateItem", null, stack,
                    new CallbackInfoReturnable<Optional<ItemStack>>("parse", false));
            ItemStack loaded = ItemStack.parse(world.level.registryAccess(), stack).orElseThrow();
            assertSame((old.endsWith("cone") ? ModBlocks.TRAFFIC_CONE : ModBlocks.TRAFFIC_SIGN_POST).get().asItem(), loaded.getItem());
            assertEquals(3, loaded.getCount());
        }
    }

    @Test
    void requestButtonPanelFollowsTheGameLanguage() {
        var languages = Minecraft.getInstance().getLanguageManager();
        // The language manager belongs to the shared Minecraft instance, so the choice is restored
        // in `finally` even if an assertion fails.
        String before = languages.getSelected();
        try {
            // Each pair holds a language and the panel texture suffix expected for it; French has
            // no panel of its own and is expected to fall back to `_en`.
            for (String[] pick : new String[][]{{"de_de", "_de"}, {"tr_tr", "_tr"}, {"fr_fr", "_en"}}) {
                languages.setSelected(pick[0]);
                // Parsed fresh on each pass, because the handler rewrites the texture entry in
                // place.
                JsonObject json = JsonParser.parseString("{\"textures\":{\"panel\":\"trafficengine:block/request_button_panel\"}}").getAsJsonObject();
                // An anonymous instance serves as the receiver; the Gson type and context
                // arguments are passed as the deserializer would receive them.
                handle(RequestButtonLanguageMixin.class, new RequestButtonLanguageMixin() {}, "trafficengine$localizedPanel",
                        json, BlockModel.class, null, new CallbackInfoReturnable<BlockModel>("deserialize", false));
                BlockModel model = new BlockModel.Deserializer().deserialize(json, BlockModel.class, null);
                assertEquals("trafficengine:block/request_button_panel" + pick[1], model.textureMap.get("panel"));
            }
        } finally {
            languages.setSelected(before);
        }
    }

    @Test
    void smoothCurveAnglesAreAcceptedWithinAQuarterTurn() {
        // -67.5 is not among vanilla's accepted element rotations, which are multiples of 22.5
        // from -45 to 45; the `trafficengine:smooth_curve` flag is what lets it through.
        JsonObject curve = JsonParser.parseString("{\"angle\":-67.5,\"trafficengine:smooth_curve\":true}").getAsJsonObject();
        CallbackInfoReturnable<Float> angle = new CallbackInfoReturnable<>("getAngle", true);
        handle(SmoothModelRotationMixin.class, new SmoothModelRotationMixin() {}, "trafficengine$curveAngle", curve, angle);
        assertEquals(-67.5f, angle.getReturnValue());

        // Without the flag the handler leaves the call uncancelled, so vanilla's own angle check
        // still applies.
        CallbackInfoReturnable<Float> vanilla = new CallbackInfoReturnable<>("getAngle", true);
        handle(SmoothModelRotationMixin.class, new SmoothModelRotationMixin() {}, "trafficengine$curveAngle",
                JsonParser.parseString("{\"angle\":22.5}").getAsJsonObject(), vanilla);
        assertFalse(vanilla.isCancelled());
        // 95 degrees is more than a quarter turn, so even with the flag the handler throws, and
        // `handle` rethrows the same exception unwrapped.
        curve.addProperty("angle", 95f);
        assertThrows(JsonParseException.class, () -> handle(SmoothModelRotationMixin.class, new SmoothModelRotationMixin() {},
                "trafficengine$curveAngle", curve, new CallbackInfoReturnable<Float>("getAngle", true)));
    }

    /** What JourneyMap hands the colour callback: its chunk metadata, with a public getChunk(). */
    public record ChunkMD(LevelChunk chunk) {
        public LevelChunk getChunk() { return chunk; }
    }

    @Test
    void journeyMapShowsRoadMarkingColours() {
        World world = Host.newWorld();
        // `plain` and `bare` use the same patterned block, but only `plain` is painted, so `bare`
        // shows what happens when there is no marking.
        BlockPos plain = new BlockPos(1, 60, 1), connected = new BlockPos(2, 60, 1), bare = new BlockPos(3, 60, 1);
        world.level.setBlockAndUpdate(plain, ModBlocks.ROAD_BLOCKS.get("asphalt_pattern_5").get().defaultBlockState());
        world.level.setBlockAndUpdate(bare, ModBlocks.ROAD_BLOCKS.get("asphalt_pattern_5").get().defaultBlockState());
        world.level.setBlockAndUpdate(connected, ModBlocks.CONNECTED_ROADS.get(RoadType.ASPHALT).get().defaultBlockState());
        ((ColoredBlockEntity) world.level.getBlockEntity(plain)).setRoadColors(PaintColor.NONE, PaintColor.YELLOW);
        ColoredBlockEntity lane = (ColoredBlockEntity) world.level.getBlockEntity(connected);
        lane.setRoadColors(PaintColor.NONE, PaintColor.WHITE);
        ChunkMD chunk = new ChunkMD(world.level.getChunkAt(plain));

        // Alpha is masked off because the handler yields an RGB value.
        assertEquals(PaintColor.YELLOW.getTextureColor().getAsARGB() & 0xFFFFFF, mapColor(chunk, plain));
        // 0x123456 is the value `mapColor` presets as the target's own result; seeing it unchanged
        // means the handler left the colour alone.
        assertEquals(0x123456, mapColor(chunk, bare));
        // a stroke covering the whole cell shows the marking; none falls back to the style's share of it
        lane.setStrokeVertices(new float[]{0, 1, 0, 1, 1, 0, 1, 1, 1, 0, 1, 1}, 0, 0);
        assertEquals(PaintColor.WHITE.getTextureColor().getAsARGB() & 0xFFFFFF, mapColor(chunk, connected));
        lane.setStrokeVertices(new float[0], 0, 0);
        // With no stroke, the result is expected to sit between bare asphalt and white; it is
        // checked on the blue channel.
        int asphalt = RoadType.ASPHALT.getColor() & 0xFFFFFF, mixed = mapColor(chunk, connected);
        assertNotEquals(asphalt, mixed);
        assertTrue((mixed & 0xFF) > (asphalt & 0xFF) && (mixed & 0xFF) < (PaintColor.WHITE.getTextureColor().getAsARGB() & 0xFF));
    }

    static int mapColor(ChunkMD chunk, BlockPos pos) {
        // The callback starts holding 0x123456 as the colour JourneyMap itself computed; the
        // handler either overwrites it or leaves it.
        CallbackInfoReturnable<Integer> color = new CallbackInfoReturnable<>("getBlockColor", true, 0x123456);
        handle(JourneyMapRoadColorMixin.class, new JourneyMapRoadColorMixin() {}, "trafficengine$useRoadMarkingColor", chunk, null, pos, color);
        return color.getReturnValue();
    }

    @Test
    void glyphInkIsMeasuredFromInkedRows() {
        NativeImage image = new NativeImage(8, 8, false);
        // Puts one white pixel on each of rows 1 to 5, at x 3, 4, 2, 3 and 4, so only those rows
        // carry ink.
        for (int row = 1; row <= 5; row++) image.setPixelRGBA(2 + row % 3, row, 0xFFFFFFFF);
        assertEquals(new MenuGlyphInk.Ink(1f, 6f), MenuGlyphInk.bitmap(image, 0, 0, 8, 8, 1f, 7));
        // Rows 2 to 13 carry ink in this glyph; the next line checks that a glyph with no ink at
        // all gives zeros.
        assertEquals(new MenuGlyphInk.Ink(1f, 7f), MenuGlyphInk.unihex(row -> row >= 2 && row <= 13 ? 0x0F00 : 0));
        assertEquals(new MenuGlyphInk.Ink(0f, 0f), MenuGlyphInk.unihex(row -> 0));
    }

    @Test
    void brushLeftClickOnARailingSendsTheErasePacket() {
        World world = RoadBlocksTest.world();
        BlockPos pos = RoadBlocksTest.GROUND.above();
        // The railing is placed on the ground, so it stands at `pos`, one block above.
        FurnitureTest.placed(world, ModBlocks.PEDESTRIAN_RAILING.get(), RoadBlocksTest.GROUND);
        world.give(RoadBlocksTest.brush(10, PaintColor.RED, null));
        // Using the brush on the railing paints it red; the erase path below is what turns it back
        // to `NONE`.
        world.useItemOn(InteractionHand.MAIN_HAND, pos, Direction.NORTH);
        RailingPaintBlockEntity paint = (RailingPaintBlockEntity) world.level.getBlockEntity(pos);
        assertSame(PaintColor.RED, paint.getColor());
        world.tick();
        Minecraft mc = Minecraft.getInstance();
        // Aims the client's crosshair at the railing, which is what both handlers inspect.
        mc.hitResult = new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false);
        // Cleared so the later check proves that the erase handler started the swing itself.
        world.localPlayer().swinging = false;

        CallbackInfo mining = new CallbackInfo("continueAttack", true);
        // Grafted because the handler casts `this` to `Minecraft`. `true` is the target's
        // argument, and the handler cancels the continued mining of a railing.
        grafted(MinecraftMixin.class, mc, "trafficengine$skipRailingMining", true, mining);
        assertTrue(mining.isCancelled());
        CallbackInfoReturnable<Boolean> attack = new CallbackInfoReturnable<>("startAttack", true);
        // Also grafted; the handler claims the attack by returning true, swings the arm and clears
        // the railing's paint.
        grafted(MinecraftMixin.class, mc, "trafficengine$eraseRailing", attack);
        assertTrue(attack.getReturnValue());
        assertTrue(world.localPlayer().swinging);
        assertSame(PaintColor.NONE, paint.getColor());
    }

    /** A break particle the sprite accessor reaches, as the woven ParticleSpriteAccessor would. */
    static class BreakParticle extends TerrainParticle implements ParticleSpriteAccessor {
        /**
         * The position and velocity are zero; only the block state matters for choosing the
         * sprite.
         */
        BreakParticle(ClientLevel level, BlockState state) { super(level, 0, 0, 0, 0, 0, 0, state, BlockPos.ZERO); }

        @Override
        public void trafficengine$setSprite(TextureAtlasSprite sprite) { setSprite(sprite); }
    }

    /** The destroy wrapper around a destroy adding 40 particles through the add handler; the particles kept. */
    static List<BreakParticle> destroy(ClientLevel level, BlockState state) {
        // One engine for the whole destroy, so that whatever the wrapper sets up for the destroyed
        // block can be seen by the 40 add calls made inside it.
        ParticleEngineMixin engine = new ParticleEngineMixin();
        List<BreakParticle> kept = new ArrayList<>();
        // Plays the wrapped destroy: 40 particles of the passed state (`args[1]`), each offered to
        // the add handler, and kept only if the handler did not cancel it.
        Operation<Void> original = args -> {
            for (int i = 0; i < 40; i++) {
                BreakParticle particle = new BreakParticle(level, (BlockState) args[1]);
                CallbackInfo add = new CallbackInfo("add", true);
                handle(ParticleEngineMixin.class, engine, "trafficengine$skipSomeBreakParticles", particle, add);
                if (!add.isCancelled()) kept.add(particle);
            }
            return null;
        };
        // The wrapper receives the position, the state and the wrapped operation, and is expected
        // to call the operation.
        handle(ParticleEngineMixin.class, engine, "trafficengine$reduceDestruction", BlockPos.ZERO, state, original);
        return kept;
    }

    @Test
    void breakParticlesAreThinnedPerBlockAndRailingsShowTheirPaint() {
        World world = Host.newWorld();
        // Ordinary blocks keep all 40 particles, while the cone keeps 10 of 40.
        assertEquals(40, destroy(world.client, Blocks.STONE.defaultBlockState()).size());
        assertEquals(10, destroy(world.client, ModBlocks.TRAFFIC_CONE.get().defaultBlockState()).size());
        var sprites = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS);
        BlockState railing = ModBlocks.PEDESTRIAN_RAILING.get().defaultBlockState();
        // A railing that is not gray breaks into paint-sprite particles; a gray one breaks into
        // sign-sprite particles.
        assertSame(sprites.apply(ResourceLocation.fromNamespaceAndPath(TrafficEngine.MOD_ID, "block/railing_paint")),
                destroy(world.client, railing.setValue(PedestrianRailingBlock.GRAY, false)).get(0).sprite());
        assertSame(sprites.apply(ResourceLocation.fromNamespaceAndPath(TrafficEngine.MOD_ID, "block/sign")),
                destroy(world.client, railing.setValue(PedestrianRailingBlock.GRAY, true)).get(0).sprite());
    }

    @Test
    @SuppressWarnings("unchecked")
    void modelReloadSwapsInGroundedBumpsAndPaintedAsphalt() {
        // Boots the game so that the model manager and its missing model exist.
        Host.boot();
        BlockModelShaper shaper = Minecraft.getInstance().getBlockRenderer().getBlockModelShaper();
        BakedModel plain = shaper.getModelManager().getMissingModel();
        BlockState bump = ModBlocks.SPEED_BUMP.get().defaultBlockState(), base = ModBlocks.ASPHALT.get().defaultBlockState(),
                painted = ModBlocks.ROAD_BLOCKS.get("asphalt_pattern_5").get().defaultBlockState(),
                lane = ModBlocks.CONNECTED_ROADS.get(RoadType.ASPHALT).get().defaultBlockState();
        Map<BlockState, BakedModel> models = new HashMap<>();
        // Every state starts on the same missing model, so any entry that is not the same instance
        // afterwards was replaced by the handler.
        for (BlockState state : List.of(bump, base, painted, lane, Blocks.STONE.defaultBlockState())) models.put(state, plain);
        // Grafted because the handler casts `this` to `BlockModelShaper`; it returns the map with
        // its replacements in place.
        Map<BlockState, BakedModel> swapped = (Map<BlockState, BakedModel>) grafted(AsphaltModelMixin.class, shaper, "trafficengine$preserveAsphalt", models);
        assertInstanceOf(GroundedSpeedBumpModel.class, swapped.get(bump));
        assertInstanceOf(PreservedAsphaltModel.class, swapped.get(painted));
        // The connected lane only has to get some replacement; plain asphalt and stone are left
        // untouched.
        assertNotSame(plain, swapped.get(lane));
        assertSame(plain, swapped.get(base));
        assertSame(plain, swapped.get(Blocks.STONE.defaultBlockState()));
    }

    @Test
    void fontReloadFlushesMeasuredText() {
        Font font = Minecraft.getInstance().font;
        MenuTextBounds.Bounds first = MenuTextBounds.of(font, "Go");
        // Repeated measurements of the same text return the cached instance.
        assertSame(first, MenuTextBounds.of(font, "Go"));
        // The reload handler empties the cache, so the next measurement is a new but equal object.
        handle(MenuFontReloadMixin.class, new MenuFontReloadMixin() {}, "trafficengine$fontReload", new CallbackInfo("reload", false));
        MenuTextBounds.Bounds again = MenuTextBounds.of(font, "Go");
        assertNotSame(first, again);
        assertEquals(first, again);
    }
}

/*
 * Calls the rendering-path mixin handlers with the arguments their targets pass, then reads back
 * the vertices they write into a `BufferBuilder` or the values they return. `lit()` builds a world
 * with a red traffic light registered as a coloured light source, and ticks it so its light
 * spreads; `quad` and `bake` make stone quads with vanilla's `FaceBakery`. `surface` runs a
 * colour-surface wrapper with `WRITE` as the wrapped `putBulkData`, at half brightness and light
 * 0, so any tint or raised light stands out. `face()` defines, at runtime, a `BlockElementFace`
 * subclass that carries `EmissiveFaceMixin`'s fields and methods, and caches its constructor in
 * `woven`. `baked()` runs the two bakery handlers in the target's order and records in `wound`
 * whether the winding wrapper called through.
 */
package com.brarofen.trafficengine;

import com.brarofen.trafficengine.client.model.EmissiveFace;
import com.brarofen.trafficengine.client.model.EmissiveQuad;
import com.brarofen.trafficengine.client.model.PlacementShadeQuad;
import com.brarofen.trafficengine.data.SafeDynamicTexture;
import com.brarofen.trafficengine.mixin.ColoredLightModelMixin;
import com.brarofen.trafficengine.mixin.ColoredLightSourceMixin;
import com.brarofen.trafficengine.mixin.EmbeddiumBlockContextAccessor;
import com.brarofen.trafficengine.mixin.EmbeddiumColoredLightMixin;
import com.brarofen.trafficengine.mixin.EmbeddiumLightDataAccessor;
import com.brarofen.trafficengine.mixin.EmissiveFaceBakeryMixin;
import com.brarofen.trafficengine.mixin.EmissiveFaceMixin;
import com.brarofen.trafficengine.mixin.EmissiveItemRenderMixin;
import com.brarofen.trafficengine.mixin.LegacySodiumBlockContextAccessor;
import com.brarofen.trafficengine.mixin.LegacySodiumColoredLightMixin;
import com.brarofen.trafficengine.mixin.LegacySodiumLightDataAccessor;
import com.brarofen.trafficengine.mixin.MinecraftMixin;
import com.brarofen.trafficengine.mixin.PlacementShadingMixin;
import com.brarofen.trafficengine.mixin.PlatformColoredLightMixin;
import com.brarofen.trafficengine.mixin.SodiumColoredLightMixin;
import com.brarofen.trafficengine.registry.ModBlocks;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Transformation;
import host.Host;
import host.World;
import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.BlockFaceUV;
import net.minecraft.client.renderer.block.model.FaceBakery;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import static com.brarofen.trafficengine.MixinHandlersTest.handle;
import static org.junit.jupiter.api.Assertions.*;

/** The render-path mixin handlers (J91-J98, J103), called with their targets' arguments; their work read back from what is drawn. */
class MixinRenderingTest {
    static final Minecraft MC = Minecraft.getInstance();
    /**
     * `LIT` is two blocks from the light; `DARK` is 40 blocks away, where the tests expect no tint
     * and no light at all.
     */
    static final BlockPos LIGHT = new BlockPos(4, 64, 4), LIT = LIGHT.east(2), DARK = LIGHT.east(40);
    static final FaceBakery BAKERY = new FaceBakery();
    /**
     * Leaves `ModelState`'s defaults in place, so the rotation is the identity.
     */
    static final ModelState IDENTITY = new ModelState() {};
    /** The wrapped block-quad putBulkData, as the target calls it. */
    static final Operation<Void> WRITE = a -> {
        ((VertexConsumer) a[0]).putBulkData((PoseStack.Pose) a[1], (BakedQuad) a[2], (float[]) a[3], (float) a[4], (float) a[5],
                (float) a[6], (float) a[7], (int[]) a[8], (int) a[9], (boolean) a[10]);
        return null;
    };

    /** A red traffic light whose client copy is a coloured light source, its light spread by the client tick. */
    static World lit() {
        // The light is placed on the server level, and a tick brings it to the client copy.
        World world = Host.newWorld();
        world.level.setBlockAndUpdate(LIGHT, ModBlocks.TRAFFIC_LIGHT.get().defaultBlockState());
        world.tick();
        // Grafted because the handler casts `this` to the block entity; it registers the client
        // block entity as a light on the client level. The second tick spreads that light.
        MixinHandlersTest.grafted(ColoredLightSourceMixin.class, world.client.getBlockEntity(LIGHT), "trafficengine$registerLight",
                world.client, new CallbackInfo("setLevel", false));
        world.tick();
        return world;
    }

    static TextureAtlasSprite sprite(String id) {
        return MC.getModelManager().getAtlas(TextureAtlas.LOCATION_BLOCKS).getSprite(ResourceLocation.parse(id));
    }

    static BakedQuad bake(BlockElementFace face, TextureAtlasSprite sprite, Direction side, ModelState state) {
        // A full-cube face from 0 to 16 with no rotation and shading on.
        return BAKERY.bakeQuad(new Vector3f(), new Vector3f(16, 16, 16), face, sprite, side, state, null, true);
    }

    static BakedQuad quad(Direction side) {
        // No cull face, no tint (-1), the `#all` texture and the full UV square on stone.
        return bake(new BlockElementFace(null, -1, "#all", new BlockFaceUV(new float[]{0, 0, 16, 16}, 0)), sprite("minecraft:block/stone"), side, IDENTITY);
    }

    static BufferBuilder buffer() {
        // The BLOCK vertex format in quad mode, matching what chunk rendering writes.
        return new BufferBuilder(new ByteBufferBuilder(256), VertexFormat.Mode.QUADS, DefaultVertexFormat.BLOCK);
    }

    /** The first vertex a colour-surface wrapper writes for a quad drawn at half brightness in the dark (light 0). */
    static BufferBuilder.Vertex surface(Class<?> mixin, Object receiver, BakedQuad quad, Object... more) {
        BufferBuilder buffer = buffer();
        // In the target's argument order: consumer, pose, quad, four corner brightnesses of .5,
        // RGBA of 1, four packed lights of 0, overlay 0, no read of existing colours, then the
        // wrapped operation.
        List<Object> args = new ArrayList<>(List.of(buffer, new PoseStack().last(), quad, new float[]{.5f, .5f, .5f, .5f}, 1f, 1f, 1f, 1f,
                new int[4], 0, false, WRITE));
        // Extra target arguments, such as the block position for the vanilla renderer's wrapper,
        // follow the operation.
        args.addAll(List.of(more));
        handle(mixin, receiver, "trafficengine$coloredSurface", args.toArray());
        return buffer.vertices().get(0);
    }

    static void set(Object mixin, String field, Object value) throws ReflectiveOperationException {
        // Looks up the field in the superclass, because the receivers are anonymous subclasses of
        // the mixin and the field is declared on the mixin itself.
        var f = mixin.getClass().getSuperclass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(mixin, value);
    }

    /** Reddened by the light (ARGB or ABGR as the renderer keeps it) with block light raised. */
    static void assertRedLit(int red, int blue, int light) {
        // Red above blue means the red light has tinted the vertex.
        assertTrue(red > blue, red + " > " + blue);
        // `0xF0` picks the block-light nibble out of packed light, so any block light above 0
        // passes.
        assertTrue((light & 0xF0) > 0);
    }

    @Test
    void vanillaRendererTintsFacesNearColouredLightAndRaisesTheirBlockLight() {
        lit();
        ColoredLightModelMixin mixin = new ColoredLightModelMixin();
        // The same west face three ways: near the light, far from it, and wrapped as emissive near
        // it.
        BufferBuilder.Vertex tinted = surface(ColoredLightModelMixin.class, mixin, quad(Direction.WEST), LIT),
                dark = surface(ColoredLightModelMixin.class, mixin, quad(Direction.WEST), DARK),
                emissive = surface(ColoredLightModelMixin.class, mixin, new EmissiveQuad(quad(Direction.WEST)), LIT);
        assertRedLit(tinted.color >> 16 & 255, tinted.color & 255, tinted.light);
        assertEquals(0, dark.light);
        // Equal red and blue in the dark means the grey was left untinted.
        assertEquals(dark.color & 255, dark.color >> 16 & 255);
        // An emissive quad is left exactly as the dark one, with no tint and no added light.
        assertEquals(dark.color, emissive.color);
        assertEquals(0, emissive.light);
    }

    @Test
    void neoForgeLighterTintsShadesByPlacementAndDrawsEmissiveQuadsFullBright() throws ReflectiveOperationException {
        World world = lit();
        PlatformColoredLightMixin lighter = new PlatformColoredLightMixin() {};
        set(lighter, "pos", LIT);
        set(lighter, "level", world.client);
        BakedQuad north = quad(Direction.NORTH);
        float levelShade = world.client.getShade(Direction.NORTH, true);
        // A `PlacementShadeQuad` swaps the north shade for the shade of its placement direction,
        // east; a plain quad keeps the shade it was given.
        assertEquals(world.client.getShade(Direction.EAST, true), (float) handle(PlatformColoredLightMixin.class, lighter,
                "trafficengine$placementShade", levelShade, null, null, new PlacementShadeQuad(north, Direction.EAST), 0));
        assertEquals(levelShade, (float) handle(PlatformColoredLightMixin.class, lighter, "trafficengine$placementShade", levelShade, null, null, north, 0));

        BufferBuilder.Vertex tinted = surface(PlatformColoredLightMixin.class, lighter, quad(Direction.WEST));
        assertRedLit(tinted.color >> 16 & 255, tinted.color & 255, tinted.light);
        BufferBuilder.Vertex emissive = surface(PlatformColoredLightMixin.class, lighter, new EmissiveQuad(quad(Direction.WEST)));
        // Emissive quads are drawn in opaque white at full brightness, not left as they were.
        assertEquals(0xFFFFFFFF, emissive.color);
        assertEquals(LightTexture.FULL_BRIGHT, emissive.light);
    }

    /** A quad as the Fabric renderer API hands it to Sodium: ARGB colours and packed light per corner. */
    record QuadView(Direction lightFace, int[] colors, int[] lights) implements MutableQuadView {
        public int color(int i) { return colors[i]; }
        public MutableQuadView color(int i, int color) { colors[i] = color; return this; }
        public int lightmap(int i) { return lights[i]; }
        public MutableQuadView lightmap(int i, int light) { lights[i] = light; return this; }
    }

    /** The optional mods' context and light data, with the accessors woven in as the mixins add them. */
    static class EmbeddiumContext extends org.embeddedt.embeddium.api.render.chunk.BlockRenderContext implements EmbeddiumBlockContextAccessor {
        EmbeddiumContext(BlockPos pos) { super(pos); }
        public BlockPos trafficengine$position() { return pos(); }
    }

    static class EmbeddiumLight extends org.embeddedt.embeddium.impl.model.light.data.QuadLightData implements EmbeddiumLightDataAccessor {
        public int[] trafficengine$lightmap() { return lm; }
    }

    static class LegacyContext extends net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderContext implements LegacySodiumBlockContextAccessor {
        LegacyContext(BlockPos pos) { super(pos); }
        public BlockPos trafficengine$position() { return pos(); }
    }

    static class LegacyLight extends net.caffeinemc.mods.sodium.client.model.light.data.QuadLightData implements LegacySodiumLightDataAccessor {
        public int[] trafficengine$lightmap() { return lm; }
    }

    @Test
    void sodiumAndEmbeddiumTintTheirQuadsToo() throws ReflectiveOperationException {
        lit();
        // Embeddium and older Sodium take one path: plain (null) ABGR colours start white, the quad's own light is raised.
        EmbeddiumLight embeddium = new EmbeddiumLight();
        int[] abgr = (int[]) handle(EmbeddiumColoredLightMixin.class, new EmbeddiumColoredLightMixin() {}, "trafficengine$coloredSurface",
                null, new EmbeddiumContext(LIT), null, Vec3.ZERO, null, quad(Direction.WEST), new int[4], embeddium);
        assertRedLit(abgr[0] & 255, abgr[0] >> 16 & 255, embeddium.lm[0]);
        LegacyLight legacy = new LegacyLight();
        abgr = (int[]) handle(LegacySodiumColoredLightMixin.class, new LegacySodiumColoredLightMixin() {}, "trafficengine$coloredSurface",
                null, new LegacyContext(LIT), null, Vec3.ZERO, null, quad(Direction.WEST), new int[4], legacy);
        assertRedLit(abgr[0] & 255, abgr[0] >> 16 & 255, legacy.lm[0]);
        // For an emissive quad the handler returns null instead of colours.
        assertNull(handle(EmbeddiumColoredLightMixin.class, new EmbeddiumColoredLightMixin() {}, "trafficengine$coloredSurface",
                null, new EmbeddiumContext(LIT), null, Vec3.ZERO, null, new EmissiveQuad(quad(Direction.WEST)), new int[4], new EmbeddiumLight()));

        // Sodium's shaded quad view, ARGB
        SodiumColoredLightMixin sodium = new SodiumColoredLightMixin() {};
        set(sodium, "pos", LIT);
        // All corners start at -1, opaque white in ARGB; corner 3 is the one checked.
        QuadView view = new QuadView(Direction.WEST, new int[]{-1, -1, -1, -1}, new int[4]);
        // The handler reads its position from the `pos` field set above, then tints and lights the
        // view's corners in place.
        handle(SodiumColoredLightMixin.class, sodium, "trafficengine$rgb", view, null, false, null, new CallbackInfo("shadeQuad", false));
        assertRedLit(view.colors[3] >> 16 & 255, view.colors[3] & 255, view.lights[3]);
    }

    /**
     * The woven face class's constructor, built on first use and reused for every face.
     */
    private static Constructor<?> woven;

    /** A face definition joined with EmissiveFaceMixin's fields and methods, as the mixin adds them to BlockElementFace in the game. */
    static BlockElementFace face() {
        try {
            if (woven == null) {
                ClassNode node = MixinHandlersTest.classNode(EmissiveFaceMixin.class);
                // `desc` is the descriptor of `BlockElementFace`'s first public constructor, which
                // the woven class's constructor copies exactly.
                String mixin = node.name, desc = Type.getConstructorDescriptor(BlockElementFace.class.getConstructors()[0]);
                node.name = Type.getInternalName(BlockElementFace.class) + "$Woven";
                node.superName = Type.getInternalName(BlockElementFace.class);
                // Drops the class-level invisible annotations, which include the mixin annotation,
                // so the defined class carries none of them.
                node.invisibleAnnotations = null;
                // The mixin's own constructors are replaced by one that forwards every argument to
                // the superclass.
                node.methods.removeIf(m -> m.name.equals("<init>"));
                MethodNode init = new MethodNode(Opcodes.ACC_PUBLIC, "<init>", desc, null, null);
                init.visitVarInsn(Opcodes.ALOAD, 0);
                int slot = 1;
                // Loads each argument with the load opcode for its type; moving one slot per
                // argument assumes the constructor takes no long or double.
                for (Type arg : Type.getArgumentTypes(desc)) init.visitVarInsn(arg.getOpcode(Opcodes.ILOAD), slot++);
                init.visitMethodInsn(Opcodes.INVOKESPECIAL, node.superName, "<init>", desc, false);
                init.visitInsn(Opcodes.RETURN);
                node.methods.add(init);
                for (MethodNode method : node.methods)
                    for (AbstractInsnNode insn : method.instructions) if (insn instanceof FieldInsnNode f && f.owner.equals(mixin)) f.owner = node.name;
                ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES);
                node.accept(writer);
                // Defined through a private lookup in `BlockElementFace`'s package, so the
                // `$Woven` name stays in that package.
                woven = MethodHandles.privateLookupIn(BlockElementFace.class, MethodHandles.lookup()).defineClass(writer.toByteArray()).getConstructors()[0];
            }
            // Built with the same arguments `quad` uses: no cull face, no tint, `#all` and the
            // full UV square.
            return (BlockElementFace) woven.newInstance(null, -1, "#all", new BlockFaceUV(new float[]{0, 0, 16, 16}, 0));
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bakery mixin; its shadowed model rotation is the target's own. */
    static final EmissiveFaceBakeryMixin BAKERY_MIXIN = new EmissiveFaceBakeryMixin() {
        @Override
        public void applyModelRotation(Vector3f position, Transformation transformation) { BAKERY.applyModelRotation(position, transformation); }
    };
    /**
     * Set only by the winding wrapper's operation, and reset at the start of each `baked` call.
     */
    static boolean wound;

    /** bakeQuad with both bakery handlers: the winding wrap, then the RETURN handler on the quad vanilla baked. */
    static BakedQuad baked(BlockElementFace face, TextureAtlasSprite sprite, Direction side, ModelState state) {
        wound = false;
        // Offers the winding wrapper 32 ints of vertex data (4 corners of 8 ints each); the
        // wrapped operation only records that it was called through.
        handle(EmissiveFaceBakeryMixin.class, BAKERY_MIXIN, "trafficengine$keepCurvedFaceUvOrder", BAKERY, new int[32], side,
                (Operation<Void>) a -> { wound = true; return null; }, face);
        // The vanilla quad is baked first and preset as the return value; the RETURN handler may
        // replace it.
        CallbackInfoReturnable<BakedQuad> quad = new CallbackInfoReturnable<>("bakeQuad", true, bake(face, sprite, side, state));
        handle(EmissiveFaceBakeryMixin.class, BAKERY_MIXIN, "trafficengine$bake", new Vector3f(), new Vector3f(16, 16, 16), face, sprite,
                side, state, null, true, quad);
        return quad.getReturnValue();
    }

    @Test
    void bakedFacesTakeTheirOwnCornersPlacementShadeGlowAndFlatRailingPaint() {
        BlockElementFace slanted = face();
        ((EmissiveFace) slanted).trafficengine$setVertices(new float[]{0, 16, 4, 0, 0, 12, 16, 0, 12, 16, 16, 4});
        ((EmissiveFace) slanted).trafficengine$setEmissive(true);
        TextureAtlasSprite paint = sprite("trafficengine:block/railing_paint");
        BakedQuad glowing = assertInstanceOf(EmissiveQuad.class, baked(slanted, paint, Direction.NORTH, IDENTITY));
        assertTrue(wound);
        assertEquals(Direction.SOUTH, glowing.getDirection());
        int[] vertices = glowing.getVertices();
        // Corner 0 (0, 16, 4) becomes (0, 1, .25) in block units.
        assertEquals(List.of(0f, 1f, .25f), List.of(Float.intBitsToFloat(vertices[0]), Float.intBitsToFloat(vertices[1]), Float.intBitsToFloat(vertices[2])));
        for (int i = 0; i < 4; i++) {
            // Every corner samples the centre of the paint sprite, so the paint reads as one flat
            // colour.
            assertEquals((paint.getU0() + paint.getU1()) / 2, Float.intBitsToFloat(vertices[i * 8 + 4]));
            assertEquals((paint.getV0() + paint.getV1()) / 2, Float.intBitsToFloat(vertices[i * 8 + 5]));
        }

        // A north face of a model turned a quarter about y is shaded as the west side it now faces.
        BlockElementFace straight = face();
        ((EmissiveFace) straight).trafficengine$setMatchesStraightShade(true);
        ModelState turned = new ModelState() {
            @Override
            public Transformation getRotation() { return new Transformation(new Matrix4f().rotationY((float) Math.PI / 2)); }
        };
        // Under the quarter turn about y the north face points west, and the baked quad keeps west
        // as its shade direction.
        PlacementShadeQuad shaded = assertInstanceOf(PlacementShadeQuad.class, baked(straight, sprite("minecraft:block/stone"), Direction.NORTH, turned));
        assertEquals(Direction.WEST, shaded.getShadeDirection());
        // A face with none of the extra settings bakes as a plain `BakedQuad`.
        assertSame(BakedQuad.class, baked(face(), paint, Direction.NORTH, IDENTITY).getClass());
    }

    @Test
    void curvedFacesAreShadedByEachCornersOwnNormal() {
        World world = Host.newWorld();
        BlockElementFace curved = face();
        EmissiveFace data = (EmissiveFace) curved;
        // A flat square in the z = 0 plane; the shade normals below, rather than its geometry,
        // decide how each corner is lit.
        data.trafficengine$setVertices(new float[]{0, 16, 0, 0, 0, 0, 16, 0, 0, 16, 16, 0});
        data.trafficengine$setSmoothShade(true);
        // One normal per corner: up, up, east, east.
        data.trafficengine$setShadeNormals(new float[]{0, 1, 0, 0, 1, 0, 1, 0, 0, 1, 0, 0});
        BakedQuad quad = baked(curved, sprite("minecraft:block/stone"), Direction.NORTH, IDENTITY);
        // The winding wrapper must not reorder curved corners, so it should not call through.
        assertFalse(wound, "curved corners keep their UV order");
        assertTrue(assertInstanceOf(PlacementShadeQuad.class, quad).hasVertexShade());

        // The vanilla renderer hands each corner the level's shade for the quad's side; the corners get their own.
        float level = world.client.getShade(quad.getDirection(), true), up = world.client.getShade(Direction.UP, true),
                east = world.client.getShade(Direction.EAST, true);
        PlacementShadingMixin shading = new PlacementShadingMixin();
        // Each corner handler should turn the level's shade for the quad's side into the shade for
        // its own corner's normal.
        float[] expected = {up, up, east, east};
        for (int i = 0; i < 4; i++)
            assertEquals(expected[i], (float) handle(PlacementShadingMixin.class, shading, "trafficengine$shade" + i, level, world.client, quad), 1e-5f);
        // A quad without vertex shade gets back the shade it was given, .7 here, unchanged.
        assertEquals(.7f, (float) handle(PlacementShadingMixin.class, shading, "trafficengine$shade0", .7f, world.client, quad(Direction.NORTH)));
    }

    @Test
    void emissiveItemQuadsAreDrawnFullBright() {
        // The nine-argument `putBulkData` used for items: one brightness for the whole quad rather
        // than per corner, and one packed light.
        Operation<Void> original = a -> {
            ((VertexConsumer) a[0]).putBulkData((PoseStack.Pose) a[1], (BakedQuad) a[2], (float) a[3], (float) a[4], (float) a[5],
                    (float) a[6], (int) a[7], (int) a[8], (boolean) a[9]);
            return null;
        };
        for (BakedQuad quad : List.of(quad(Direction.NORTH), new EmissiveQuad(quad(Direction.NORTH)))) {
            BufferBuilder buffer = buffer();
            handle(EmissiveItemRenderMixin.class, null, "trafficengine$forgeEmissiveQuad", buffer, new PoseStack().last(), quad,
                    1f, 1f, 1f, 1f, 0xA000A0, 0, true, original);
            // Plain quads keep the light passed in (0xA000A0); emissive quads are drawn at full
            // brightness.
            assertEquals(quad instanceof EmissiveQuad ? LightTexture.FULL_BRIGHT : 0xA000A0, buffer.vertices().get(0).light);
        }
    }

    @Test
    void releasedTexturesCloseAfterTheClientTick() {
        SafeDynamicTexture texture = new SafeDynamicTexture(new NativeImage(4, 4, false));
        // Closing the texture does not free its pixels at once.
        texture.close();
        assertNotNull(texture.getPixels());
        // The pixels are freed only when the after-tick handler runs.
        handle(MinecraftMixin.class, new MinecraftMixin(), "trafficengine$runAfterClientTick", true, new CallbackInfo("runTick", false));
        assertNull(texture.getPixels());
    }
}

/*
 * Turns each traffic-light icon's green texture into a 16×16 pixel silhouette and draws it in GUIs
 * as solid quads of one colour. Loading is lazy: invalidate bumps a revision counter, and the next
 * draw sees that it differs from the last loaded revision and rebuilds every pattern from the
 * resource manager. A sampled pixel becomes part of the silhouette only when it is opaque and its
 * RGB differs from the same spot on the shared "off" texture, so parts the two textures share drop
 * out. Patterns start as EMPTY, so nothing is drawn before a successful load.
 */
package com.brarofen.trafficengine.client.gui.components;

import com.brarofen.trafficengine.block.data.TrafficLightIcon;
import com.brarofen.trafficengine.data.PixelPattern;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix4f;

/** Pixel silhouettes of the built-in traffic-signal faces for selector GUIs. */
public final class TESignalIcons {
  private static final TrafficLightIcon[] PRESETS = TrafficLightIcon.values();
  private static final ResourceLocation OFF = location("off");
  /**
   * Indexed by icon ordinal; the NONE slot stays null because reload and draw skip it.
   */
  private static final ResourceLocation[] SOURCES = new ResourceLocation[PRESETS.length];
  private static PixelPattern[] patterns = emptyPatterns();
  private static volatile int revision;
  /**
   * Starts at -1 while revision starts at 0, so the first draw always triggers a load.
   */
  private static int loadedRevision = -1;

  static {
    for (TrafficLightIcon icon : PRESETS) {
      if (icon != TrafficLightIcon.NONE) {
        SOURCES[icon.ordinal()] = location(icon.getName() + "_green");
      }
    }
  }

  private TESignalIcons() {}

  private static ResourceLocation location(String name) {
    return ResourceLocation.fromNamespaceAndPath("trafficengine", "textures/block/traffic_light/" + name + ".png");
  }

  private static PixelPattern[] emptyPatterns() {
    PixelPattern[] p = new PixelPattern[PRESETS.length];
    Arrays.fill(p, PixelPattern.EMPTY);
    return p;
  }

  public static void invalidate() { revision++; }

  private static void reload() {
    // The revision is read before loading, so an invalidate that arrives during the load still
    // leaves the two values unequal and causes another reload.
    int current = revision;
    PixelPattern[] next = emptyPatterns();
    ResourceManager resources = Minecraft.getInstance().getResourceManager();
    // One unreadable texture ends the whole loop: patterns built so far are kept, the rest stay
    // EMPTY, and loadedRevision still advances, so there is no retry until invalidate is called
    // again.
    try (InputStream input = resources.getResourceOrThrow(OFF).open();
        NativeImage off = NativeImage.read(input)) {
      for (TrafficLightIcon icon : PRESETS) {
        if (icon == TrafficLightIcon.NONE) continue;
        try (InputStream source = resources.getResourceOrThrow(SOURCES[icon.ordinal()]).open();
            NativeImage image = NativeImage.read(source)) {
          next[icon.ordinal()] = fromTexture(image, off);
        }
      }
    } catch (IOException error) {
      LogUtils.getLogger().warn("Could not load traffic signal menu silhouettes", error);
    }
    patterns = next;
    loadedRevision = current;
  }

  /**
   * Samples a 16×16 grid by scaling down; a 32-pixel-wide image is read at sx = x * 2. The off
   * texture is read at the same relative spot, so textures of different sizes still line up. Cell
   * p = y * 16 + x sets bit p % 64 of word p / 64; for example, x 3 and y 5 give p 83, which is
   * word 1, bit 19.
   */
  static PixelPattern fromTexture(NativeImage image, NativeImage off) {
    long[] bits = new long[4];
    for (int y = 0; y < 16; y++) {
      for (int x = 0; x < 16; x++) {
        int sx = x * image.getWidth() / 16;
        int sy = y * image.getHeight() / 16;
        int pixel = image.getPixelRGBA(sx, sy);
        int lens = off.getPixelRGBA(
            sx * off.getWidth() / image.getWidth(), sy * off.getHeight() / image.getHeight());
        // The top byte is tested for zero to drop transparent pixels. Only the low 24 bits are
        // compared, and both values come from the same getPixelRGBA call, so the channel order
        // does not matter.
        if (pixel >>> 24 == 0 || (pixel & 0xffffff) == (lens & 0xffffff)) continue;
        int p = y * 16 + x;
        bits[p >>> 6] |= 1L << (p & 63);
      }
    }
    return PixelPattern.of(bits);
  }

  /**
   * Each rectangle is offset by x and y in GUI units, so the icon covers 16×16 units. Its four
   * corners are emitted top-left, bottom-left, bottom-right, top-right into the GUI render type
   * buffer.
   */
  public static void draw(GuiGraphics g, TrafficLightIcon icon, int x, int y, int color) {
    if (icon == TrafficLightIcon.NONE) return;
    if (loadedRevision != revision) reload();
    List<PixelPattern.Rect> quads = patterns[icon.ordinal()].rectangles();
    if (quads.isEmpty()) return;

    Matrix4f matrix = g.pose().last().pose();
    VertexConsumer vertices =
        g.bufferSource().getBuffer(RenderType.gui());
    for (int i = 0; i < quads.size(); i++) {
      PixelPattern.Rect rect = quads.get(i);
      float left = x + rect.x();
      float top = y + rect.y();
      float right = left + rect.width();
      float bottom = top + rect.height();
      vertex(vertices, matrix, left, top, color);
      vertex(vertices, matrix, left, bottom, color);
      vertex(vertices, matrix, right, bottom, color);
      vertex(vertices, matrix, right, top, color);
    }
  }

  /**
   * Applies the pose matrix by hand with z taken as 0, so the third column drops out. The ARGB
   * colour is split into separate red, green, blue and alpha values.
   */
  private static void vertex(VertexConsumer vertices, Matrix4f m, float x, float y, int color) {
    vertices.addVertex(m.m00() * x + m.m10() * y + m.m30(), m.m01() * x + m.m11() * y + m.m31(),
        m.m02() * x + m.m12() * y + m.m32()).setColor(
        (color >>> 16) & 0xff, (color >>> 8) & 0xff, color & 0xff, color >>> 24);
  }
}

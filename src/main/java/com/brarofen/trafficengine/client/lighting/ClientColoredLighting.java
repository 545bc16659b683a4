/*
 * Tracks coloured light-emitting block entities on the client, turns each into a packed RGB
 * emission, and spreads it breadth-first into a ColoredLightIndex that tint reads when faces are
 * lit. register adds sources for the current client level, up to 2048 of them. blockChanged marks
 * nearby sources dirty. tick drops dead sources, rebuilds at most eight changed ones, publishes
 * the index and marks the affected areas for re-render. Moving to a different level clears all
 * state, and the trafficengine.disableColoredLighting system property turns every entry point into
 * a no-op.
 */
package com.brarofen.trafficengine.client.lighting;

import com.brarofen.trafficengine.block.LedDeviceBlock;
import com.brarofen.trafficengine.block.TrafficLightBlock;
import com.brarofen.trafficengine.block.WarningLightBlock;
import com.brarofen.trafficengine.block.data.IColorBlockEntity;
import com.brarofen.trafficengine.block.data.TrafficLightColor;
import com.brarofen.trafficengine.block.entity.DoubleTrafficLightBlockEntity;
import com.brarofen.trafficengine.block.entity.LedDeviceBlockEntity;
import com.brarofen.trafficengine.block.entity.StreetLampBlockEntity;
import com.brarofen.trafficengine.block.entity.TrafficLightBlockEntity;
import com.brarofen.trafficengine.data.PaintColor;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Client-side RGB light buffer for coloured light-emitting block entities. */
public final class ClientColoredLighting {
  private static final boolean ENABLED = !Boolean.getBoolean("trafficengine.disableColoredLighting");
  private static final int MAX_SOURCES = 2048;
  private static final Direction[] DIRECTIONS = Direction.values();
  /**
   * rgb -1 marks a source that was never built; the radius calculations clamp it to 0.
   */
  private static final class Source {
    final BlockEntity entity;
    int rgb = -1;
    boolean dirty = true;
    Source(BlockEntity entity) { this.entity = entity; }
  }

  private static final Map<BlockEntity, Source> SOURCES = new ConcurrentHashMap<>();
  private static final ColoredLightIndex COLORS = new ColoredLightIndex();
  private static ClientLevel world;
  /**
   * -1 makes the first comparison with the real darkening differ; tint treats any negative value
   * as 0.
   */
  private static volatile int skyDarken = -1;
  private ClientColoredLighting() {}

  public static void register(BlockEntity be) {
    if (!ENABLED) return;
    // Linked second faces are lit through their primary face.
    if (be instanceof TrafficLightBlockEntity traffic && traffic.getSignalFace() != 0) return;
    if (!(be.getLevel() instanceof ClientLevel level)) return;
    // Only street lamps, traffic lights, LED devices, and other IColorBlockEntity blocks whose
    // state emits light are accepted.
    if (!(be instanceof StreetLampBlockEntity) && !(be instanceof TrafficLightBlockEntity)
        && !(be instanceof LedDeviceBlockEntity)
        && (!(be instanceof IColorBlockEntity) || be.getBlockState().getLightEmission() <= 0)) {
      return;
    }
    // The first registration from a different level discards every source and cell from the old
    // one.
    if (world != level) {
      SOURCES.clear();
      COLORS.clear();
      world = level;
      skyDarken = -1;
    }
    // Once 2048 sources are tracked, new entities are ignored until others are removed in tick.
    if (SOURCES.size() < MAX_SOURCES || SOURCES.containsKey(be)) {
      SOURCES.computeIfAbsent(be, Source::new);
    }
  }

  public static void blockChanged(BlockPos pos) {
    if (!ENABLED) return;
    // Mark sources within reach of the change for a rebuild.
    for (Source source : SOURCES.values()) {
      // Sources within Manhattan distance 16 are rebuilt on a later tick even if their emission is
      // unchanged, because their spread may now be blocked or freed.
      if (source.entity.getBlockPos().distManhattan(pos) <= 16) source.dirty = true;
    }
  }

  private static int emission(BlockEntity be) {
    // A double traffic light merges its second face into one source; register skips linked second
    // faces so their light is not counted twice.
    int rgb = singleEmission(be);
    return be instanceof DoubleTrafficLightBlockEntity light
        ? RgbLightMath.merge(rgb, singleEmission(light.face(1))) : rgb;
  }

  private static int singleEmission(BlockEntity be) {
    if (be instanceof TrafficLightBlockEntity traffic) {
      if (be.getBlockState().getBlock() instanceof WarningLightBlock) {
        if (!traffic.isWarningActive() || be.getLevel() == null) return 0;
        // The flash mask is computed from game time and has one bit per slot. Only the first two
        // slots are checked, and each lit slot adds its warning colour at strength 4.
        int mask = traffic.getFlashSequence().mask(be.getLevel().getGameTime());
        int count = be.getBlockState().getValue(TrafficLightBlock.MODEL).getLightsCount();
        int rgb = 0;
        for (int slot = 0; slot < Math.min(2, count); slot++) {
          if ((mask & (1 << slot)) != 0) {
            rgb = RgbLightMath.merge(rgb,
                RgbLightMath.emission(traffic.getWarningColor(slot), 4));
          }
        }
        return rgb;
      }
      if (traffic.isScheduleBlinkOff()) return 0;
      int color = 0;
      for (TrafficLightColor c : traffic.getEnabledColors()) {
        // Colours close to red, yellow or green map to fixed RGB values at strength 3; any other
        // colour adds nothing.
        int rgb = c.isSimilar(TrafficLightColor.RED) ? 0xff283a
            : c.isSimilar(TrafficLightColor.YELLOW) ? 0xffd830
            : c.isSimilar(TrafficLightColor.GREEN) ? 0x32eb62 : 0;
        color = RgbLightMath.merge(color, RgbLightMath.emission(rgb, 3));
      }
      return color;
    }
    if (be instanceof LedDeviceBlockEntity led) {
      if (!led.isLit()) return 0;
      boolean display = ((LedDeviceBlock) be.getBlockState().getBlock()).getDeviceType().isTrafficDisplay();
      // Traffic displays glow in their LED colour only while they show a non-blank message.
      if (display) return led.getMessage().isBlank() ? 0
          : RgbLightMath.emission(led.getLedColor(), 4);
      // Other LED devices average the colours of the set bits in the 64-bit pixel mask. For
      // example, lit pixels 0xff0000 and 0x0000ff average to 0x7f007f, which is emitted at
      // strength 5.
      long pixels = led.getPixels();
      int r = 0, g = 0, b = 0, count = 0;
      for (int i = 0; i < 64; i++) {
        if ((pixels & (1L << i)) == 0L) continue;
        int c = led.getPixelColor(i);
        r += (c >> 16) & 255; g += (c >> 8) & 255; b += c & 255; count++;
      }
      return count == 0 ? 0 : RgbLightMath.emission(
          ((r / count) << 16) | ((g / count) << 8) | (b / count), 5);
    }
    // Painted light-emitting blocks glow in their paint colour; unpainted and white ones add no tint.
    if (be instanceof IColorBlockEntity colored) {
      int strength = be.getBlockState().getLightEmission();
      PaintColor paint = colored.getColor();
      return strength == 0 || paint == PaintColor.NONE || paint == PaintColor.WHITE ? 0
          : RgbLightMath.emission(paint.getTextureColor().getAsARGB(), strength);
    }
    return 0;
  }

  /** Breadth-first spread. Earlier queue order, not map order, decides equal travel distances. */
  public static Long2IntOpenHashMap propagate(BlockAndTintGetter level, BlockPos start, int rgb) {
    return propagate(level, start, rgb, null);
  }

  /**
   * @param forward when set, keeps the spread on the side of start that this horizontal direction
   *     faces; null spreads in every direction.
   */
  public static Long2IntOpenHashMap propagate(BlockAndTintGetter level, BlockPos start, int rgb,
      Direction forward) {
    // The start cell gets the full rgb, and each newly reached neighbour gets the decay of the
    // cell it was reached from; the first value written for a cell is kept. Solid-render blocks
    // receive light but are not queued, so light does not pass through them. Expansion stops where
    // the decay reaches 0.
    Long2IntOpenHashMap result = new Long2IntOpenHashMap();
    if (rgb == 0) return result;
    LongArrayFIFOQueue queue = new LongArrayFIFOQueue();
    long first = start.asLong();
    result.put(first, rgb);
    queue.enqueue(first);
    BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    while (!queue.isEmpty()) {
      long current = queue.dequeueLong();
      int next = RgbLightMath.decay(result.get(current));
      if (next == 0) continue;
      int x = BlockPos.getX(current), y = BlockPos.getY(current), z = BlockPos.getZ(current);
      for (Direction d : DIRECTIONS) {
        pos.set(x + d.getStepX(), y + d.getStepY(), z + d.getStepZ());
        // Uses the dot product of the horizontal offset with forward. With forward NORTH (step z
        // -1), a cell one block south gives -1 and is skipped, while cells level with the start
        // give 0 and are kept.
        if (forward != null && (pos.getX() - start.getX()) * forward.getStepX()
            + (pos.getZ() - start.getZ()) * forward.getStepZ() < 0) continue;
        long key = pos.asLong();
        if (result.containsKey(key)) continue;
        // On a client level, cells in chunks not loaded on the client are skipped.
        if (level instanceof ClientLevel client
            && !client.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) continue;
        result.put(key, next);
        if (!level.getBlockState(pos).isSolidRender(level, pos)) queue.enqueue(key);
      }
    }
    return result;
  }

  /**
   * Marks the cube of the given radius around pos for re-render.
   */
  private static void invalidate(BlockPos pos, int radius) {
    Minecraft.getInstance().levelRenderer.setBlocksDirty(pos.getX() - radius, pos.getY() - radius,
        pos.getZ() - radius, pos.getX() + radius, pos.getY() + radius, pos.getZ() + radius);
  }

  public static void tick(Minecraft mc) {
    if (!ENABLED) return;
    // On a level change, state is cleared and the tick ends, so rebuilding starts on the next
    // tick.
    if (mc.level != world) {
      SOURCES.clear();
      COLORS.clear();
      world = mc.level;
      skyDarken = -1;
      return;
    }
    if (world == null) return;
    // With no sources, only the darkening is tracked, so later comparisons start from the current
    // value.
    if (SOURCES.isEmpty()) {
      skyDarken = world.getSkyDarken();
      return;
    }
    boolean publish = false;
    int rebuilt = 0;
    Map<BlockPos, Integer> dirty = null;
    for (Iterator<Source> it = SOURCES.values().iterator(); it.hasNext();) {
      Source source = it.next();
      BlockPos pos = source.entity.getBlockPos();
      if (source.entity.isRemoved() || source.entity.getLevel() != world || !world.isLoaded(pos)) {
        it.remove();
        COLORS.remove(source);
        if (dirty == null) dirty = new HashMap<>();
        // The old area is re-rendered with a radius of its strongest channel plus one.
        dirty.merge(pos, RgbLightMath.maximum(Math.max(0, source.rgb)) + 1, Math::max);
        publish = true;
        continue;
      }
      int rgb = emission(source.entity);
      if (!source.dirty && source.rgb == rgb) continue;
      // No more than eight sources are rebuilt per tick. The rest keep their dirty flag or stale
      // rgb and are picked up on later ticks.
      if (rebuilt >= 8) continue;
      if (dirty == null) dirty = new HashMap<>();
      // The radius covers the larger of the old and new reach, so light that shrank is cleared
      // too.
      dirty.merge(pos, Math.max(
          RgbLightMath.maximum(Math.max(0, source.rgb)),
          RgbLightMath.maximum(rgb)) + 1, Math::max);
      // LED devices spread light only on the side their FACING points to.
      Direction forward = source.entity instanceof LedDeviceBlockEntity
          ? source.entity.getBlockState().getValue(LedDeviceBlock.FACING) : null;
      COLORS.replace(source, propagate(world, pos, rgb, forward));
      source.rgb = rgb;
      source.dirty = false;
      rebuilt++;
      publish = true;
    }
    if (publish) {
      COLORS.publish();
      // dirty is always set whenever publish is true, since both are set together above.
      dirty.forEach(ClientColoredLighting::invalidate);
    }
    int darken = world.getSkyDarken();
    // Sky darkening changes the tint factors, so every lit source's area is redrawn.
    if (darken != skyDarken) {
      skyDarken = darken;
      for (Source s : SOURCES.values()) {
        if (s.rgb > 0) invalidate(s.entity.getBlockPos(), RgbLightMath.maximum(s.rgb) + 1);
      }
    }
  }

  public record Tint(float red, float green, float blue, int brightness) {}

  /**
   * Raises the block light of every corner below the given brightness; returns the array itself
   * when no corner needs it.
   */
  public static int[] promoteLight(int[] light, int brightness) {
    // Block light sits in bits 4 to 7 of each value. Brightness 10 gives a minimum of 0xa0, so
    // 0x00500030 becomes 0x005000a0 and the other bits are unchanged. The clone leaves the
    // caller's array untouched.
    int minimum = brightness << 4;
    boolean needs = false;
    for (int value : light) if ((value & 0xf0) < minimum) { needs = true; break; }
    if (!needs) return light;
    int[] promoted = light.clone();
    for (int i = 0; i < promoted.length; i++) {
      if ((promoted[i] & 0xf0) < minimum) promoted[i] = (promoted[i] & ~0xf0) | minimum;
    }
    return promoted;
  }

  public static Tint tint(BlockPos pos, Direction face, int[] light) {
    return tint(pos, face, light[0], light[1], light[2], light[3]);
  }

  /**
   * Reads the coloured light in the cell the face looks into and returns null when there is none.
   * Block light is the highest of bits 4 to 7 across the four corners, and sky light is the
   * highest of bits 20 to 23 minus the current darkening. brightness is the strongest channel.
   */
  public static Tint tint(BlockPos pos, Direction face, int a, int b, int c, int d) {
    if (!ENABLED) return null;
    int rgb = COLORS.get(
        pos.getX() + face.getStepX(), pos.getY() + face.getStepY(), pos.getZ() + face.getStepZ());
    if (rgb == 0) return null;
    int block = Math.max(Math.max((a >> 4) & 15, (b >> 4) & 15), Math.max((c >> 4) & 15, (d >> 4) & 15));
    int sky = Math.max(Math.max((a >> 20) & 15, (b >> 20) & 15), Math.max((c >> 20) & 15, (d >> 20) & 15));
    sky = Math.max(0, sky - Math.max(0, skyDarken));
    return new Tint(
        RgbLightMath.factor(RgbLightMath.red(rgb), rgb, block, sky),
        RgbLightMath.factor(RgbLightMath.green(rgb), rgb, block, sky),
        RgbLightMath.factor(RgbLightMath.blue(rgb), rgb, block, sky), RgbLightMath.maximum(rgb));
  }
}

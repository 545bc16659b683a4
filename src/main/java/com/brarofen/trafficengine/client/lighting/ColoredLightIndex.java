/*
 * Stores each source's light cells grouped into 16×16×16 sections, along with a reverse map from
 * each section to the sources that touch it. replace and remove only record the sections they
 * touch as dirty. publish rebuilds just those sections into a copy of the snapshot and swaps it
 * in, and get reads only the published snapshot, so edits stay invisible until publish runs.
 * Sources are compared by identity, not equals.
 */
package com.brarofen.trafficengine.client.lighting;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.shorts.Short2ShortOpenHashMap;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

/** Incremental per-section index of the RGB light volumes contributed by each source. */
public final class ColoredLightIndex {
  private final Map<Object, Long2ObjectOpenHashMap<Short2ShortOpenHashMap>> volumes =
      new IdentityHashMap<>();
  private final Long2ObjectOpenHashMap<Set<Object>> contributors = new Long2ObjectOpenHashMap<>();
  private final LongOpenHashSet dirtySections = new LongOpenHashSet();
  /**
   * Each publish assigns a newly built map instead of editing the current one, so a reader holding
   * the old reference still sees a complete set.
   */
  private volatile Long2ObjectOpenHashMap<Short2ShortOpenHashMap> snapshot =
      new Long2ObjectOpenHashMap<>();

  public void replace(Object source, Long2IntOpenHashMap cells) {
    // Removing first dirties the old sections, including ones the new volume no longer reaches. An
    // empty volume leaves the source absent.
    remove(source);
    if (cells.isEmpty()) return;

    Long2ObjectOpenHashMap<Short2ShortOpenHashMap> sections = new Long2ObjectOpenHashMap<>();
    for (var entry : cells.long2IntEntrySet()) {
      long pos = entry.getLongKey();
      int x = BlockPos.getX(pos), y = BlockPos.getY(pos), z = BlockPos.getZ(pos);
      long section = SectionPos.asLong(x >> 4, y >> 4, z >> 4);
      sections.computeIfAbsent(section, ignored -> new Short2ShortOpenHashMap())
          .put(local(x, y, z), (short) entry.getIntValue());
    }
    volumes.put(source, sections);
    for (long section : sections.keySet()) {
      contributors.computeIfAbsent(section,
          ignored -> Collections.newSetFromMap(new IdentityHashMap<>(2))).add(source);
      dirtySections.add(section);
    }
  }

  public void remove(Object source) {
    Long2ObjectOpenHashMap<Short2ShortOpenHashMap> previous = volumes.remove(source);
    if (previous == null) return;
    for (long section : previous.keySet()) {
      Set<Object> sources = contributors.get(section);
      sources.remove(source);
      if (sources.isEmpty()) contributors.remove(section);
      dirtySections.add(section);
    }
  }

  public boolean publish() {
    if (dirtySections.isEmpty()) return false;
    Long2ObjectOpenHashMap<Short2ShortOpenHashMap> updated =
        new Long2ObjectOpenHashMap<>(snapshot);
    // A section with no contributors is dropped. A section with one contributor reuses that
    // source's map without copying. A section with several merges them cell by cell, starting from
    // the map's default of 0.
    for (long section : dirtySections) {
      Set<Object> sources = contributors.get(section);
      if (sources == null) {
        updated.remove(section);
      } else if (sources.size() == 1) {
        Object only = sources.iterator().next();
        updated.put(section, volumes.get(only).get(section));
      } else {
        Short2ShortOpenHashMap merged = new Short2ShortOpenHashMap();
        for (Object source : sources) {
          Short2ShortOpenHashMap cells = volumes.get(source).get(section);
          for (var cell : cells.short2ShortEntrySet()) {
            short key = cell.getShortKey();
            merged.put(key, (short) RgbLightMath.merge(merged.get(key), cell.getShortValue()));
          }
        }
        updated.put(section, merged);
      }
    }
    snapshot = updated;
    dirtySections.clear();
    return true;
  }

  public int get(int x, int y, int z) {
    Short2ShortOpenHashMap section = snapshot.get(SectionPos.asLong(x >> 4, y >> 4, z >> 4));
    return section == null ? 0 : section.get(local(x, y, z));
  }

  public void clear() {
    volumes.clear();
    contributors.clear();
    dirtySections.clear();
    snapshot = new Long2ObjectOpenHashMap<>();
  }

  /**
   * Packs the low 4 bits of each coordinate into 12 bits; for example, (17, 3, -1) gives 0x13f.
   */
  private static short local(int x, int y, int z) {
    return (short) (((x & 15) << 8) | ((y & 15) << 4) | (z & 15));
  }
}

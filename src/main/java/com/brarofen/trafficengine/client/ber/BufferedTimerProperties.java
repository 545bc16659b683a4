/*
 * Keeps named long durations in memory and mirrors them to a properties file, asking the supplier
 * for the path on every load and flush. remember marks the store dirty only when a value changes.
 * flush writes the whole map only while dirty, and unless forced at most once per three seconds.
 */
package com.brarofen.trafficengine.client.ber;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Supplier;

public final class BufferedTimerProperties {
    public static final int PHASE_LIMIT = 16_384, LIGHT_LIMIT = 4_096;
    private static final long SAVE_INTERVAL = 3_000_000_000L;
    private final Supplier<Path> file; private final Map<String, Long> durations;
    private boolean dirty; private long lastWrite;

    public static <K, V> Map<K, V> boundedMap(int limit) {
        if (limit < 1) throw new IllegalArgumentException("Positive cache limit required");
        // Access order makes reads count as use, so past the limit the least recently used entry
        // is dropped: with limit 2, a third put evicts whichever older key was touched longest
        // ago.
        return new LinkedHashMap<>(16, .75f, true) { protected boolean removeEldestEntry(Map.Entry<K, V> eldest) { return size() > limit; } };
    }
    public BufferedTimerProperties(Supplier<Path> file, Map<String, Long> durations) { this.file = file; this.durations = durations; }
    public void load() {
        Path path = file.get(); if (!Files.isRegularFile(path)) return;
        Properties values = new Properties();
        try (var reader = Files.newBufferedReader(path)) {
            values.load(reader);
            // Values that do not parse as a long are skipped. If reading fails, the entries
            // already read are kept.
            for (var key : values.stringPropertyNames()) try { durations.put(key, Long.parseLong(values.getProperty(key))); } catch (NumberFormatException ignored) {}
        } catch (Exception ignored) {}
    }
    public void remember(String key, long duration) { Long previous = durations.put(key, duration); if (previous == null || previous != duration) dirty = true; }
    public void flush(boolean force) {
        long now = System.nanoTime(); if (!dirty || !force && now - lastWrite < SAVE_INTERVAL) return;
        // The timestamp is set before writing, so a failed write leaves the store dirty but still
        // waits out the interval before the next unforced try.
        lastWrite = now; Path path = file.get(); Properties values = new Properties();
        durations.forEach((key, value) -> values.setProperty(key, Long.toString(value)));
        try { Files.createDirectories(path.getParent()); try (var writer = Files.newBufferedWriter(path)) { values.store(writer, ""); } dirty = false; }
        catch (Exception ignored) {}
    }
    public void reset() { dirty = false; lastWrite = 0L; }
}

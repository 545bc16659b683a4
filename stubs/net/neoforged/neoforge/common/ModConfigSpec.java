// Stand-in for NeoForge: a config spec whose values hold their defaults (within range) until set.
package net.neoforged.neoforge.common;

import net.neoforged.fml.config.IConfigSpec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Values live in memory with no file: get gives the default until set is called, where NeoForge
 * throws before the config has loaded, and comment lines are dropped.
 */
public class ModConfigSpec implements IConfigSpec {
    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        public Builder comment(String... lines) {
            return this;
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            String key = String.join(".", full);
            if (values.containsKey(key)) throw new IllegalArgumentException("Config value " + key + " defined twice");
            value.path = key;
            values.put(key, value);
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue, java.util.function.Predicate<Object> validator) {
            if (!validator.test(defaultValue)) throw new IllegalArgumentException("Invalid default: " + defaultValue);
            return add(name, new ConfigValue<>(defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private T value;
        String path;

        ConfigValue(T defaultValue) {
            this.defaultValue = defaultValue;
        }

        public T getDefault() { return defaultValue; }

        @Override
        public T get() { return value == null ? defaultValue : value; }

        public void set(T value) { this.value = value; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) { super(defaultValue); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue);
            if (defaultValue < min || defaultValue > max) throw new IllegalArgumentException("Default out of range: " + defaultValue);
        }
    }
}

// Stand-in for the host (NeoForge 21.1): immutable model data keyed by ModelProperty.
package net.neoforged.neoforge.client.model.data;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Builder.with stores any value without the validity check NeoForge's ModelProperty applies, and
 * keys match by identity.
 */
public final class ModelData {
    public static final ModelData EMPTY = builder().build();
    private final Map<ModelProperty<?>, Object> properties;

    private ModelData(Map<ModelProperty<?>, Object> properties) { this.properties = properties; }

    @SuppressWarnings("unchecked")
    public <T> T get(ModelProperty<T> property) { return (T) properties.get(property); }

    public Builder derive() { return new Builder(properties); }

    public static Builder builder() { return new Builder(Map.of()); }

    public static final class Builder {
        private final Map<ModelProperty<?>, Object> properties;

        private Builder(Map<ModelProperty<?>, Object> properties) { this.properties = new IdentityHashMap<>(properties); }

        public <T> Builder with(ModelProperty<T> property, T value) {
            properties.put(property, value);
            return this;
        }

        public ModelData build() { return new ModelData(new IdentityHashMap<>(properties)); }
    }
}

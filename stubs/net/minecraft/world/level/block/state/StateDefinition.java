// Stand-in for the host (Minecraft 1.21.1): the properties of a block and every state built from them.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Pattern;
import net.minecraft.world.level.block.state.properties.Property;
import org.jetbrains.annotations.Nullable;

public class StateDefinition<O, S extends StateHolder<O, S>> {
    static final Pattern NAME_PATTERN = Pattern.compile("^[a-z0-9_]+$");
    private final O owner;
    private final SortedMap<String, Property<?>> propertiesByName;
    private final List<S> states;

    /**
     * defaultState is ignored in this stub; Minecraft uses it to build the codec for its states.
     */
    protected StateDefinition(Function<O, S> defaultState, O owner, Factory<O, S> factory, Map<String, Property<?>> propertiesByName) {
        this.owner = owner;
        this.propertiesByName = Collections.unmodifiableSortedMap(new TreeMap<>(propertiesByName));
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : this.propertiesByName.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        List<S> all = new ArrayList<>(combos.size());
        for (Map<Property<?>, Comparable<?>> c : combos) all.add(factory.create(owner, c));
        // combos vary the last property fastest, so a state differing in one property sits a fixed stride away
        List<Property<?>> props = new ArrayList<>(this.propertiesByName.values());
        int[] stride = new int[props.size()];
        for (int i = props.size() - 1, st = 1; i >= 0; st *= props.get(i).getPossibleValues().size(), i--) stride[i] = st;
        for (int k = 0; k < all.size(); k++) {
            Map<Property<?>, Map<Comparable<?>, S>> table = new HashMap<>();
            for (int i = 0; i < props.size(); i++) {
                List<?> values = new ArrayList<>(props.get(i).getPossibleValues());
                int digit = k / stride[i] % values.size();
                Map<Comparable<?>, S> row = new HashMap<>();
                for (int j = 0; j < values.size(); j++) row.put((Comparable<?>) values.get(j), all.get(k + (j - digit) * stride[i]));
                table.put(props.get(i), row);
            }
            all.get(k).setNeighbours(table);
        }
        this.states = Collections.unmodifiableList(all);
    }

    public List<S> getPossibleStates() { return states; }
    public S any() { return states.get(0); }
    @Nullable public Property<?> getProperty(String name) { return propertiesByName.get(name); }
    @Override public String toString() { return "StateDefinition{block=" + owner + ", properties=" + propertiesByName.keySet() + "}"; }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) { this.owner = owner; }

        public Builder<O, S> add(Property<?>... toAdd) {
            for (Property<?> p : toAdd) {
                validateProperty(p);
                properties.put(p.getName(), p);
            }
            return this;
        }

        /**
         * Unlike Minecraft, this stub does not check each value's name against NAME_PATTERN, so
         * values whose names hold capitals or spaces pass here but are rejected in the game.
         */
        private void validateProperty(Property<?> p) {
            String name = p.getName();
            if (!NAME_PATTERN.matcher(name).matches()) throw new IllegalArgumentException(owner + " has invalidly named property: " + name);
            Collection<?> values = p.getPossibleValues();
            if (values.size() <= 1) throw new IllegalArgumentException(owner + " attempted use property " + name + " with <= 1 possible values");
            if (properties.containsKey(name)) throw new IllegalArgumentException(owner + " has duplicate property: " + name);
        }

        public StateDefinition<O, S> create(Function<O, S> defaultState, Factory<O, S> factory) {
            return new StateDefinition<>(defaultState, owner, factory, properties);
        }
    }

    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }
}

// Stand-in for Minecraft 1.20.1 (stubs/): every combination of an owner's property values, one state object each.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final List<S> states = new ArrayList<>();
    final Map<Map<Property<?>, Comparable<?>>, S> table = new HashMap<>();

    private StateDefinition(O owner, List<Property<?>> props, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : props) {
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
        for (Map<Property<?>, Comparable<?>> c : combos) {
            Map<Property<?>, Comparable<?>> values = Collections.unmodifiableMap(c);
            S s = factory.apply(owner, values);
            states.add(s);
            table.put(values, s);
        }
    }

    public S m_61090_() {
        return states.get(0);
    }

    /**
     * Gives the live, mutable list here, whereas the game returns an immutable list.
     */
    public List<S> getPossibleStates() {
        return states;
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> props = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /**
         * No checks here, whereas the game rejects a second property with the same name and a
         * property with fewer than two values.
         */
        public Builder<O, S> m_61104_(Property<?>... properties) {
            props.addAll(List.of(properties));
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, props, factory);
        }
    }
}

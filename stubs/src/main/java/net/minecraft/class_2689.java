// Stand-in for Minecraft's class_2689 (the state manager: every state a block can take): only the
// members this mod calls. It makes one state per combination of property values.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class class_2689<O, S> {
    private final List<S> states = new ArrayList<>();
    private final Map<Map<class_2769<?>, Comparable<?>>, class_2680> byValues = new HashMap<>();

    @SuppressWarnings("unchecked")
    private class_2689(class_2248 owner, List<class_2769<?>> properties) {
        List<Map<class_2769<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (class_2769<?> property : properties) {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.method_11898()) {
                    Map<class_2769<?>, Comparable<?>> copy = new LinkedHashMap<>(combo);
                    copy.put(property, value);
                    next.add(copy);
                }
            }
            combos = next;
        }
        for (Map<class_2769<?>, Comparable<?>> combo : combos) {
            class_2680 state = new class_2680(owner, combo);
            state.manager = (class_2689<class_2248, class_2680>) this;
            byValues.put(combo, state);
            states.add((S) state);
        }
    }

    /** Every state, the first being the one with each property at its first value. */
    public List<S> method_11662() {
        return states;
    }

    public S method_11664() {
        return states.get(0);
    }

    class_2680 find(Map<class_2769<?>, Comparable<?>> values, class_2769<?> property, Comparable<?> value) {
        Map<class_2769<?>, Comparable<?>> wanted = new LinkedHashMap<>(values);
        wanted.put(property, value);
        return byValues.get(wanted);
    }

    /** Collects the properties of a block before its states are made. */
    public static final class class_2690<O, S> {
        private final O owner;
        private final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        public class_2690<O, S> method_11667(class_2769<?>... added) {
            for (class_2769<?> property : added) {
                if (!properties.contains(property)) properties.add(property);
            }
            return this;
        }

        class_2689<O, S> build() {
            return new class_2689<>((class_2248) owner, properties);
        }
    }

    /** The property of the block with the name, or null. */
    public class_2769<?> method_11663(String name) {
        if (states.isEmpty()) return null;
        for (class_2769<?> property : ((class_2680) states.get(0)).method_28501()) {
            if (property.method_11899().equals(name)) return property;
        }
        return null;
    }
}

// Stand-in for Minecraft's class_2769 (a block state property): only the members this mod calls.
package net.minecraft;

import java.util.List;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;
    private final List<T> values;

    protected class_2769(String name, Class<T> type, List<T> values) {
        this.name = name;
        this.type = type;
        this.values = List.copyOf(values);
    }

    public String method_11899() {
        return name;
    }

    public Class<T> method_11902() {
        return type;
    }

    /** The values this property can take, in order. */
    public List<T> method_11898() {
        return values;
    }

    @Override
    public String toString() {
        return name;
    }

    /** The value of this property written under the name, if there is one. */
    public java.util.Optional<T> method_11900(String name) {
        return values.stream().filter(value -> (value instanceof class_3542 named ? named.method_15434() : String.valueOf(value)).equals(name)).findFirst();
    }
}

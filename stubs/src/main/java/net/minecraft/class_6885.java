// Stand-in for Minecraft's class_6885 (a set of registry entries): only the members this mod calls.
package net.minecraft;

import java.util.List;

public final class class_6885<T> implements Iterable<class_6880<T>> {
    private final List<? extends class_6880<T>> entries;

    private class_6885(List<? extends class_6880<T>> entries) {
        this.entries = entries;
    }

    /** A set holding exactly these entries. */
    @SafeVarargs
    public static <T> class_6885<T> method_40246(class_6880<T>... entries) {
        return new class_6885<>(List.of(entries));
    }

    /** Whether the set holds the entry (the same value). */
    public boolean method_40241(class_6880<T> entry) {
        return entries.stream().anyMatch(held -> held.comp_349() == entry.comp_349());
    }

    /** The entries in order. */
    @SuppressWarnings("unchecked")
    public java.util.stream.Stream<class_6880<T>> method_40239() {
        return ((List<class_6880<T>>) entries).stream();
    }

    /** A set holding the entries of the list. */
    public static <T> class_6885<T> method_40242(List<? extends class_6880<T>> entries) {
        return new class_6885<>(List.copyOf(entries));
    }

    /** The entries in order. */
    @Override
    @SuppressWarnings("unchecked")
    public java.util.Iterator<class_6880<T>> iterator() {
        return ((List<class_6880<T>>) entries).iterator();
    }
}

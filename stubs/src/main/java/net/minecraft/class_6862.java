// Stand-in for Minecraft's class_6862 (a tag: a named set of registry entries): only the members this mod calls.
package net.minecraft;


public final class class_6862<T> {
    private final class_5321<? extends class_2378<T>> registry;
    private final class_2960 id;

    private class_6862(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        this.registry = registry;
        this.id = id;
    }

    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_6862<>(registry, id);
    }

    public class_2960 comp_327() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_6862<?> other && java.util.Objects.equals(other.registry, registry) && other.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    private static final java.util.Map<class_6862<?>, java.util.Set<Object>> MEMBERS = new java.util.HashMap<>();

    /** Puts the entry in the tag, as a data pack's tag file does. */
    public void add(T entry) {
        MEMBERS.computeIfAbsent(this, tag -> new java.util.HashSet<>()).add(entry);
    }

    /** Whether the entry is in the tag. */
    public boolean contains(Object entry) {
        return MEMBERS.getOrDefault(this, java.util.Set.of()).contains(entry);
    }

    public class_6862(class_2960 id) {
        this(null, id);
    }

    @Override
    public String toString() {
        return "#" + id;
    }

    // Added for the registry's bound tags (the block tag rebuild guard).
    /** The registry the tag belongs to, or null. */
    public class_5321<? extends class_2378<T>> registryKey() {
        return registry;
    }

    /** Every tag with entries, and its entries. */
    static java.util.Map<class_6862<?>, java.util.Set<Object>> boundTags() {
        return java.util.Collections.unmodifiableMap(MEMBERS);
    }
}

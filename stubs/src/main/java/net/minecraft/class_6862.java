// Stand-in for Minecraft's class_6862 (a tag: a named set of registry entries): only the members
// this mod calls. Tags hold what is added to them; the game loads them from data packs.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public final class class_6862<T> {
    private final class_2960 id;
    private final Set<T> entries = new HashSet<>();

    public class_6862(class_2960 id) {
        this.id = id;
    }

    /** Adds an entry (the host's part). */
    public void add(T entry) {
        entries.add(entry);
    }

    /** Whether the entry is in the tag. */
    public boolean contains(T entry) {
        return entries.contains(entry);
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}

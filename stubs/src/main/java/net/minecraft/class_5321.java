// Stand-in for Minecraft's class_5321 (a registry key, e.g. a dimension): only the members this mod
// calls.
package net.minecraft;

public final class class_5321<T> {
    private final class_2960 value;

    public class_5321(class_2960 value) {
        this.value = value;
    }

    /** The id of the keyed value. */
    public class_2960 method_29177() {
        return value;
    }
}

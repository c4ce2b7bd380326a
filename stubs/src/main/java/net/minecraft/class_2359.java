// Stand-in for Minecraft's class_2359 (values listed by a whole-number id): only the members this mod
// calls.
package net.minecraft;

public interface class_2359<T> {
    /** The id of the value. */
    int method_10206(T value);

    /** The value with the id, or null. */
    T method_10200(int id);
}

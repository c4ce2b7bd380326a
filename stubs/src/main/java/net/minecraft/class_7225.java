// Stand-in for Minecraft's class_7225 (lookups of registry entries): only the members this mod calls.
package net.minecraft;

public interface class_7225<T> {
    /** The lookups of all registries. */
    interface class_7874 {
    }
}

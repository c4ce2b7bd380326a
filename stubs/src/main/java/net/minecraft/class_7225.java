// Stand-in for Minecraft's class_7225 (registry lookups): only the members this mod calls.
package net.minecraft;

public interface class_7225 {
    /** Looks up the registries (text parsing takes one). */
    interface class_7874 {
    }
}

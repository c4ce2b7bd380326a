// Stand-in for Minecraft's class_922 (the renderer of living entities): only the members this mod
// calls.
package net.minecraft;

public abstract class class_922 {
    /** Whether the entity is drawn shaking (fully frozen): the host freezes no one. */
    public static boolean method_38563(class_1309 entity) {
        return false;
    }
}

// Stand-in for Minecraft's class_1074 (translation lookup): only the members this mod calls. No
// language is loaded, so no key has a translation.
package net.minecraft;

public final class class_1074 {
    private class_1074() {
    }

    /** Whether the current language translates the key. */
    public static boolean method_4663(String key) {
        return false;
    }
}

// Stand-in for Minecraft's class_2588 (translatable text contents): only the members this mod calls.
package net.minecraft;

public interface class_2588 {
    /** The translation key. */
    String method_11022();
}

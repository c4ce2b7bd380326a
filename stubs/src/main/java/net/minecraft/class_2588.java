// Stand-in for Minecraft's class_2588 (translatable text contents): only the members this mod calls.
package net.minecraft;

public class class_2588 implements class_7417 {
    private final String key;

    class_2588(String key) {
        this.key = key;
    }

    /** The translation key. */
    public String method_11022() {
        return key;
    }
}

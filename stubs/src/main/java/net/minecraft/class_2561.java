// Stand-in for Minecraft's class_2561 (a text component): only the members this mod calls.
package net.minecraft;

public interface class_2561 {
    /** The plain string. */
    String getString();

    /** A literal text. */
    static class_2561 method_43470(String text) {
        return () -> text;
    }
}

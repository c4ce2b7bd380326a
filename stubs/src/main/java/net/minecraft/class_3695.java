// Stand-in for Minecraft's class_3695 (the profiler): only the members this mod calls. It records nothing.
package net.minecraft;

public class class_3695 {
    /** Opens a named section: nothing is recorded. */
    public void method_15396(String name) {
    }

    /** Closes the section: nothing is recorded. */
    public void method_15407() {
    }
}

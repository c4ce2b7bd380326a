// Stand-in for Minecraft's class_4749 (the multiplayer safety warning): only the members this mod calls.
package net.minecraft;

public class class_4749 extends class_437 {
    private final class_437 parent;

    public class_4749(class_437 parent) {
        super(class_2561.method_43470(""));
        this.parent = parent;
    }

    /** The screen it returns to (the host reads it). */
    public class_437 parent() {
        return parent;
    }
}

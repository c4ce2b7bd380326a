// Stand-in for Minecraft's class_500 (the multiplayer server list): only the members this mod calls.
package net.minecraft;

public class class_500 extends class_437 {
    private final class_437 parent;

    public class_500(class_437 parent) {
        super(class_2561.method_43470(""));
        this.parent = parent;
    }

    /** The screen it returns to (the host reads it). */
    public class_437 parent() {
        return parent;
    }
}

// Stand-in for Minecraft's class_426 (the language options screen): only the members this mod calls.
package net.minecraft;

public class class_426 extends class_437 {
    private final class_437 parent;

    public class_426(class_437 parent, class_315 options, class_1076 languages) {
        super(class_2561.method_43470(""));
        this.parent = parent;
    }

    /** The screen it returns to (the host reads it). */
    public class_437 parent() {
        return parent;
    }
}

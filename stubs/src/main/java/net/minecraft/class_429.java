// Stand-in for Minecraft's class_429 (the options screen): only the members this mod calls.
package net.minecraft;

public class class_429 extends class_437 {
    private final class_437 parent;

    public class_429(class_437 parent, class_315 options) {
        super(class_2561.method_43471("options.title"));
        this.parent = parent;
    }

    /** Adds the Done button, which closes the screen. */
    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> method_25419())
            .method_46434(field_22789 / 2 - 100, field_22790 - 27, 200, 20).method_46431());
    }

    /** The screen it returns to (the host reads it). */
    public class_437 parent() {
        return parent;
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}

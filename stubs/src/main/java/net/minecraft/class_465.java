// Stand-in for Minecraft's class_465 (a screen over a container's slots): only the members this
// mod calls.
package net.minecraft;

public abstract class class_465 extends class_437 {
    private final class_1703 handler;

    protected class_465(class_1703 handler, class_2561 title) {
        super(title);
        this.handler = handler;
    }

    /** The screen's handler. */
    public class_1703 method_17577() {
        return handler;
    }
}

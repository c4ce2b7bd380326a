// Stand-in for Minecraft's class_3443 (one piece of a structure): only the members this mod calls.
package net.minecraft;

public abstract class class_3443 {
    private final class_3341 box;

    protected class_3443(class_3341 box) {
        this.box = box;
    }

    /** The cells the piece takes. */
    public class_3341 method_14935() {
        return box;
    }
}

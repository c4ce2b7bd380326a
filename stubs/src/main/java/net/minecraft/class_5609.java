// Stand-in for Minecraft's class_5609 (the data of a model: its root part): only the members this mod calls.
package net.minecraft;

import java.util.List;

public class class_5609 {
    private final class_5610 root = new class_5610(List.of(), class_5603.method_32090(0f, 0f, 0f));

    /** The root part. */
    public class_5610 method_32111() {
        return root;
    }

    class_630 bake() {
        return root.bake();
    }
}

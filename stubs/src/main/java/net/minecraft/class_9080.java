// Stand-in for Minecraft's class_9080 (the layered HUD drawer): only the members this mod calls. It
// keeps its layers in order.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_9080 {
    private final List<class_9081> layers = new ArrayList<>();

    /** Adds a layer on top of the others. */
    public class_9080 method_55810(class_9081 layer) {
        layers.add(layer);
        return this;
    }

    /** One HUD layer. */
    @FunctionalInterface
    public interface class_9081 {
        void render(class_332 graphics, class_9779 tickCounter);
    }
}

// Stand-in for Minecraft's class_3790 (a structure piece placing one pool element): only the members this mod
// calls.
package net.minecraft;

public class class_3790 extends class_3443 {
    private final class_3784 element;
    private final class_2338 position;
    private final class_2470 rotation;

    public class_3790(class_3485 templates, class_3784 element, class_2338 position, int groundLevelDelta,
                      class_2470 rotation, class_3341 box, class_9822 liquids) {
        super(box);
        this.element = element;
        this.position = position;
        this.rotation = rotation;
    }

    public class_3784 method_16644() {
        return element;
    }

    public class_2338 method_16648() {
        return position;
    }

    public class_2470 method_16888() {
        return rotation;
    }
}

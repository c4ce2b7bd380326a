// Stand-in for Minecraft's class_5610 (a model part's data: its cubes, pivot and children): only the
// members this mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_5610 {
    private final List<class_630.class_628> cubes;
    private final class_5603 transform;
    private final Map<String, class_5610> children = new LinkedHashMap<>();

    class_5610(List<class_630.class_628> cubes, class_5603 transform) {
        this.cubes = cubes;
        this.transform = transform;
    }

    /** Adds a named child part. */
    public class_5610 method_32117(String name, class_5606 builder, class_5603 transform) {
        class_5610 child = new class_5610(List.copyOf(builder.cubes), transform);
        children.put(name, child);
        return child;
    }

    /** Bakes this part and its children. */
    class_630 bake() {
        Map<String, class_630> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.bake()));
        class_630 part = new class_630(cubes, baked);
        part.field_3657 = transform.pivotX();
        part.field_3656 = transform.pivotY();
        part.field_3655 = transform.pivotZ();
        return part;
    }
}

// Stand-in for Minecraft's class_3492 (how a structure template is placed: rotation, random and processors):
// only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3492 {
    private class_2470 rotation = class_2470.field_11467;
    private class_5819 random;
    private final List<class_3491> processors = new ArrayList<>();

    public class_3492 method_15123(class_2470 rotation) {
        this.rotation = rotation;
        return this;
    }

    public class_3492 method_15112(class_5819 random) {
        this.random = random;
        return this;
    }

    public class_3492 method_16183() {
        processors.clear();
        return this;
    }

    public class_3492 method_16184(class_3491 processor) {
        processors.add(processor);
        return this;
    }

    public class_2470 method_15113() {
        return rotation;
    }

    public List<class_3491> method_16182() {
        return processors;
    }

    private class_9822 liquidSettings = class_9822.field_52238;

    /** How liquids in the template are kept. */
    public class_3492 method_61020(class_9822 liquids) {
        this.liquidSettings = liquids;
        return this;
    }

    /** The palette to place: the first (the stand-in picks no random palette). */
    public class_3499.class_5162 method_15121(java.util.List<class_3499.class_5162> palettes, class_2338 pos) {
        return palettes.getFirst();
    }
}

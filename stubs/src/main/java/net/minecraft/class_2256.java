// Stand-in for Minecraft's class_2256 (a block that bone meal grows): only the members this mod calls.
package net.minecraft;

public interface class_2256 {
    boolean method_9651(class_4538 level, class_2338 pos, class_2680 state);

    boolean method_9650(class_1937 level, class_5819 random, class_2338 pos, class_2680 state);

    void method_9652(class_3218 level, class_5819 random, class_2338 pos, class_2680 state);

    default class_9077 method_55770() {
        return class_9077.field_47833;
    }

    /** Where bone meal particles show. */
    enum class_9077 {
        field_47833, field_47834
    }
}

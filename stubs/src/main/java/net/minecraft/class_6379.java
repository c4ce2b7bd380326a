// Stand-in for Minecraft's class_6379 (an element the narrator reads): only the members this mod
// calls.
package net.minecraft;

public interface class_6379 {
    class_6380 method_37018();

    default void method_37020(class_6382 builder) {
    }

    /** How urgently the element is narrated. */
    enum class_6380 {
        field_33784, field_33785, field_33786
    }
}

// Stand-in for Minecraft's class_5455 (the registries a world or connection knows): only the
// members this mod calls.
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
    /** No registries. */
    class_5455 field_40585 = new class_5455() {
    };
}

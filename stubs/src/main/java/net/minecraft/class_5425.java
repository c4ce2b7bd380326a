// Stand-in for Minecraft's class_5425 (a world of the server that can be changed): only the members this mod calls.
package net.minecraft;

public interface class_5425 extends class_1936 {
    /** The server world this region belongs to. */
    class_3218 method_8410();

    /** Adds the entity to the server world. */
    default boolean method_8649(class_1297 entity) {
        return method_8410().method_8649(entity);
    }
}

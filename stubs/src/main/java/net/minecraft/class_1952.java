// Stand-in for Minecraft's class_1952 (a spawner's spawn entry): only the members this mod calls.
package net.minecraft;

public class class_1952 {
    private final class_2487 entity;

    public class_1952(class_2487 entity) {
        this.entity = entity;
    }

    /** The tag of the entity it spawns. */
    public class_2487 method_38093() {
        return entity;
    }
}

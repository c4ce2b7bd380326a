// Stand-in for Minecraft's class_1146 (the sounds defined for one sound event): only the members this mod calls.
package net.minecraft;

public class class_1146 {
    private final class_2960 id;

    public class_1146(class_2960 id) {
        this.id = id;
    }
}

// Stand-in for Minecraft's class_8813 (a tree grower: the features a sapling grows into): only the
// members this mod calls.
package net.minecraft;

public final class class_8813 {
    private final String name;

    public class_8813(String name) {
        this.name = name;
    }
}

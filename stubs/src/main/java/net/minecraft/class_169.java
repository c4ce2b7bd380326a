// Stand-in for Minecraft's class_169 (a kind of value a loot roll is given): only the members this mod calls.
package net.minecraft;

public final class class_169<T> {
    private final String name;

    public class_169(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }
}

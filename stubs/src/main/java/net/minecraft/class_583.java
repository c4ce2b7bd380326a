// Stand-in for Minecraft's class_583 (an entity model): only the members this mod calls.
package net.minecraft;

public abstract class class_583<T extends class_1297> {
    /** Copies this model's pose state onto another model: there is no pose state here. */
    public void method_17081(class_583<T> copy) {
    }
}

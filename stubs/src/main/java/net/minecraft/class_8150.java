// Stand-in for Minecraft's class_8150 (an interaction entity: an invisible box players click):
// only the members this mod calls.
package net.minecraft;

public class class_8150 extends class_1297 {
    public class_8150() {
        super("interaction");
    }
}

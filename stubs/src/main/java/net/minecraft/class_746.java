// Stand-in for Minecraft's class_746 (the local player): only the members this mod calls.
package net.minecraft;

public class class_746 extends class_1309 {
    public class_746() {
        super("Player");
    }
}

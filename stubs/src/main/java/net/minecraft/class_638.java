// Stand-in for Minecraft's class_638 (the client world): only the members this mod calls.
package net.minecraft;

public class class_638 extends class_1937 {
    public class_638() {
        super(true);
    }
}

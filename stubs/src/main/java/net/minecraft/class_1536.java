// Stand-in for Minecraft's class_1536 (a fishing bobber): only the members this mod calls.
package net.minecraft;

public class class_1536 extends class_1297 {
    private final class_1657 owner;

    public class_1536(class_1657 owner) {
        super("fishing_bobber");
        this.owner = owner;
    }

    public class_1657 method_6947() {
        return owner;
    }
}

// Stand-in for Minecraft's class_4399 (the Realms notifications overlay): only the members this mod
// calls.
package net.minecraft;

public class class_4399 extends class_437 {
    public class_4399() {
        super(class_2561.method_43470(""));
    }
}

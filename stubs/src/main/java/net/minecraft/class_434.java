// Stand-in for Minecraft's class_434 (the screen shown while the world loads): only the members this
// mod calls.
package net.minecraft;

public class class_434 extends class_437 {
    public class_434() {
        super(class_2561.method_43473());
    }
}

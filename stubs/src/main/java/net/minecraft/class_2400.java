// Stand-in for Minecraft's class_2400 (a particle type without options): only the members this mod
// calls.
package net.minecraft;

public class class_2400 extends class_2396<class_2400> implements class_2394 {
    protected class_2400() {
    }
}

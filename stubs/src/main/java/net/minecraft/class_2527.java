// Stand-in for Minecraft's class_2527 (a standing torch, with the flame it shows): only the members
// this mod calls.
package net.minecraft;

public class class_2527 extends class_2248 {
    protected final class_2400 flame;

    public class_2527(class_2400 flame, class_4970.class_2251 settings) {
        super(settings);
        this.flame = flame;
    }
}

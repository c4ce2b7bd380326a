// Stand-in for Minecraft's class_2777 (the packet that lists an entity's passengers): only the members this mod calls.
package net.minecraft;

public final class class_2777 implements class_2596<class_2602> {
    private final int vehicle;

    public class_2777(class_1297 vehicle) {
        this.vehicle = vehicle.method_5628();
    }

    public int method_11991() {
        return vehicle;
    }
}

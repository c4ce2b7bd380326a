// Stand-in for Minecraft's class_2473 (a sapling): only the members this mod calls.
package net.minecraft;

public class class_2473 extends class_2261 {
    protected final class_8813 grower;

    public class_2473(class_8813 grower, class_4970.class_2251 settings) {
        super(settings);
        this.grower = grower;
    }
}

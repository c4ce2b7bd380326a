// Stand-in for Minecraft's class_2356 (a flower, with the effect of its suspicious stew): only the
// members this mod calls.
package net.minecraft;

public class class_2356 extends class_2261 {
    protected final class_1291 stewEffect;
    protected final float stewSeconds;

    public class_2356(class_1291 stewEffect, float stewSeconds, class_4970.class_2251 settings) {
        super(settings);
        this.stewEffect = stewEffect;
        this.stewSeconds = stewSeconds;
    }
}

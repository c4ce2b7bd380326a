// Stand-in for Minecraft's class_4608 (the overlay texture): only the members this mod calls.
package net.minecraft;

public final class class_4608 {
    public class_4608() {
    }

    /** The overlay coordinates that leave a model untinted (u 0, v 10, packed). */
    public static final int field_21444 = 10 << 16;

    /** Sets the overlay colour up for drawing: GL, does nothing here. */
    public void method_23209() {
    }
}

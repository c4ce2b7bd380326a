// Stand-in for Minecraft's class_2806 (a step of chunk generation): only the members this mod calls.
package net.minecraft;

public final class class_2806 {
    /** The step that fills the chunk's terrain noise. */
    public static final class_2806 field_12795 = new class_2806();
    /** The step that places surface blocks. */
    public static final class_2806 field_12796 = new class_2806();
    /** The step that carves caves. */
    public static final class_2806 field_44633 = new class_2806();
    /** A chunk done generating. */
    public static final class_2806 field_12803 = new class_2806();

    private class_2806() {
    }
}
